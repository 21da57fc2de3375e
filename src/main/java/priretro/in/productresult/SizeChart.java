/*
 * Shows one product's size-chart image under a toolbar with an up button. onCreate installs the
 * toolbar as the action bar, then has Picasso load the URL from the "chart" intent extra into the
 * chart ImageView. The up button and the system back key both lead to onBackPressed, which
 * finishes the screen with a fade.
 */
package priretro.in.productresult;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import priretro.in.R;

/**
 * Shows a product's size chart: the image at the "chart" extra (chart_image of the product
 * details), opened from ProductDetailsNew's "Size Chart" link.
 */
public class SizeChart extends AppCompatActivity {

    Toolbar toolbar;
    ImageView chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.size_chart);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, because these calls act on the toolbar it installed
        // as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Size Chart");

        chart = (ImageView) findViewById(R.id.chart);
        Picasso.get().load(getIntent().getStringExtra("chart")).into(chart);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Calling overridePendingTransition right after finish() puts the fade in place of the
        // default exit animation.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
