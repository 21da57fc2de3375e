/*
 * Lets a signed-in user change their password. The screen reads the stored user id from shared
 * preferences, masks three password fields and checks them when the button is pressed. Once the
 * checks pass, an AsyncTask posts the old and new passwords to a remote change_password endpoint
 * using a blocking HTTP client on its background thread. The response handler stores the server's
 * message in the shared success field. onPostExecute then reads that field on the UI thread: an
 * exact match with the success sentence shows a toast and closes the screen, and any other text
 * goes to the error dialog.
 */
package priretro.in.userlogin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    EditText opass;
    EditText pass;
    EditText confPass;
    Button change;
    /**
     * error holds the latest validation message. success holds the server message or a retry
     * prompt; the HTTP callbacks write it and onPostExecute reads it after the task ends.
     */
    String error = "";
    String success = "";

    SharedPreferences sharedPreferences;
    /**
     * Preferences file read in onCreate for the user id under key "id"; u_id is null when no such
     * value is stored.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    String u_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        // The shared cart database handle is opened only if it is still null, so later code using
        // Cart_Product_DB finds an open handle.
        if (Cart_Product_DB.bDatabase == null) {
            Cart_Product_DB.bDatabase = this.openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }
        // Colouring the status bar needs API 21 (Lollipop), so older devices skip this block.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
        }
        sharedPreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        u_id = sharedPreferences.getString("id", null);

        opass = (EditText) findViewById(R.id.etOldPassword);
        pass = (EditText) findViewById(R.id.etChangePassword);
        confPass = (EditText) findViewById(R.id.etConfirmPassword);

        // A password input type switches the field to a monospace face, so the default typeface is
        // restored and the transformation method is set again to keep the characters masked.
        opass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        opass.setTypeface(Typeface.DEFAULT);
        opass.setTransformationMethod(new PasswordTransformationMethod());
        pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pass.setTypeface(Typeface.DEFAULT);
        pass.setTransformationMethod(new PasswordTransformationMethod());
        confPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confPass.setTypeface(Typeface.DEFAULT);
        confPass.setTransformationMethod(new PasswordTransformationMethod());

        change = (Button) findViewById(R.id.btChangePassword);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so only one dialog appears.
                // For example, a new password "abc12" with a matching confirmation fails the
                // length check (5 < 6) before the match check. Length counts characters as typed,
                // without trimming.
                if (opass.getText().toString().equals("")) {
                    error = "Old password Should not be blank";
                    buildError(error);
                } else if (pass.getText().toString().equals("")) {
                    error = "The password Should not be blank";
                    buildError(error);
                } else if (pass.getText().length() < 6) {
                    error = "The password must be at least 6 characters";
                    buildError(error);
                } else if (confPass.getText().toString().equals("")) {
                    error = "Confirm password Should not be blank";
                    buildError(error);
                } else if (!pass.getText().toString().equals(confPass.getText().toString())) {
                    error = "The specified passwords do not match";
                    buildError(error);
                } else {
                    new ChangePass().execute();
                }
            }
        });
    }

    /**
     * The varargs are not used; the task reads the EditText fields and u_id directly from the
     * activity.
     */
    public class ChangePass extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal progress dialog covers the screen while the request runs and is dismissed in
            // onPostExecute.
            pDialog = ProgressDialog.show(ChangePassword.this, "", "Please wait...");

        }

        @Override
        protected String doInBackground(String... arg0) {
            // The user id goes in the query string and both passwords go in the POST body.
            String urlName = "https://www.shop.example/api.php?apiname=change_password&USER_PK_ID=" + u_id;
            RequestParams request = new RequestParams();
            request.put("useroldpassword", opass.getText().toString());
            request.put("usernewpassword", pass.getText().toString());

            Log.e("change pass", "change_password request");

            // SyncHttpClient runs the request and its callbacks on the calling background thread.
            // success is therefore set before post returns, and the return statement sees the new
            // value.
            SyncHttpClient client = new SyncHttpClient();
            client.post(urlName, request, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> " + responseString);

                    if (responseString != null) {
                        try {
                            JSONObject rsponse = new JSONObject(responseString);
                            // getString throws when "message" is absent, which lands in the catch
                            // block just as malformed JSON does.
                            success = rsponse.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            success = "Please try again.";
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                    // A non-2xx status or a network error yields the retry text.
                    success = "Please try again.";
                }
            });
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The message must equal the exact server sentence. Any other text, including the
            // retry prompt, is shown as an error and the screen stays open.
            if (!success.equals("Your password has been updated successfully!")) {
                buildError(success);
            } else if (success.equals("Your password has been updated successfully!")) {
                Toast.makeText(ChangePassword.this, success, Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    }

    /**
     * Each call builds a new single-button dialog titled "Error" with the given message.
     */
    public void buildError(String error) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ChangePassword.this);
        builderSingle.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builderSingle.create();
        dialog.setTitle("Error");
        dialog.setMessage(error);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade transition as the close after a successful change.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to analytics each time the screen resumes.
        MyApplication.getInstance().trackScreenView("Change Password Screen");
    }
}
