/*
 * Shows a product's name and image over a blurred background and collects a star rating, a comment
 * title and a review message from the signed-in user. Submitting checks that both text fields are
 * filled and that a connection exists, then runs an AsyncTask that posts the review as query
 * parameters and parses the JSON reply. The task's response callback writes the shared success and
 * msg fields, and onPostExecute reads them. It then either toasts the server's message and closes
 * the screen, or reports failure and keeps the input. Lifting a finger on an area that no view
 * consumes also closes the screen.
 */
package priretro.in.productresult;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.bluractivity.BlurBehind;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.CommonUtils;
import priretro.in.model.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Write_User_Review extends AppCompatActivity {

    TextView p_name_txt;
    ImageView p_image_img;
    Button btnSubmit;
    RatingBar ratings;
    AppCompatEditText comment,message;

    ProgressDialog pDialog;
    ConnectionDetector cd;

    /**
     * user_id comes from shared preferences and p_id from the launching intent; both are put into
     * the request as they are.
     */
    String p_id, user_id, msg;
    /**
     * Written by the response callback on the background thread and read back in onPostExecute;
     * success stays "" when the request fails or the reply cannot be parsed.
     */
    String success = "", error = "";

    /**
     * Name of the preferences file whose "id" key holds the user's id.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_ur_reviews);

        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);

        // Setting the status bar colour needs the API 21 window call, so older versions keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.trans));
        }

        // Sets a blurred, black-filtered background at alpha 80 on this activity.
        BlurBehind.getInstance()
                .withAlpha(80)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(Write_User_Review.this);

        SharedPreferences pr = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to null when no id has been saved.
        user_id = pr.getString("id", null);
        p_id = getIntent().getStringExtra("p_id");

        cd=new ConnectionDetector(getApplicationContext());

        p_name_txt = (TextView) findViewById(R.id.p_name_txt);
        p_image_img = (ImageView) findViewById(R.id.p_image_img);

        ratings = (RatingBar) findViewById(R.id.urRatings);
        comment = (AppCompatEditText) findViewById(R.id.etcomment);
        message = (AppCompatEditText) findViewById(R.id.etmessage);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // Tints the filled stars orange and the empty background layer (index 0) with the
        // pressed-list colour.
        LayerDrawable stars = (LayerDrawable) ratings.getProgressDrawable();
        stars.setColorFilter(ContextCompat.getColor(this,R.color.orange), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this,R.color.list_background_pressed), PorterDuff.Mode.SRC_ATOP);

        Picasso.get().load(getIntent().getStringExtra("f_image")).placeholder(R.drawable.ic_launcher).into(p_image_img);
        // The product name is rendered from HTML, so markup and entities in it display as
        // formatted text.
        p_name_txt.setText(CommonUtils.fromHtml(getIntent().getStringExtra("p_name")));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, so an empty comment is reported first even when the
                // message is also empty.
                if( comment.getText().length() == 0 ){
                    error="Please enter your Comment";
                    buildError(error);
                }
                else if( message.getText().length() == 0 ){
                    error="Please enter your Message";
                    buildError(error);
                }
                else if( comment.getText().length() == 0 && message.getText().length() == 0 ){
                    error="Please enter your Comment and Message";
                    buildError(error);
                }
                else {
                    // The request starts only when a connection exists; otherwise a toast is shown
                    // and the form stays as it is.
                    if(cd.isConnected_done()){
                        new UserRating().execute();
                    }else{
                        Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent)
    {
        // The activity only receives touches that no view consumed, so a finger lifted outside the
        // form closes the screen, while touches on the fields and button do not.
        switch (touchevent.getAction())
        {
            // when user first touches the Filters
            case MotionEvent.ACTION_DOWN:
            {
                break;
            }
            // when user removes their finger
            case MotionEvent.ACTION_UP:
            {
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            }
        }
        return false;
    }

    // Strips line breaks and percent-encodes a user-entered query value
    private String encodeParam(String value) {
        // Line breaks are removed first so a multi-line review fits in one query value; URLEncoder
        // writes spaces as "+", which are then turned into "%20", e.g. "good phone" becomes
        // "good%20phone".
        String cleaned = value.replace("\n", "").replace("\r", "");
        try {
            return URLEncoder.encode(cleaned, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 encoding were unsupported; then only spaces are escaped.
            return cleaned.replaceAll(" ", "%20");
        }
    }

    public class UserRating extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = ProgressDialog.show(Write_User_Review.this, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... arg0) {

            // The rating float and the two ids go into the URL unencoded, while the two user texts
            // pass through encodeParam.
            String url = "https://www.shop.example/api.php?apiname=product_give_review&score=" + ratings.getRating() + "&product_review=" + encodeParam(message.getText().toString()) + "&USER_PK_ID=" + user_id + "&product_id=" + p_id + "&pr_comment_title=" + encodeParam(comment.getText().toString());
            // These passes act on the whole URL, so they also catch spaces or line breaks in the
            // unencoded ids.
            url=url.replaceAll(" ", "%20");
            url = url.replace("\n", "");
            url = url.replace("\r", "");
            // SyncHttpClient blocks until the response handler has run, so success is already set
            // when doInBackground returns it; this runs on the task's background thread, not the
            // UI thread.
            AsyncHttpClient client = new SyncHttpClient();
                client.post(url, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        Log.e("Response: ", "> " + response);

                        if (response != null) {

                            try {

                                JSONObject jsonObj = new JSONObject(response);
                                // The flag is read from a key named "true", and only an exact
                                // "true" value leads to reading the server's message from
                                // "success"; a missing key throws and is caught, leaving success
                                // unchanged.
                                success=jsonObj.getString("true");
                                if(success.equals("true")){
                                    msg=jsonObj.getString("success");
                                }

                            }catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            Log.e("ServiceHandler", "Couldn't get any data from the url");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {


                    }
                });

              return success;
           }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog shown in onPreExecute is dismissed before either outcome is reported.
                if(pDialog.isShowing()){
                    pDialog.dismiss();
                }

                // Any other outcome says so and leaves the form open with its input intact.
                if(success.equals("true")){
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }else{
                    Toast.makeText(getApplicationContext(), "Your Review could not be sent. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

        }

    /**
     * Shows the given text in a modal alert titled Error, whose single OK button just dismisses
     * it.
     */
    public void buildError(String text)
    {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

        builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {

                dialog2.dismiss();
            }
        });

        AlertDialog alert2 = builder2.create();
        alert2.setTitle("Error");
        alert2.setMessage(text);
        alert2.show();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports this screen to the app's analytics tracker each time it comes to the foreground.
        MyApplication.getInstance().trackScreenView("Write Review Screen");
    }

}
