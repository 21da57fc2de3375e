/*
 * Runs one screen that holds both a login form and a registration form, switches between them, and
 * validates input before posting it to the store's API. Each network call is an AsyncTask whose
 * doInBackground posts with SyncHttpClient, so the response handler finishes before doInBackground
 * returns. The handler writes its outcome into the shared fields success, msg, id, name, mail and
 * cradit, and onPostExecute reads those fields back. A successful login stores the session in the
 * MyPrefs preferences and then starts GetWishProducts, which copies the server wishlist into
 * Cart_Product_DB and closes the screen. The fields error and flag collect validation messages
 * across checks and are cleared only when the user taps OK on an error dialog.
 */
package priretro.in.userlogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.ConnectionDetector;
import priretro.in.model.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for login, registration and password reset; it listens for clicks on its own views and
 * receives the GET_ACCOUNTS permission result.
 */
public class LogInPage extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Name of the preferences file where GetWishProducts keeps the raw wishlist response under the
     * key "wish".
     */
    public static final String SAVE_WISH= "save_wish";
    /**
     * JSON keys read from the login and registration responses; TAG_USER_PK_ID is also sent as the
     * query parameter name when the wishlist is requested.
     */
    public static final String TAG_SUCCESS = "success",TAG_USER_PK_ID = "USER_PK_ID",TAG_USER_PK_NAME = "USER_PK_NAME",
            TAG_USER_PK_EMAIL = "USER_PK_EMAIL",TAG_USER_CREDITS = "USER_CREDITS";
    /**
     * JSON keys of each wishlist item, also used as the keys of the HashMaps in Product_List.
     */
    private static final String TAG_PRODUCT_ID = "product_id", TAG_PRODUCT_NAME = "product_name",
            TAG_PRODUCT_PRICE = "product_price",TAG_PRODUCT_SELLING_PRICE = "product_selling_price",
            TAG_PRODUCT_DISCOUNT = "product_discount",TAG_PRODUCT_URL = "product_url",TAG_PRODUCT_SLUG = "product_slug",
            TAG_PRODUCT_IMAGE = "product_image",TAG_PRODUCT_AVG_RATE = "product_avg_rate";


    /**
     * Preferences file holding the session values "email", "id", "name", "cradit" and "password".
     */
    public static final String MyPREFERENCES = "MyPrefs";
    EditText email, Fname, cpass;
    Button login, reg_reg;
    ConnectionDetector cd;
    RelativeLayout etxrl,etxrl_reg;
    RelativeLayout skip,skip_reg,login_reg;
    TextView forgotPass;
    EditText pass, pass_reg;
    ImageView clear_reg;
    ImageView clean, close, passView, passView_reg, close_reg;
    CardView cvRegister;
    EditText email_reg;
    /**
     * Shared between the UI thread and the tasks: each handler sets success, msg and the user
     * values, and onPostExecute reads them afterwards instead of reading its own argument.
     */
    String possibleEmail = "", error = "",success="",msg="",id="",name="",mail="",cradit="";
    /**
     * Set to 1 by any failed validation check; a form is submitted only while it is 0, and
     * buildError's OK button resets it.
     */
    int flag = 0;
    /**
     * Track whether the login password (check) or the two registration passwords (check2) are
     * currently shown as plain text.
     */
    boolean check = false, check2 = false;
    /**
     * Progress dialog shared by all four tasks; each onPreExecute replaces it and the matching
     * onPostExecute dismisses it.
     */
    ProgressDialog pDialog;
    /**
     * Activity that started this one for a result; null when it was started with a plain
     * startActivity.
     */
    ComponentName sp;
    SharedPreferences sharedPreferences,saveWish;

    /**
     * Base endpoint; each task appends an "apiname" query parameter to choose the operation.
     */
    public String url = "https://www.storefront.example/api.php";
    /**
     * Wishlist items parsed by GetWishProducts, one map per item with the TAG_PRODUCT_* keys.
     */
    ArrayList<HashMap<String, String>> Product_List;
    /**
     * In-memory copy of the wishlist rows from Cart_Product_DB, rebuilt by GetAllWish.
     */
    ArrayList<Wishlist_model> WishList;

    /**
     * If no "email" is stored yet, writes fixed strings for "email" and "password" so later reads
     * of "email" are non-null, then opens HomeNew; otherwise it just closes this screen.
     */
    @Override
    public void onBackPressed() {
        sharedPreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        if(  sharedPreferences.getString("email",null)== null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("email", "user_email");
            editor.putString("password", "password");
            editor.apply();
            // In this branch the login activity is not finished, so it stays on the back stack
            // under HomeNew.
            startActivity(new Intent(this,HomeNew.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }else{
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * Inflates the layout, loads the local wishlist, pre-fills both email fields from a device
     * account, configures the password fields and routes every clickable view to onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);

        // The list must exist before GetAllWish runs, because GetAllWish clears and fills it.
        WishList = new ArrayList<>();
        GetAllWish();

        // Pad both forms below the status bar
        etxrl = findViewById(R.id.etxrl);
        etxrl_reg = findViewById(R.id.etxrl_reg);
        int statusBarHeight = 0;
        // Looks up the system status bar height by resource name; if the lookup returns 0, the
        // padding stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        // Top padding keeps both forms below the status bar, and it is applied only on Lollipop
        // and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            etxrl.setPadding(0, statusBarHeight, 0, 0); // 0 - for right
            etxrl_reg.setPadding(0, statusBarHeight, 0, 0); // 0 - for right
        }

        // The account scan runs only when the permission check passes; if the permission is
        // granted later, onRequestPermissionsResult repeats the scan.
        if (Utility.checkPermissionGET_ACCOUNTS(this)) {
            final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            // Every account whose name matches the email pattern overwrites possibleEmail, so the
            // last matching account wins; with no match, the fields get the empty string.
            for (Account account : accounts) {
                if (EMAIL_ADDRESS.matcher(account.name).matches()) {
                    possibleEmail = account.name;
                }
            }
        }

        cd=new ConnectionDetector(getApplicationContext());
        sharedPreferences = getSharedPreferences(LogInPage.MyPREFERENCES, MODE_PRIVATE);
        // Wishlist preferences are opened here so GetWishProducts can write the raw response into
        // them.
        saveWish = getSharedPreferences(LogInPage.SAVE_WISH, MODE_PRIVATE);

        email = findViewById(R.id.etEmail_id);
        // Setting the text here also fires the TextWatcher below only if it has been added, which
        // it has not yet, so the clear icon keeps its layout visibility until the user edits.
        email.setText(possibleEmail);
        pass = findViewById(R.id.etPassword);
        forgotPass = findViewById(R.id.forgetPass);
        cvRegister = findViewById(R.id.cvRegister);
        skip = findViewById(R.id.rlSkip);
        clean = findViewById(R.id.clear);
        clear_reg = findViewById(R.id.clear_reg);
        close = findViewById(R.id.skip);
        passView = findViewById(R.id.passVisibility);
        // Clickability is turned off here, but the setOnClickListener call at the end of onCreate
        // makes the view clickable again.
        passView.setClickable(false);
        login = findViewById(R.id.btLogin);

        Fname = findViewById(R.id.etFirstname);
        email_reg = findViewById(R.id.etReg_Email_id);
        email_reg.setText(possibleEmail);
        pass_reg = findViewById(R.id.etReg_Password);
        cpass = findViewById(R.id.etCon_Password);
        login_reg = findViewById(R.id.rlLog);
        skip_reg = findViewById(R.id.rlSkip_reg);
        close_reg = findViewById(R.id.skip_reg);
        passView_reg = findViewById(R.id.Reg_passVisibility);
        reg_reg = findViewById(R.id.btReg);


        // Each password field gets a password input type, the default typeface and masking; the
        // visibility toggles later swap only the transformation method.
        pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pass.setTypeface(Typeface.DEFAULT);
        pass.setTransformationMethod(new PasswordTransformationMethod());

        pass_reg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pass_reg.setTypeface(Typeface.DEFAULT);
        pass_reg.setTransformationMethod(new PasswordTransformationMethod());

        cpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cpass.setTypeface(Typeface.DEFAULT);
        cpass.setTransformationMethod(new PasswordTransformationMethod());

        // Shows the clear icon while the login email field has any text and hides it when the
        // field becomes empty; the registration field below does the same with clear_reg.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (email.getText().length() != 0) {
                    clean.setVisibility(View.VISIBLE);
                } else if (email.getText().length() == 0) {
                    clean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        email_reg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (email_reg.getText().length() != 0) {
                    clear_reg.setVisibility(View.VISIBLE);
                } else if (email_reg.getText().length() == 0) {
                    clear_reg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Saved so that, after login, GetWishProducts can tell whether this screen was opened for
        // a result from the splash screen.
        sp = this.getCallingActivity();

        clean.setOnClickListener(this);
        clear_reg.setOnClickListener(this);
        login.setOnClickListener(this);
        cvRegister.setOnClickListener(this);
        close.setOnClickListener(this);
        skip.setOnClickListener(this);
        passView.setOnClickListener(this);
        forgotPass.setOnClickListener(this);
        skip_reg.setOnClickListener(this);
        close_reg.setOnClickListener(this);
        login_reg.setOnClickListener(this);
        passView_reg.setOnClickListener(this);
        reg_reg.setOnClickListener(this);
    }

    /**
     * Reloads the local wishlist each time the screen comes to the front and reports the screen
     * view to analytics.
     */
    @Override
    protected void onResume() {
        GetAllWish();
        super.onResume();
        MyApplication.getInstance().trackScreenView("Login Screen");

    }

    /**
     * Rebuilds WishList from Cart_Product_DB, copying each stored row field by field into a new
     * Wishlist_model; an empty array leaves the list empty.
     */
    private void GetAllWish() {
        WishList.clear();
        // getWishItems is used directly as an array, so a null return would throw on the length
        // check.
        Wishlist_model wishlist_model[]=Cart_Product_DB.getWishItems();
        for(int i=0; i<wishlist_model.length;i++) {
            Wishlist_model wishlist_models=new Wishlist_model();
            wishlist_models.setID(wishlist_model[i].getID());
            wishlist_models.setProductName(wishlist_model[i].getProductName());
            wishlist_models.setProductPrice(wishlist_model[i].getProductPrice());
            wishlist_models.setProductAvgRates(wishlist_model[i].getProductAvgRates());
            wishlist_models.setProductDiscount(wishlist_model[i].getProductDiscount());
            wishlist_models.setProductImage(wishlist_model[i].getProductImage());
            wishlist_models.setProductSellingPrice(wishlist_model[i].getProductSellingPrice());
            wishlist_models.setProductSlug(wishlist_model[i].getProductSlug());
            wishlist_models.setProductID(wishlist_model[i].getProductID());
            WishList.add(wishlist_models);
        }
    }

    /**
     * Single click handler for every view registered in onCreate, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                email.setText("");
                break;
            case R.id.clear_reg:
                email_reg.setText("");
                break;
            // Starts the registration activity and finishes this one right away, so this screen is
            // no longer running when that activity ends.
            case R.id.cvRegister:
                startActivityForResult(new Intent(this, RegistrationPage.class), 0);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            // All four skip and close views share the back-button logic, including its placeholder
            // email write when no session exists.
            case R.id.skip:
                onBackPressed();
                break;
            case R.id.rlSkip:
                onBackPressed();
                break;
            case R.id.rlSkip_reg:
                onBackPressed();
                break;

            case R.id.skip_reg:
                onBackPressed();
                break;
            case R.id.forgetPass:
                // An empty email shows an error dialog; otherwise the reset request is sent only
                // when cd.isConnected_done() returns true.
                if ((email.getText().toString()).equals("")) {
                    error = "Please Enter Your Register Email id !";
                    buildError(error, "Error", "");
                } else {
                    if (cd.isConnected_done()) {
                        new ForgetPass().execute();
                    }
                }
                break;
            // When check is true the text is visible, so it is masked again; otherwise a null
            // transformation shows it as plain text.
            case R.id.passVisibility:
                if (check) {
                    pass.setTransformationMethod(new PasswordTransformationMethod());
                    passView.setImageResource(R.drawable.show_password);
                    // The cursor is moved back to the end after each transformation change so
                    // typing continues after the last character.
                    pass.setSelection(pass.getText().length());
                    check = false;
                } else if (!check) {
                    pass.setTransformationMethod(null);
                    passView.setImageResource(R.drawable.hide_password);
                    pass.setSelection(pass.getText().length());
                    check = true;
                }
                break;
            // Hides the registration panel and shows the login panel, each with a 500 ms fade.
            case R.id.rlLog:
                YoYo.with(Techniques.FadeOut)
                        .duration(500)
                        .playOn(etxrl_reg);
                etxrl_reg.setVisibility(View.GONE);
                etxrl.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn)
                        .duration(500)
                        .playOn(etxrl);
                break;
            // Checks run in order and each failure appends its own line to error; for example, an
            // empty email with the password "abc" gives "Please enter Email Id\nInvalid Password
            // (Password must be at least 6 characters)" with flag 1.
            case R.id.btLogin:
                if (email.getText().toString().equals("")) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Please enter Email Id";
                    } else {
                        error = error + "\nPlease enter Email Id";
                    }
                } else if (!TextUtils.isDigitsOnly(email.getText())) {
                    Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;
                    if (!EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                        flag = 1;
                        if (error.equals("")) {
                            error = "Please enter valid email format (e.g. example@email.com)";
                        } else {
                            error = error + "\nPlease enter valid email format (e.g. example@email.com)";
                        }
                    }
                } else if (TextUtils.isDigitsOnly(email.getText()) && email.getText().toString().length() < 10) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Please enter valid 10 Digits Mobile number";
                    } else {
                        error = error + "\nPlease enter valid 10 Digits Mobile number";
                    }
                }
                // A password of 1 to 5 characters fails, so at least 6 characters are needed here,
                // while registration needs 7.
                if (pass.getText().toString().equals("")) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Please enter Password";
                    } else {
                        error = error + "\nPlease enter Password";
                    }
                } else if (pass.getText().length() < 6) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Invalid Password (Password must be at least 6 characters)";
                    } else {
                        error = error + "\nInvalid Password (Password must be at least 6 characters)";
                    }
                }
                // With no failure the login task starts only when cd.isConnected_done() is true;
                // if it is false, nothing else happens and error and flag stay as they are.
                if(flag == 0) {
                    if(cd.isConnected_done()) {
                        new UserLogin().execute();
                    }
                }else{
                    buildError(error,"Error","");
                }
                break;
            // Validates the name, email, password and confirmation, collecting only the field
            // labels so the dialog reads as a list under the header "Please enter :".
            case R.id.btReg:
                if (Fname.getText().toString().equals("")) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "First Name";
                    } else {
                        error = error + "\nFirst Name";
                    }
                }
                if (email_reg.getText().toString().equals("")) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Email Id";
                    } else {
                        error = error + "\nEmail Id";
                    }
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email_reg.getText().toString()).matches()) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Valid email format (e.g. example@email.com)";
                    } else {
                        error = error + "\nValid email format (e.g. example@email.com)";
                    }
                }
                if (pass_reg.getText().toString().equals("")) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Password";
                    } else {
                        error = error + "\nPassword";
                    }
                }else if (pass_reg.getText().length() < 7) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Valid Password (Password must be at least 7 characters)";
                    } else {
                        error = error + "\nValid Password (Password must be at least 7 characters)";
                    }
                }
                // The confirmation is compared only when it is non-empty; the strings are compared
                // before trimming, while the request sends trimmed values.
                if ((cpass.getText().toString()).equals("")) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Confirm Password\n";
                    } else {
                        error = error + "\nConfirm Password";
                    }
                }else if ((!(cpass.getText().toString()).equals(pass_reg.getText().toString()))) {
                    flag = 1;
                    if (error.equals("")) {
                        error = "Confirm Password doesn't match\n";
                    } else {
                        error = error + "\nConfirm Password doesn't match";
                    }
                }
                // The registration task starts only when every check passed and
                // cd.isConnected_done() is true.
                if(flag == 0) {
                    if(cd.isConnected_done()) {
                        new UserRegister().execute();
                    }
                }else{
                    // The header text comes before the collected labels, so two missing fields
                    // appear as "…Please enter : \nFirst Name\nEmail Id".
                    buildError(error,"Almost there","We just need a little more info.\nPlease enter : \n");
                }
                break;
            // Shows or masks the password and its confirmation together under the single flag
            // check2.
            case R.id.Reg_passVisibility:
                if (check2) {
                    pass_reg.setTransformationMethod(new PasswordTransformationMethod());
                    cpass.setTransformationMethod(new PasswordTransformationMethod());
                    passView_reg.setImageResource(R.drawable.show_password);
                    pass_reg.setSelection(pass_reg.getText().length());
                    cpass.setSelection(cpass.getText().length());
                    check2 = false;
                } else if (!check2) {
                    pass_reg.setTransformationMethod(null);
                    cpass.setTransformationMethod(null);
                    passView_reg.setImageResource(R.drawable.hide_password);
                    pass_reg.setSelection(pass_reg.getText().length());
                    cpass.setSelection(cpass.getText().length());
                    check2 = true;
                }
                break;
        }
    }

    /**
     * Handles the result of the GET_ACCOUNTS request made through Utility; any other request code
     * goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_GET_ACCOUNTS: {

                // An empty results array, which happens when the request is interrupted, is
                // treated like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;
                    AccountManager manager = AccountManager.get(this);
                    Account[] accArray = manager.getAccounts();
                    for (Account account : accArray) {
                        if (EMAIL_ADDRESS.matcher(account.name).matches()) {
                            possibleEmail = account.name;
                        }
                    }

                    // Only the login email field is refilled here; the registration email keeps
                    // the value it got in onCreate.
                    email.setText(possibleEmail);

                } else {
                    Toast.makeText(LogInPage.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Shows a modal dialog whose message is head followed by strError; OK is the only way to close
     * it.
     */
    public void buildError(String strError, String tit, String head) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(LogInPage.this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                error = "";
                flag = 0;
            }
        });
        AlertDialog alertDialog = builder.create();
        // Making the dialog non-cancelable ensures the OK handler runs, which clears error and
        // flag so the next validation starts empty.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(tit);
        // head is prepended directly, so callers that pass "" get strError alone.
        alertDialog.setMessage((head + strError));
        alertDialog.show();
    }

    /**
     * Posts the login email and password; on success it saves the session and chains into
     * GetWishProducts.
     */
    public class UserLogin extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The dialog is stored in the shared pDialog field so onPostExecute can dismiss it.
            pDialog = ProgressDialog.show(LogInPage.this, "", "Verifying...");

        }

        /**
         * Posts to the login API; because SyncHttpClient blocks until the handler has run, success
         * already holds this call's outcome when it is returned.
         */
        protected String doInBackground(String... params) {
            SyncHttpClient client = new SyncHttpClient();
            RequestParams request = new RequestParams();
            request.put("useremail",email.getText().toString().trim() );
            request.put("userpassword",pass.getText().toString().trim());
            String url_final= url+"?apiname=login";
            // On "true" it stores the user's id, name, email and credits; any other value stores
            // the server's "message" instead.
            client.post(url_final, request , new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> "+responseString );
                    if (responseString != null) {
                        try {
                            // Creating JSON Object from response String
                            final JSONObject response_data1 = new JSONObject(responseString);
                            success = response_data1.getString(TAG_SUCCESS);
                            // A JSONException, such as a missing key, only prints the stack trace
                            // and leaves success and the other fields as they were.
                            if(success.equals("true")){
                                id = response_data1.getString(TAG_USER_PK_ID);
                                name = response_data1.getString(TAG_USER_PK_NAME);
                                mail = response_data1.getString(TAG_USER_PK_EMAIL);
                                cradit = response_data1.getString(TAG_USER_CREDITS);
                            }else {
                                msg = response_data1.getString("message");
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    success = "false";
                    msg = "Please try again.";
                }
            });
            // The returned value is not used by onPostExecute, which reads the success field.
            return success;
        }

        /**
         * Dismisses the progress dialog, then shows msg on "false" or saves the session on "true";
         * any other value, such as the initial empty string when the response was null, leads to
         * nothing further.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(pDialog.isShowing()){
                pDialog.dismiss();
            }
            // msg comes from the server's "message" or, on HTTP failure, from onFailure's "Please
            // try again.".
            if(success.equals("false")){
                buildError(msg,"Error","");
            }else if(success.equals("true")){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("email", mail);
                editor.putString("id", id);
                editor.putString("name",name);
                editor.putString("cradit",cradit);
                editor.putString("password", "password");
                editor.apply();
                // The wishlist fetch reads the id field just stored, so it must start after the
                // handler has set id.
                new GetWishProducts().execute();
            }
        }
    }

    /**
     * Posts the registration fields; on success it hides the registration panel and shows the
     * server message, whose OK button brings the login panel back.
     */
    public class UserRegister extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            pDialog = ProgressDialog.show(LogInPage.this, "", "Please wait...");
        }

        protected String doInBackground(String... params) {
            SyncHttpClient client = new SyncHttpClient();
            RequestParams request = new RequestParams();
            request.put("userfullname",Fname.getText().toString().trim() );
            request.put("useremail",email_reg.getText().toString().trim());
            request.put("userpassword",pass_reg.getText().toString().trim());
            request.put("userconfirmpassword",cpass.getText().toString().trim());
            request.put("registerfrom","1");

            String url_final= url+"?apiname=registration";
            // Unlike login, all three keys are read whatever success is, so a reply without
            // USER_PK_ID throws after success and msg are already set.
            client.post(url_final, request , new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> "+responseString );
                    if (responseString != null) {
                        try {
                            // Creating JSON Object from response String
                            final JSONObject response_data1 = new JSONObject(responseString);
                            success = response_data1.getString(TAG_SUCCESS);
                            msg = response_data1.getString("message");
                            id = response_data1.getString(TAG_USER_PK_ID);
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    success = "false";
                    msg = "Please try again.";
                }
            });
            return success;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(pDialog.isShowing()){
                pDialog.dismiss();
            }
            if(success.equals("false")){
                buildError(msg,"Error","");
            }
            // The registration panel is hidden right away, and the login panel appears only after
            // OK is tapped.
            if(success.equals("true")){
                etxrl_reg.setVisibility(View.GONE);
                final AlertDialog.Builder builder = new AlertDialog.Builder(LogInPage.this);
                // Clears error and flag as buildError does, then fades the login form in.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        error="";
                        flag = 0;
                        YoYo.with(Techniques.FadeIn)
                                .duration(500)
                                .playOn(etxrl);
                        etxrl.setVisibility(View.VISIBLE);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setMessage(msg);
                alertDialog.show();
            }
        }
    }

    /**
     * Sends the login email field to the password-reset API and reports the server's message.
     */
    public class ForgetPass extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            pDialog = ProgressDialog.show(LogInPage.this, "", "Verifying...");
        }

        /**
         * Only the email is posted; success and msg come from the response, or from onFailure when
         * the request fails.
         */
        protected String doInBackground(String... params) {
            SyncHttpClient client = new SyncHttpClient();
            RequestParams request = new RequestParams();
            request.put("useremail",email.getText().toString().trim() );
            String url_final= url+"?apiname=forgot";
            client.post(url_final, request , new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> "+responseString );
                    if (responseString != null) {
                        try {
                            // Creating JSON Object from response String
                            final JSONObject response_data1 = new JSONObject(responseString);
                            success = response_data1.getString(TAG_SUCCESS);
                            msg = response_data1.getString("message");
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    success = "false";
                    msg = "Please try again.";
                }
            });
            return success;
        }

        /**
         * A failure shows the usual error dialog, and a success shows the server message in a
         * Snackbar.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(pDialog.isShowing()){
                pDialog.dismiss();
            }
            if(success.equals("false")){
                buildError(msg,"Error","");
            }else if(success.equals("true")){
                // The Snackbar stays until dismissed; its "Done" action has an empty listener, so
                // tapping it only closes the Snackbar through the library's default behaviour.
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.snak), msg, Snackbar.LENGTH_INDEFINITE)
                        .setAction("Done", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                View sbView = snackbar.getView();
                // The message view is allowed up to three lines so a longer server message is not
                // cut to the default height.
                TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setMaxLines(3);
                snackbar.setActionTextColor(Color.RED);
                snackbar.show();
            }
        }
    }

    /**
     * Fetches the user's server wishlist, caches the raw reply, copies the items into
     * Cart_Product_DB, then closes the screen with either a new HomeNew or a result code.
     */
    public class GetWishProducts extends AsyncTask<String, String, String> {
        JSONObject jsonObj;
        JSONArray category = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = ProgressDialog.show(LogInPage.this, "", "Please Wait...");
        }

        @Override
        protected String doInBackground(String... arg0) {
            String current_url;
            // The user id is sent as a query parameter named by TAG_USER_PK_ID, and the request
            // body is empty.
            current_url= url+"?apiname=all_whishlist&"+TAG_USER_PK_ID+"="+id;
            Log.e("url: >>",current_url);
            Product_List = new ArrayList<>();
            SyncHttpClient client = new SyncHttpClient();
            client.post(current_url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> "+responseString );
                    // The raw reply is saved before parsing; a null reply is written as null,
                    // which SharedPreferences treats as removing the "wish" key.
                    SharedPreferences.Editor editor = saveWish.edit();
                    editor.putString("wish", responseString);
                    editor.apply();
                    // Each element of the "all_whishlist" array becomes one map with all nine
                    // product keys; if any key is missing, parsing stops and the items read so far
                    // stay in Product_List.
                    if (responseString != null) {

                        try {
                            // Creating JSON Object from response String
                            jsonObj = new JSONObject(responseString);

                            // Getting JSON Array node
                            category = jsonObj.getJSONArray("all_whishlist");

                            // looping through All category
                            for (int i = 0; i < category.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject c = category.getJSONObject(i);
                                // Storing each json array values in variable
                                String prd_id = c.getString(TAG_PRODUCT_ID);
                                String prd_nm = c.getString(TAG_PRODUCT_NAME);
                                String prd_prc = c.getString(TAG_PRODUCT_PRICE);
                                String prd_sell_prc = c.getString(TAG_PRODUCT_SELLING_PRICE);
                                String prd_dis = c.getString(TAG_PRODUCT_DISCOUNT);
                                String prd_url = c.getString(TAG_PRODUCT_URL);
                                String prd_img_url = c.getString(TAG_PRODUCT_IMAGE);
                                String prd_avg_rate = c.getString(TAG_PRODUCT_AVG_RATE);
                                String prd_slug = c.getString(TAG_PRODUCT_SLUG);

                                map.put(TAG_PRODUCT_ID, prd_id);
                                map.put(TAG_PRODUCT_NAME, prd_nm);
                                map.put(TAG_PRODUCT_PRICE, prd_prc);
                                map.put(TAG_PRODUCT_SELLING_PRICE, prd_sell_prc);
                                map.put(TAG_PRODUCT_DISCOUNT, prd_dis);
                                map.put(TAG_PRODUCT_URL, prd_url);
                                map.put(TAG_PRODUCT_IMAGE, prd_img_url);
                                map.put(TAG_PRODUCT_AVG_RATE, prd_avg_rate);
                                map.put(TAG_PRODUCT_SLUG, prd_slug);
                                Product_List.add(map);
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                // On HTTP failure nothing is recorded, so Product_List stays empty and the screen
                // still closes normally.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A single Wishlist_model is refilled for each item and passed to insertWishList; an
            // empty list inserts nothing.
            Wishlist_model Model=new Wishlist_model();
            for (int i = 0; i < Product_List.size(); i++) {
                Model.setProductName(Product_List.get(i).get(TAG_PRODUCT_NAME));
                Model.setProductSellingPrice(Product_List.get(i).get(TAG_PRODUCT_PRICE));
                Model.setProductPrice(Product_List.get(i).get(TAG_PRODUCT_SELLING_PRICE));
                Model.setProductDiscount(Product_List.get(i).get(TAG_PRODUCT_DISCOUNT));
                Model.setProductAvgRates(Product_List.get(i).get(TAG_PRODUCT_AVG_RATE));
                Model.setProductImage(Product_List.get(i).get(TAG_PRODUCT_IMAGE));
                Model.setProductSlug(Product_List.get(i).get(TAG_PRODUCT_SLUG));
                Model.setProductID(Product_List.get(i).get(TAG_PRODUCT_ID));
                Cart_Product_DB.insertWishList(Model);
            }
            // name was set by the login handler before this task started.
            Toast.makeText(LogInPage.this,"Welcome back "+name,Toast.LENGTH_SHORT).show();

            // Concatenating with "" turns a null sp into the string "null", so the comparison
            // below is safe even when no activity asked for a result.
            String Comp_s = sp + "";
            // When the caller was the splash screen, HomeNew is opened; any other caller receives
            // result code 13 instead.
            if (Comp_s.equals("ComponentInfo{priretro.in/priretro.in.SplashScreen}")) {
                Intent intent = new Intent(LogInPage.this, HomeNew.class);
                startActivity(intent);
            }else {
                // Result code 13 with no data tells the calling activity that the login succeeded.
                setResult(13,null);
            }
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }


    }
}
