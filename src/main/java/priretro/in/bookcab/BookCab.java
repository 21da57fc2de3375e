/*
 * Sends the user to the cab site's booking page. onCreate sets up the toolbar and wires Book Now.
 * Its click opens CabWebpages with the booking URL in the "pay_url" extra, the URL carrying the
 * saved user id, and then closes this screen. The toolbar's Up arrow and the Back key both leave
 * through onBackPressed, so the fade transition plays either way.
 */
package priretro.in.bookcab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import priretro.in.R;

/**
 * Cab booking entry, opened from the drawer. Book Now opens the cab site's booking page in
 * CabWebpages; a finished booking comes back to a new BookCab.
 */
public class BookCab extends AppCompatActivity {

    public static final String MyPREFERENCES = "MyPrefs";
    Toolbar toolbar;
    Button book_now;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_cab);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Book a Cab");

        // The saved "id" is read once here; when none is saved, the URL ends with USER_PK_ID= and
        // nothing after it.
        final SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        book_now = findViewById(R.id.book_now);
        book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BookCab.this, CabWebpages.class);
                intent.putExtra("pay_url", "https://www.cabshop.example/car-booking-webpage.php?USER_PK_ID=" + sharedPreferences.getString("id", ""));
                startActivity(intent);
                // Set right after startActivity so the slide applies to the opening of
                // CabWebpages.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // CabWebpages opens a new BookCab after a booking, so this one closes.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed so it gets the same fade as the Back key; the item
        // still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
