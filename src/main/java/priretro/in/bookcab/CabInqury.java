/*
 * Checks the cab enquiry form and sends it to the shop's API in the background. The click listener
 * tests name, email, email format, message and then the network, and shows the first failure in an
 * error dialog. Only when all of them pass does it start CabINQ. CabINQ shows a progress dialog,
 * posts the encoded fields with the saved user id, and stores the server's "success" value in the
 * shared field success. onPostExecute reads that field and either thanks the user and closes, or
 * asks for a retry.
 */
package priretro.in.bookcab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.bluractivity.BlurBehind;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.MainActivity;
import priretro.in.R;
import priretro.in.model.ConnectionDetector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cab enquiry form drawn over a blurred copy of CabWebpages, like the product enquiry (Inqury).
 * It checks name, email and message, then posts them.
 */
public class CabInqury extends AppCompatActivity {

    AppCompatEditText name, email, message;
    Button btnSubmit;
    ProgressDialog pDialog;
    String user_id;
    String success = "";
    public static final String MyPREFERENCES = "MyPrefs";
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cab_inqury);
        BlurBehind.getInstance()
                .withAlpha(80)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);
        SharedPreferences shared = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        user_id = shared.getString("id", null);

        cd = new ConnectionDetector(getApplicationContext());
        name = findViewById(R.id.etname);
        email = findViewById(R.id.etemail);
        // A logged-in user's email is filled in and locked.
        if (MainActivity.u_id != null) {
            email.setText(MainActivity.email);
            email.setEnabled(false);
        }
        message = findViewById(R.id.etmessage);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first that fails, so a tap shows at
                // most one dialog; the network is checked only after every field is valid.
                if (name.getText().length() == 0) {
                    buildError("Please enter your Name");
                } else if (email.getText().length() == 0) {
                    buildError("Please enter your Email Id");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                    buildError("Please enter valid Email Id");
                } else if (message.getText().length() == 0) {
                    buildError("Please enter your some Message");
                } else if (cd.isConnected_done()) {
                    new CabINQ().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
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
     * A touch outside the form closes the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on the finger's release rather than the press; returning false leaves the event
        // unconsumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        return false;
    }

    /**
     * Builds a new dialog on each call; OK only dismisses it and leaves the form as it was filled.
     */
    public void buildError(String s) {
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

    /**
     * Drops line breaks, then form-encodes the value in UTF-8, so "hi there\n" becomes "hi+there".
     * UTF-8 is always supported, so the raw fallback is not reached in practice.
     */
    private static String encodeParam(String value) {
        String cleaned = value.replace("\n", "").replace("\r", "");
        try {
            return URLEncoder.encode(cleaned, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return cleaned;
        }
    }

    /**
     * doInBackground runs off the main thread; it reads the fields and writes success, which
     * onPostExecute then reads on the main thread.
     */
    public class CabINQ extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = ProgressDialog.show(CabInqury.this, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            String api = "https://www.cabshop.example/api.php?apiname=inquiry_cab&user_id=" + user_id
                    + "&name=" + encodeParam(name.getText().toString())
                    + "&email=" + encodeParam(email.getText().toString())
                    + "&message=" + encodeParam(message.getText().toString());
            // SyncHttpClient runs the request and its handler on this thread before post returns,
            // so success is already set when it is returned.
            SyncHttpClient client = new SyncHttpClient();
            client.post(api, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e("Response: ", "> " + response);
                    try {
                        // Only "success" is read. An answer that is not JSON or lacks that key
                        // throws, is caught, and leaves success as it was.
                        success = new JSONObject(response).getString("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Reads the shared field, which holds the same string as result. Any value other than
            // "true", including the initial "", counts as failure and keeps the form open for
            // another try.
            if (success.equals("true")) {
                Toast.makeText(getApplicationContext(), "Thank you for Enquiry.", Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else {
                Toast.makeText(getApplicationContext(), "Your Enquiry could not be sent. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
