/*
 * Inquiry form shown over a blurred background, displaying the product image and name from intent
 * extras and collecting a name, an email and a message. Submit checks the fields in a fixed order
 * and shows the first problem through buildError; only when every check and the connection check
 * pass does it start INQ. INQ sends the fields as query parameters to the inquiry_product API,
 * stores the reply's "success" (and "message") in activity fields, and onPostExecute uses success
 * to choose a toast and whether to close. A touch that reaches the activity itself also closes the
 * screen.
 */
package priretro.in.productresult;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.bluractivity.BlurBehind;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.MainActivity;
import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.ConnectionDetector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Inqury extends AppCompatActivity {

    TextView p_name_txt;
    ImageView p_image_img;
    AppCompatEditText name,email,message;
    Button btnSubmit;
    ProgressDialog pDialog;
    String p_id;
    String user_id;
    /**
     * Starts empty and is set only from a parsed response; onPostExecute treats the empty value as
     * "no answer".
     */
    String success = "";
    /**
     * msg is filled from the reply's "message" only when success is "true".
     */
    String msg,error="";
    public static final String MyPREFERENCES = "MyPrefs";
    ConnectionDetector cd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inq);
        // Opens the shared static cart database only if no other screen has done so.
        if(Cart_Product_DB.bDatabase == null){
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }
        // On API 21 and later the status bar is drawn by the window and painted with
        // R.color.trans.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.trans));
        }
        // Applies BlurBehind's background to this activity with alpha 80 and a black filter.
        BlurBehind.getInstance()
                .withAlpha(80)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);
        SharedPreferences shared = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Null when no "id" is stored in the preferences.
        user_id = shared.getString("id", null);
        p_id = getIntent().getStringExtra("p_id");

        cd = new ConnectionDetector(getApplicationContext());
        p_name_txt = (TextView) findViewById(R.id.p_name_txt);
        p_image_img = (ImageView) findViewById(R.id.p_image_img);
        name = (AppCompatEditText) findViewById(R.id.etname);
        email = (AppCompatEditText) findViewById(R.id.etemail);
        // When MainActivity.u_id is set, the email comes from MainActivity.email and the field is
        // locked against editing.
        if (MainActivity.u_id != null) {
            email.setText(MainActivity.email);
            email.setEnabled(false);
            email.setFocusableInTouchMode(false);
            email.setClickable(false);
        }
        message = (AppCompatEditText) findViewById(R.id.etmessage);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        Picasso.get().load(getIntent().getStringExtra("f_image")).placeholder(R.drawable.ic_launcher).into(p_image_img);
        // Html.fromHtml renders markup or entities in the product name as formatted text.
        p_name_txt.setText(Html.fromHtml(getIntent().getStringExtra("p_name")));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check is reported: an empty name with a bad email shows
                // just "Please enter your Name".
                if (name.getText().length() == 0) {
                    error = "Please enter your Name";
                    buildError(error);
                } else if (email.getText().length() == 0) {
                    error = "Please enter your Email Id";
                    buildError(error);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                    error = "Please enter valid Email Id";
                    buildError(error);
                } else if (message.getText().length() == 0) {
                    error = "Please enter your some Message";
                    buildError(error);
                } else {
                    if(cd.isConnected_done()){
                    new INQ().execute();
                    }else{Toast.makeText(getApplicationContext(),"Please Check Internet Connection",Toast.LENGTH_SHORT).show(); }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Only touches not consumed by child views arrive here, and lifting the finger closes the
     * screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        return false;
    }

    public void buildError(String s){
        AlertDialog.Builder erroralert = new AlertDialog.Builder(this);
        erroralert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = erroralert.create();
        alert.setTitle("Error");
        alert.setMessage(s);
        alert.show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view to analytics on every resume, not just on creation.
        MyApplication.getInstance().trackScreenView("Product Enquiry Screen");
    }

    // drops line breaks and encodes user text so it cannot alter the query string
    private static String encodeParam(String value) {
        String cleaned = value.replace("\n", "").replace("\r", "");
        try {
            return URLEncoder.encode(cleaned, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return cleaned;
        }
    }

    public class INQ extends AsyncTask<String, String, String> {

        public INQ() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The modal dialog blocks the form until onPostExecute dismisses it.
            pDialog = ProgressDialog.show(Inqury.this, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            // user_id and p_id are appended without encoding; a null user_id is concatenated as
            // the text "null".
            String api = "https://www.shop.example/api.php?apiname=inquiry_product&user_id="
                    + user_id + "&product_id=" + p_id + "&name=" + encodeParam(name.getText().toString()) + "&email=" + encodeParam(email.getText().toString()) + "&message="
                    + encodeParam(message.getText().toString());

            // Encoded fields contain no spaces or line breaks by now, so this replacement only
            // affects user_id and p_id.
            String apiName = api.replaceAll(" ", "%20").replace("\n", "")
                    .replace("\r", "");

            // SyncHttpClient blocks and runs the handler on this thread, so success is set before
            // doInBackground returns.
            SyncHttpClient client = new SyncHttpClient();
            client.post(apiName, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String response) {
                    Log.e("Response: ", "> " + response);
                    if (response != null) {
                        try {

                            JSONObject jsonObj = new JSONObject(response);

                            // A missing "success" key throws JSONException, which is caught and
                            // leaves success unchanged.
                            success = jsonObj.getString("success");
                            if (success.equals("true")) {

                                msg = jsonObj.getString("message");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                // A failed request leaves success unchanged.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                }
            });

            // onPostExecute reads the field success rather than this returned value.
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Checked before dismissing so the call is only made on a dialog that is still
            // showing.
            if (pDialog.isShowing()) {

                pDialog.dismiss();
            }

            // A failed request or an unparsable response leaves "success" empty: the form stays
            // open with its input. Any other value than "true" takes the last branch. Both
            // answered branches close the screen.
            if (success.equals("true")) {
                Toast.makeText(getApplicationContext(), "Thank you for Enquiry.", Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else if (success.equals("")) {
                Toast.makeText(getApplicationContext(), "Your Enquiry could not be sent. Please try again.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "You Already Enquired This Product", Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }

        }
    }
}
