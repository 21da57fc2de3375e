/*
 * Runs a sign-up screen in three steps: the user gives an email, then a mobile number, then a
 * password, and each step is posted to a registration web API with its own step number. The flags
 * isEmail, isMobile and isPass choose what the single register button sends. UserRegister's
 * onPostExecute moves to the next step only when the server answers with success "true". Each
 * request runs in an AsyncTask using a SyncHttpClient, so its response handler fills the shared
 * fields success, message, step, id, mail and mobile before onPostExecute reads them. Failed
 * checks collect in error and flag and are shown by buildError; after the last step the returned
 * user data is saved to the "MyPrefs" preferences, result code 13 is set and the activity
 * finishes.
 */
package priretro.in.userlogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.model.ConnectionDetector;
import priretro.in.model.Utility;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRequestPermissionsResultCallback so the answer to a GET_ACCOUNTS permission request
 * arrives in onRequestPermissionsResult below.
 */
public class RegistrationPage extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Collects newline-separated names of the fields that failed during a button press. Only
     * buildError's OK handler resets it to empty.
     */
    String error = "";
    /**
     * True while the password is shown as plain text; each press of Reg_passVisibility flips it.
     */
    boolean check = false;
    /**
     * Set to 1 by any failed check in btReg's listener; 0 means the last checks passed. Only
     * buildError's OK handler resets it.
     */
    int flag = 0;

    /**
     * Holds the name of the last device account whose name matches the email pattern, or null if
     * none matched or the permission was missing.
     */
    String possibleEmail;
    AsyncTask<Void, Void, Void> mRegisterTask;
    TextInputLayout Reg_Email_id,RegMobileno,Reg_OTP;
    AppCompatEditText etReg_Email_id,etRegMobileno,etReg_OTP,etReg_Password;
    ImageView Reg_passVisibility,skip;
    TextView change_email,resend_otp,change_mobile;
    Button btReg;
    CardView cvRegister;
    RelativeLayout rlSkip,etxrl;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedPreferences;
    /**
     * btReg's listener tests isEmail, then isMobile, then isPass, so the first true flag decides
     * the request. onPostExecute reads the same flags to choose how to advance, and it switches
     * them only after a success.
     */
    boolean isEmail=true,isMobile=false,isOTP=false,isPass=false,isPassdone=false;
    LinearLayout llTest1;
    ConnectionDetector cd;

    /**
     * The encoded email is appended to this base, then each step adds its own query parameters
     * such as "&step=1".
     */
    String reg_url = "https://www.portal.example/api.php?apiname=registration&useremail=";
    /**
     * Written by the HTTP response handler on the worker thread, then read on the UI thread in
     * onPostExecute. The values last from one request to the next.
     */
    String step = "",success="",message="",id="",mail="",mobile="";

    @Override
    public void onBackPressed() {
        // With no stored email, the literal strings "user_email" and "password" are saved and
        // HomeNew is opened, so later reads of "email" get a non-null value. Otherwise the screen
        // just closes.
        sharedPreferences = this.getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        if (sharedPreferences.getString("email", null) == null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("email", "user_email");
            editor.putString("password", "password");
            editor.apply();
            startActivity(new Intent(RegistrationPage.this, HomeNew.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }


    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page);


        // Stays 0 if the platform has no "status_bar_height" dimen, and then no top padding is
        // added.
        int resourceHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            resourceHeight = getResources().getDimensionPixelSize(resourceId);
        }

        rlSkip = (RelativeLayout) findViewById(R.id.rlSkip);
        skip = (ImageView) findViewById(R.id.skip);
        etxrl=(RelativeLayout)findViewById(R.id.etxrl);

        // From Lollipop on, etxrl is padded down by the status bar height, so its content starts
        // below the bar.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            etxrl.setPadding(0,resourceHeight,0,0);



        }

        // The accounts are read only if the permission is already granted. The loop keeps the last
        // match, so with two matching accounts the second one wins.
        if (Utility.checkPermissionGET_ACCOUNTS(this)) {

            final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            final AccountManager aManager = AccountManager.get(getApplicationContext());
            final Account[] accounts = aManager.getAccounts();

            for (final Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    final String possibleEmail = account.name;
                    this.possibleEmail = possibleEmail;
                }
            }

        }
        cd = new ConnectionDetector(getApplicationContext());
        sharedPreferences = this.getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

        Reg_Email_id=(TextInputLayout) findViewById(R.id.Reg_Email_id);
        RegMobileno=(TextInputLayout) findViewById(R.id.RegMobileno);
        Reg_OTP=(TextInputLayout) findViewById(R.id.Reg_OTP);

        llTest1= (LinearLayout) findViewById(R.id.llTest1);

        etReg_Email_id=(AppCompatEditText)findViewById(R.id.etReg_Email_id);
        etRegMobileno=(AppCompatEditText)findViewById(R.id.etRegMobileno);
        etReg_OTP=(AppCompatEditText)findViewById(R.id.etReg_OTP);
        etReg_Password=(AppCompatEditText)findViewById(R.id.etReg_Password);
        Reg_passVisibility=(ImageView)findViewById(R.id.Reg_passVisibility);
        change_email=(TextView) findViewById(R.id.change_email);
        change_mobile=(TextView) findViewById(R.id.change_number);
        resend_otp=(TextView)findViewById(R.id.resend_otp);


        btReg=(Button)findViewById(R.id.btReg);
        cvRegister=(CardView)findViewById(R.id.cvRegister);

        // Opens the login page and finishes this one, so Back from login does not return here.
        cvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                startActivity(new Intent(RegistrationPage.this, LogInPage.class));
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });
        // Setting a password input type can change the font, so the default typeface is set again
        // and input is masked with dots.
        etReg_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etReg_Password.setTypeface(Typeface.DEFAULT);
        etReg_Password.setTransformationMethod(new PasswordTransformationMethod());



        // Fills in the account email found above. If nothing was found, possibleEmail is null and
        // the field starts empty.
        etReg_Email_id.setText(possibleEmail);
        etRegMobileno.setSelection(etRegMobileno.getText().length());
        // Starts this activity again from its own intent and finishes the current one. The new
        // instance begins at the email step with every flag and field reset.
        change_email.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent =getIntent();
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);

            }
        });
        // Goes back to the mobile step without a request: the mobile field can be edited again,
        // and the OTP box is hidden and cleared.
        change_mobile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"email done",Toast.LENGTH_SHORT).show();
                isEmail=false;
                isMobile=true;
                isOTP=false;
                isPass=false;
                change_mobile.setVisibility(View.GONE);
                resend_otp.setVisibility(View.GONE);

                etRegMobileno.setFocusable(true);
                etRegMobileno.setFocusableInTouchMode(true);
                etRegMobileno.setEnabled(true);
                Reg_OTP.setVisibility(View.GONE);
                etReg_OTP.setText("");

            }
        });



        // Changing the transformation method moves the cursor, so each branch puts the selection
        // back at the end of the text.
        Reg_passVisibility.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check == true) {
                    etReg_Password.setTransformationMethod(new PasswordTransformationMethod());
                    Reg_passVisibility.setImageResource(R.drawable.show_password);
                    etReg_Password.setSelection(etReg_Password.getText().length());
                    check = false;
                }else if (check == false) {
                    etReg_Password.setTransformationMethod(null);
                    Reg_passVisibility.setImageResource(R.drawable.hide_password);
                    etReg_Password.setSelection(etReg_Password.getText().length());
                    check = true;
                }

            }
        });
        // Sends a new OTP request for the email and mobile now in the fields. The toast shows at
        // once; the handler confirms only when the request succeeds.
        resend_otp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                new ResendOTP().execute();
                Toast.makeText(getApplicationContext(), "Resending OTP to your Number", Toast.LENGTH_SHORT).show();
            }
        });

        // Checks only the field of the current step. A request starts only when that field passes;
        // otherwise the reason is added to error and a dialog is shown.
        btReg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEmail) {
                    // The empty check comes before the pattern check, so an empty field reports
                    // "Email Id" rather than the format message.
                    if (etReg_Email_id.getText().toString().equals("")) {

                        if (error.equals(""))
                            error = "Email Id";
                        else
                            error = error + "\nEmail Id";
                        flag = 1;
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(etReg_Email_id.getText().toString()).matches()) {

                        if (error.equals(""))
                            error = "Valid email format (e.g. example@email.com)";
                        else
                            error = error + "\nValid email format (e.g. example@email.com)";
                        flag = 1;
                    } else {
                        new UserRegister().execute(reg_url + Uri.encode(etReg_Email_id.getText().toString()) + "&step=1");
                    }
                } else if (isMobile) {
                    if (etRegMobileno.getText().toString().equals("")) {

                        if (error.equals(""))
                            error = "Mobile Number";
                        else
                            error = error + "\nMobile Number";
                        flag = 1;
                    } else if (etRegMobileno.getText().length() < 10) {

                        if (error.equals(""))
                            error = "Valid Mobile No.";
                        else
                            error = error + "\nValid Mobile Number";
                        flag = 1;
                    } else
                        new UserRegister().execute(reg_url + Uri.encode(etReg_Email_id.getText().toString()) + "&usermobile=" + Uri.encode(etRegMobileno.getText().toString()) + "&step=2");


                }  else if (isPass) {
                    if (etReg_Password.getText().toString().equals("")) {

                        if (error.equals(""))
                            error = "Password";
                        else
                            error = error + "\nPassword";
                        flag = 1;
                    } else if (etReg_Password.getText().length() < 6) {

                        if (error.equals(""))
                            error = "Valid Password (Password must be at least 6 characters)";
                        else
                            error = error + "\nValid Password (Password must be at least 6 characters)";
                        flag = 1;
                    } else
                        new UserRegister().execute(reg_url + Uri.encode(etReg_Email_id.getText().toString()) + "&usermobile=" + Uri.encode(etRegMobileno.getText().toString()) + "&registerfrom=1"+"&step=4");


                }
                // flag 0 means this press passed its checks. The request result is shown later by
                // onPostExecute, not here.
                if (flag == 0) {

                    if (isPassdone&&cd.isConnected_done()){
                    Toast.makeText(getApplicationContext(),"Registration done",Toast.LENGTH_SHORT).show();
                }
                }
                else {
                    // The dialog message is the prefix plus the collected names; an empty email
                    // gives "We just need a little more info.\nPlease enter : \nEmail Id".
                    buildError(error, "Almost there", "We just need a little more info.\n" + "Please enter : " + "\n");
                }
            }
        });




        // The skip layout and the skip icon both act like the back button, with its
        // saved-preferences check.
        rlSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the task in mRegisterTask if one was stored there.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        super.onDestroy();
    }




    /**
     * Posts one registration step and then moves the screen on. The URL comes in as the first
     * argument, and all results pass through the activity's fields rather than the return value.
     */
    public class UserRegister extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, which blocks further presses until
            // onPostExecute dismisses it.
            pDialog = ProgressDialog.show(RegistrationPage.this, "", "Verifying...");
            pDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... urls) {
            String url = urls[0];
            int CONNECTION_TIMEOUT = 30 * 1000;
            // SyncHttpClient blocks this worker thread until the reply is handled, so the handler
            // has set success before doInBackground returns.
            SyncHttpClient client = new SyncHttpClient();
            client.setTimeout(CONNECTION_TIMEOUT);
            // Only the password step posts a body parameter, "userpassword"; the other steps post
            // no parameters.
            client.post(url, isPass ? new RequestParams("userpassword", etReg_Password.getText().toString()) : null, new TextHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e("Response: ", "> " + response);
                    if (response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);


                            // getString throws JSONException when a key is missing, and the catch
                            // below sets success to "false".
                            success = jsonObj.getString("success");
                            if(success.equals("true")) {
                                step=jsonObj.getString("step");
                                // Only the password step reads the user id, email and mobile from
                                // the reply, for saving in onPostExecute.
                                if(isPass){
                                    id = jsonObj.getString("USER_PK_ID");
                                    mail = jsonObj.getString("USER_PK_EMAIL");
                                    mobile = jsonObj.getString("USER_PK_MOBILE");
                                }
                            }else {
                                // The server's message becomes the text of the error dialog in
                                // onPostExecute.
                                message = jsonObj.getString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            success="false";
                        }
                    }


                    }


                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {

                    // A failed request or an error status sets "false", so onPostExecute takes its
                    // error branch.
                    success="false";

                }
            });
            // The return value is not used; onPostExecute works only from the shared fields.
            return null;

        }


        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // do UI Thread stuff here
            if(isEmail){
                if ("true".equals(success)) {

                    // Moves to the mobile step: the mobile field is shown, the button reads
                    // "Continue", and the email field is locked while change_email allows going
                    // back.
                    isEmail=false;
                    isMobile=true;
                    isOTP=false;
                    isPass=false;
                    RegMobileno.setVisibility(View.VISIBLE);

                    btReg.setText("Continue");
                    change_email.setVisibility(View.VISIBLE);
                    etReg_Email_id.setFocusable(false);
                    etReg_Email_id.setEnabled(false);

                } else {
                    // The dialog appears only when success is exactly "false"; any other value,
                    // such as the initial empty string, shows nothing.
                    if(success.equals("false"))
                        buildError(message,"Error","");

                }}
                else if(isMobile){
                    if ("true".equals(success)) {

                        // Moves to the password step and shows llTest1. The OTP controls are
                        // hidden and the OTP box is locked.
                        isEmail=false;
                        isEmail=false;
                        isMobile=false;
                        isOTP=false;
                        isPass=true;

                        llTest1.setVisibility(View.VISIBLE);

                        change_mobile.setVisibility(View.GONE);
                        resend_otp.setVisibility(View.GONE);

                        etReg_OTP.setFocusable(false);
                        etReg_OTP.setEnabled(false);



                }else {
                        if(success.equals("false"))
                            buildError(message,"Error","");

                    }


                }
                    else if(isPass){
                if ("true".equals(success)) {
                    // Saves the user data the server returned. "cradit" starts at "0", and the
                    // literal string "password" goes under the "password" key.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("email",mail);
                    editor.putString("id",id);
                    editor.putString("cradit", "0");
                    editor.putString("mobile", mobile);
                    editor.putString("password", "password");
                    editor.apply();
                    // Result code 13 is delivered to an activity that started this one for a
                    // result, and then the screen closes.
                    setResult(13);

                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);


                } else {
                    if(success.equals("false"))
                        buildError(message,"Error","");

                }}
        }}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When GET_ACCOUNTS is granted after a request, the account scan runs again and keeps the
        // last matching name. Only possibleEmail changes; the email field is not filled in again
        // here.
        if (requestCode == Utility.MY_PERMISSIONS_REQUEST_GET_ACCOUNTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted
                final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                final AccountManager aManager = AccountManager.get(this);
                final Account[] accounts = aManager.getAccounts();

                for (final Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        final String possibleEmail = account.name;
                        this.possibleEmail = possibleEmail;
                    }
                }
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Shows a dialog that cannot be cancelled, with title pref and message suff followed by error.
     * OK is the only way to close it, and OK also clears the collected errors and flag, whichever
     * caller opened it.
     */
    public void buildError(String error, String pref, String suff) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(RegistrationPage.this);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // The parameter named error hides the field, so the field is named through
                // RegistrationPage.this.
                RegistrationPage.this.error="";
                flag=0;
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(pref);
        alertDialog.setMessage(suff + error);
        alertDialog.show();
    }



    /**
     * Asks the API to send a new OTP for the current email and mobile, with no progress dialog. A
     * failure or a reply other than success "true" produces no message.
     */
    private class ResendOTP extends AsyncTask<Void, Void, Void> {

        JSONObject jsonObj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Both values are read from the fields inside this background task, so they are
            // whatever the fields hold when the task runs.
            String reg_resend_url = "https://www.portal.example/api.php?apiname=resendotp&useremail=" + Uri.encode(etReg_Email_id.getText().toString()) + "&usermobile=" + Uri.encode(etRegMobileno.getText().toString());

            int CONNECTION_TIMEOUT = 30 * 1000;

            SyncHttpClient client = new SyncHttpClient();
            client.setTimeout(CONNECTION_TIMEOUT);
            client.post(reg_resend_url, null, new TextHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e("Response: ", "> " + response);
                    if (response != null) {
                        try {
                            jsonObj = new JSONObject(response);

                            // This writes the same success field that UserRegister uses, so its
                            // value stays until the next request sets it.
                            success = jsonObj.getString("success");
                            if (success.equals("true")) {
                                // callbacks run on the background thread; dialogs need the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        buildError("OTP will be sent to your Mobile number", "Dear User", "");
                                    }
                                });
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {


                }
            });

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }// onpostexecute end



    }

    /**
     * Only calls the superclass; no state is refreshed when the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }




}
