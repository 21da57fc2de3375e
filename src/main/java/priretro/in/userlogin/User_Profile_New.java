/*
 * Shows and edits the signed-in user's profile. After a short delay it fetches the profile from
 * the web API, fills the form fields and radio groups, and later posts the user's edits back from
 * the Save menu item once they pass validation. A collapsing header fades the action bar
 * background in and the title out as the scroll view moves. The field `success` carries each
 * background request's result from its HTTP callback to that task's onPostExecute. The flag `cp`
 * turns on live pincode lookups only after the profile has loaded, and a connectivity receiver
 * relaunches the screen when it fires with a connection present.
 */
package priretro.in.userlogin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.ConnectionDetector;
import priretro.in.model.WebView_All;
import priretro.in.productresult.WishList;

import in.AlphaForeGroundColorSpan;
import in.CircularProgressView;
import in.MyNestedScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Profile_New extends AppCompatActivity {

    RelativeLayout loading;
    CircularProgressView loading_pin;
    AppCompatEditText etfName, etLName, etEmail, etDOB, etPhone, uetAddress, uetPincode,uetCity;
    Toolbar toolbar;
    RadioGroup radioSexGroup,radioMarried;
    RadioButton radioSexButton,radioMButton;
    ImageView u_img;
    /**
     * GetUserData fills fname through ucity and reads them back in its onPostExecute. All three
     * background tasks share `success`. `error` keeps the last validation message, and `newdate`
     * the last date picked in the dialog.
     */
    String success = "", error = "", fname, lname, uemail, udob, uadd, upin, ugend, ums, ucnum,ucity, newdate = "";
    SharedPreferences sharedPreferences;
    String u_id;
    /**
     * These codes are sent to the server and match the loaded profile's values: 1 means male or
     * married, 2 means female or not married, and 0 means no button has been checked yet.
     */
    int selsex = 0, selmer = 0;
    /**
     * Stays false until GetUserData finishes, so setting the loaded pincode text does not start a
     * pincode lookup.
     */
    boolean cp = false;
    /**
     * todate is today with its time of day dropped. newdate1 is the date of birth as parsed when
     * the user saves.
     */
    Date newdate1,todate;
    SimpleDateFormat sdf;
    private AlphaForeGroundColorSpan mAlphaForegroundColorSpan;
    ConnectionDetector ct;
    private SpannableString mSpannableString;
    /**
     * Name of the preferences file that holds the user id read below and the entries rewritten on
     * logout.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Local copy of the stored wishlist rows; its size is shown in the menu label.
     */
    ArrayList<Wishlist_model> WishList;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out-right transition plays as this screen closes.
        overridePendingTransition(R.anim.stable, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_prof_test);

        // Opens the shared cart database only if it is not already open, because GetAllWish and
        // logout both use it.
        if (!(Cart_Product_DB.bDatabase != null)) {
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }

        loading = (RelativeLayout) findViewById(R.id.loading);
        u_img= (ImageView) findViewById(R.id.u_img);
        loading_pin = (CircularProgressView) findViewById(R.id.loading_pn);

        toolbar = (Toolbar) findViewById(R.id.toolbar_one);
        View statusBarView = findViewById(R.id.status_view);
        int mStatusHeight = 0;
        // The resource id is 0 when the platform has no such dimension, and the spacer height then
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // Get status bar height.
            mStatusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // From Lollipop on, the spacer view is sized to the status bar and shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.getLayoutParams().height = mStatusHeight;
            statusBarView.setVisibility(View.VISIBLE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ct=new ConnectionDetector(getApplicationContext());
        WishList =new ArrayList<>();

        // The action bar background starts fully transparent, and the scroll listener raises its
        // alpha.
        final ColorDrawable actionBarBackground = new ColorDrawable(ContextCompat.getColor(this, R.color.ColorPrimary));
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        actionBarBackground.setAlpha(0);

        // Converts 175dp to pixels, rounding to nearest: at density 2.0 this is 350.5, which
        // becomes 350.
        final int headerHeight = (int)((getResources().getDisplayMetrics().density *175)+0.5f);

        MyNestedScrollView scrollView = (MyNestedScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangedListener(new MyNestedScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(NestedScrollView who, int l, int t, int oldl, int oldt) {

                // Past the header, the title alpha falls one step per pixel. With headerHeight
                // 350, scrollY 400 gives 255 - 400 + 350 = 205, and from 605 on the value drops
                // below 1, so setTitleAlpha clamps it to 1.
                if (who.getScrollY() >= headerHeight) {
                    int alpha = 255 - who.getScrollY() + headerHeight;
                    setTitleAlpha(alpha);
                } else if (who.getScrollY() < headerHeight) {
                    setTitleAlpha(255);
                }
                actionBarBackground.setAlpha(getAlphaforActionBar(who.getScrollY()));

            }

            // Also moves the header image down by 40% of the scroll to give a parallax effect. The
            // alpha grows linearly up to headerHeight: with 350, scrollY 175 gives (255 / 350) *
            // 175 = 127.
            private int getAlphaforActionBar(int scrollY) {
                int alpha = 0;
                ViewCompat.setTranslationY(u_img, scrollY * 0.4f);
                if (scrollY > headerHeight)
                    alpha = 255;
                else if (scrollY < 0)
                    alpha = 0;
                else {
                    alpha = (int) ((255.0 / headerHeight) * scrollY);
                }
                return alpha;
            }

            // Reapplies the span across the whole title and resets the action bar title, since
            // changing the span's alpha alone does not redraw it. The span and string it uses are
            // created just below this listener.
            private void setTitleAlpha(float alpha) {

                if(alpha < 1f) {
                    alpha = 1f;
                }

                mAlphaForegroundColorSpan.setAlpha(alpha);
                mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getSupportActionBar().setTitle(mSpannableString);
            }
        });
        mSpannableString = new SpannableString("User Profile");
        // White foreground color; its alpha is supplied later by setAlpha.
        mAlphaForegroundColorSpan = new AlphaForeGroundColorSpan(0xffffff);

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The id is null when nothing is stored, and it is concatenated as-is into every request
        // URL.
        u_id = sharedPreferences.getString("id", null);
        toolbar = (Toolbar) findViewById(R.id.toolbar_one);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(" ");

        etfName = (AppCompatEditText) findViewById(R.id.etfName);
        etLName = (AppCompatEditText) findViewById(R.id.etlName);
        etEmail = (AppCompatEditText) findViewById(R.id.etEmail);
        etDOB = (AppCompatEditText) findViewById(R.id.etDOB);
        etPhone = (AppCompatEditText) findViewById(R.id.etPhone);
        uetAddress = (AppCompatEditText) findViewById(R.id.uetAddress);
        uetPincode = (AppCompatEditText) findViewById(R.id.uetPincode);
        uetCity = (AppCompatEditText) findViewById(R.id.uetCity);

        radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
        radioMarried = (RadioGroup) findViewById(R.id.radioMarried);

        // These two buttons are read once here. The listeners below track later choices in selsex
        // and selmer instead.
        radioSexButton = (RadioButton) findViewById(radioSexGroup.getCheckedRadioButtonId());

        radioMButton= (RadioButton) findViewById(radioMarried.getCheckedRadioButtonId());

        radioSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {

                // RadioGroup.check in GetUserData also fires this listener, so a loaded gender
                // sets selsex without any user tap.
                if (checkedId == R.id.radioMale) {
                    selsex = 1;
                } else if (checkedId == R.id.radioFemale) {
                    selsex = 2;
                }
            }
        });

        radioMarried.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {

                if (checkedId == R.id.marriY) {
                    selmer = 1;
                } else if (checkedId == R.id.marriN) {
                    selmer = 2;
                }
            }
        });
        // Default lenient parsing accepts unpadded text such as "5/3/1990", which is the form the
        // date picker writes.
        sdf = new SimpleDateFormat("dd/MM/yyyy");

        // Formatting today and parsing it back drops the time of day, so todate is midnight. A
        // birth date picked as today then compares equal.
        String today = sdf.format(new Date());
        try {
            todate = sdf.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Seeds the date picker. GetUserData moves it to the stored date of birth.
        myCalendar = Calendar.getInstance();

        etDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(User_Profile_New.this, R.style.AppCompatAlertDialogStyle, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The month comes in 0-based and the day is not zero-padded: picking 5
                        // March 1990 gives monthOfYear 2 and the text "5/3/1990".
                        newdate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        etDOB.setText(newdate);
                    }

                }, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });
        uetPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the profile is loaded, every edit that leaves exactly six characters
                // triggers one lookup. Shorter or longer text triggers none.
                if (cp) {
                    if (uetPincode.getText().length() == 6) {
                        if (ct.isConnected_done()) {
                            new CheckPincode().execute();
                        } else
                            Toast.makeText(getApplicationContext(), "Not Connected", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // After 320 ms, this either loads the profile or swaps in the no-connection layout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ct.isConnected_done()) {
                    new GetUserData().execute();
                } else {
                    // The receiver is registered for connectivity changes, and the form is
                    // replaced. Retry restarts this screen by finishing it and starting its own
                    // intent again.
                    registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    setContentView(R.layout.no_connection_layout);
                    Button button = (Button) findViewById(R.id.retry);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            startActivity(getIntent());
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });
                }
            }

        }, 320);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(mConnReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyApplication.getInstance().trackScreenView("User Profile Screen");
        // Listens for a broadcast whose action is this class's full name; mConnReceiver handles
        // it.
        IntentFilter mIntentFilter = new IntentFilter("priretro.in.userlogin.User_Profile_New");
        registerReceiver(mConnReceiver, mIntentFilter);
        // Reloads the wishlist and then rebuilds the menu, so the wishlist count is current each
        // time the screen returns.
        GetAllWish();
        invalidateOptionsMenu();
        if (!(Cart_Product_DB.bDatabase != null)) {
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }

    }


    /**
     * Clears the list first so repeated resumes do not duplicate rows, then copies each stored
     * wishlist row field by field into a new model object.
     */
    private void GetAllWish() {
        WishList.clear();
        Wishlist_model[] products = Cart_Product_DB.getWishItems();
        for (int i = 0; i < products.length; i++) {
            Wishlist_model toPut = new Wishlist_model();
            toPut.setID(products[i].getID());
            toPut.setProductName(products[i].getProductName());
            toPut.setProductPrice(products[i].getProductPrice());
            toPut.setProductAvgRates(products[i].getProductAvgRates());
            toPut.setProductDiscount(products[i].getProductDiscount());
            toPut.setProductImage(products[i].getProductImage());
            toPut.setProductSellingPrice(products[i].getProductSellingPrice());
            toPut.setProductSlug(products[i].getProductSlug());
            toPut.setProductID(products[i].getProductID());
            WishList.add(toPut);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids 1 to 10 added here are matched in onOptionsItemSelected. The order values set
        // the display order, so My Reviews (150) appears before My Wish List (160).
        MenuItem doneMenuItem = menu.add(0, 1, 100, "  Save  ");
        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem doneMenuItem1 = menu.add(0, 2, 110, "Home");
        doneMenuItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem doneMenuItem2 = menu.add(0, 3, 120, "My Orders");
        doneMenuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem doneMenuItem3 = menu.add(0, 4, 130, "My Inquiries");
        doneMenuItem3.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // With three stored items, the label reads "My Wish List (3)".
        if (WishList.size() > 0) {
            MenuItem doneMenuItem5 = menu.add(0, 5, 160, "My Wish List (" + WishList.size() + ")");
            doneMenuItem5.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            MenuItem doneMenuItem5 = menu.add(0, 5, 160, "My Wish List");
            doneMenuItem5.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        MenuItem doneMenuItem6 = menu.add(0, 6, 150, "My Reviews");
        doneMenuItem6.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem doneMenuItem8 = menu.add(0, 8, 170, "My Wallet");
        doneMenuItem8.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem doneMenuItem9 = menu.add(0, 9, 180, "Change Password");
        doneMenuItem9.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem doneMenuItem10 = menu.add(0, 10, 190, "Logout");
        doneMenuItem10.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            onBackPressed();
        }

        if (id == 1) {
            try {
                // If parsing fails, newdate1 keeps its earlier value (null at first), and the date
                // check below is skipped.
                newdate1 = sdf.parse(etDOB.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The checks run in order, and only the first failure is shown, through buildError.
            if (etfName.getText().length() == 0) {
                error = "Please enter First Name";
                buildError(error);
            } else if (etLName.getText().length() == 0) {
                error = "Please enter Last Name";
                buildError(error);
            } else if (etPhone.getText().length() == 0) {
                error = "Please enter Contact No.";
                buildError(error);
            } else if (!isValidPhoneNumber(etPhone.getText().toString())) {
                error = "Please enter Valid Contact No.";
                buildError(error);
            } else if (newdate1!=null&&todate.compareTo(newdate1)<=0) {
                error = "Please select appropriate date.";
                buildError(error);
            } else if (uetAddress.getText().length() == 0) {
                error = "Please enter Address";
                buildError(error);
            } else if (uetPincode.getText().length() == 0) {
                error = "Please enter Valid Pincode";
                buildError(error);
            } else if (uetPincode.getText().length() < 6) {
                error = "Please enter Valid Pincode";
                buildError(error);
            } else if (uetCity.getText().length() == 0) {
                error = "Please enter City";
                buildError(error);
            } else {
                // Free-text values go through encodeParam. u_id and the numeric codes selsex and
                // selmer are inserted as they are.
                String geturl = "https://www.shop.example/api.php?apiname=edit_profile&USER_PK_ID=" + u_id + "&userfirstname=" + encodeParam(etfName.getText().toString()) + "&userlastname=" + encodeParam(etLName.getText().toString())+ "&user_city=" + encodeParam(uetCity.getText().toString())+ "&user_dob=" + encodeParam(etDOB.getText().toString()) + "&user_gender=" + selsex + "&user_pincode=" + encodeParam(uetPincode.getText().toString()) + "&user_contact_no=" + encodeParam(etPhone.getText().toString()) + "&user_address=" + encodeParam(uetAddress.getText().toString()) + "&user_married_status=" + selmer;
                // Any remaining spaces become %20 and line breaks are removed across the whole
                // URL. Encoded values already carry "+" in place of spaces.
                String url = geturl.replaceAll(" ", "%20").replace("\n", "").replace("\r", "");
                if(ct.isConnected_done())
                {
                    new UpdateUser().execute(url);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Not Connected",Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (id == 2) {
            Intent home = new Intent(this, HomeNew.class);
            startActivity(home);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (id == 3) {
            Intent p_orders = new Intent(this, WebView_All.class);
            p_orders.putExtra("feature_url", "https://www.shop.example/myorder_webpage.php?USER_PK_ID=" + u_id);
            p_orders.putExtra("title", "My Orders");
            startActivity(p_orders);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (id == 4) {
            Intent inquiries = new Intent(this, WebView_All.class);
            inquiries.putExtra("feature_url", "https://www.shop.example/myenquiries_webpage.php?USER_PK_ID=" + u_id);
            inquiries.putExtra("title", "My Inquiries");
            startActivity(inquiries);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // WishList.class is the imported wishlist screen, not this activity's field of the same
        // name. When this screen returns, onResume refreshes the count.
        if (id==5){
            Intent wl = new Intent(this, WishList.class);
            startActivityForResult(wl, 14);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        if (id == 6) {
            Intent reviews = new Intent(this, WebView_All.class);
            reviews.putExtra("feature_url", "https://www.shop.example/myreviews_webpage.php?USER_PK_ID=" + u_id);
            reviews.putExtra("title", "My Reviews");
            startActivity(reviews);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (id == 7) {
            Intent egift = new Intent(this, WebView_All.class);
            egift.putExtra("feature_url", "https://www.shop.example/egift_webpage.php?USER_PK_ID=" + u_id);
            egift.putExtra("title", "My E-GIFT");
            startActivity(egift);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (id == 8) {
            Intent wallet = new Intent(this, WebView_All.class);
            wallet.putExtra("feature_url", "https://www.shop.example/ewallet_webpage.php?USER_PK_ID=" + u_id);
            wallet.putExtra("title", "My Wallet");
            startActivity(wallet);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // Logout overwrites the stored email and password with fixed strings, removes the user id,
        // and empties the cart and wishlist tables before opening the home screen.
        if (id == 10) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("email", "user_email");
            editor.putString("password", "password");
            editor.remove("id");
            editor.apply();
            Cart_Product_DB.bDatabase.delete(Cart_Product_DB.P_CART_TABLE,null,null);
            Cart_Product_DB.bDatabase.delete(Cart_Product_DB.WISHLIST_TABLE,null,null);
            Intent home = new Intent(this, HomeNew.class);
            startActivity(home);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if(id == 9)
        {
            startActivity(new Intent(this,ChangePassword.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        // Each branch above falls through to here, including after handling Up.
        return super.onOptionsItemSelected(item);
    }

    // Drops line breaks and URL-encodes a user-entered query parameter value.
    private static String encodeParam(String value) {
        // Removes CR and LF, then URL-encodes the text as UTF-8: "12 Main St" becomes
        // "12+Main+St". The fallback returns the cleaned text without encoding.
        String cleaned = value.replace("\n", "").replace("\r", "");
        try {
            return URLEncoder.encode(cleaned, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return cleaned;
        }
    }

    /**
     * "9876543210" passes, while "+919876543210" fails on length before the pattern is tried.
     */
    public static boolean isValidPhoneNumber(CharSequence target) {
        if (target.length() != 10) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

    Calendar myCalendar;

    /**
     * Checks a six-digit pincode with the server and clears the field when the server does not
     * answer with success "true".
     */
    private class CheckPincode extends AsyncTask<String, String, String> {
        JSONObject jsonObj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_pin.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "https://www.shop.example/api.php?apiname=delivery_pin&pincode=" + uetPincode.getText().toString();
            // SyncHttpClient runs the request and its callback on this background thread before
            // post returns, so `success` is set before onPostExecute reads it.
            SyncHttpClient syncHttpClient = new SyncHttpClient();

            syncHttpClient.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    if (res != null) {
                        try {
                            jsonObj = new JSONObject(res);

                            success = jsonObj.getString("success");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    // Marks a failed request so onPostExecute can keep the pincode and ask for a
                    // retry.
                    success = "failed";
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // A check that could not be made keeps the pincode.
            if (success.equals("failed")) {
                Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            } else if (!(success.equals("true"))) {
                uetPincode.setText("");
                Toast.makeText(getApplicationContext(), "Enter Valid Pincode", Toast.LENGTH_SHORT).show();
            }
            loading_pin.setVisibility(View.GONE);
        }

    }

    /**
     * Posts the URL built on save. Only the server's exact confirmation text produces visible
     * feedback; any other response just hides the spinner.
     */
    private class UpdateUser extends AsyncTask<String, String, String> {
        JSONObject jsonObj;

        public UpdateUser() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The URL is fully built and encoded by onOptionsItemSelected before it is passed in.
            String url = arg0[0];
            Log.e("url: >>", url);
            SyncHttpClient syncHttpClient = new SyncHttpClient();

            syncHttpClient.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    Log.e("Response: ", "> " + res);
                    if (res != null) {
                        try {
                            jsonObj = new JSONObject(res);

                            success = jsonObj.getString("success");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {}
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The server's success field is compared with the exact confirmation text, and that
            // same text is shown in the snackbar. Its OK action leaves the screen.
            if (success.equals("Your profile has been updated successfully!")) {
                Snackbar snackbar=Snackbar.make(findViewById(R.id.u_pf), success, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();
                            }
                        });
                snackbar.setActionTextColor(Color.RED);

                snackbar.show();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a modal dialog titled Error with the given message and an OK button that only
     * dismisses it.
     */
    public void buildError(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(error);
        alertDialog.show();
    }

    /**
     * Loads the profile for u_id into the fields. When it finishes, it enables the pincode lookup.
     */
    private class GetUserData extends AsyncTask<String, String, String> {
        JSONObject jsonObj;
        JSONArray category = null;

        public GetUserData() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            String url = "https://www.shop.example/api.php?apiname=get_profile_new&USER_PK_ID=" + u_id;
            Log.e("url: >>", url);
            SyncHttpClient syncHttpClient = new SyncHttpClient();

            syncHttpClient.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    Log.e("Response: ", "> " + res);
                    // Every "null" literal becomes an empty string, so getString returns ""
                    // instead of the text "null" for missing values. The replacement is textual
                    // and applies wherever those four letters appear.
                    String new_res=res == null ? null : res.replace("null","\"\"");
                    Log.e("Response123: ", "> " + new_res);
                    if (new_res != null) {
                        try {
                            jsonObj = new JSONObject(new_res);
                            category = jsonObj.getJSONArray("edit_profile");
                            // If the array holds several entries, the values from the last one
                            // win.
                            for (int i = 0; i < category.length(); i++) {
                                JSONObject c = category.getJSONObject(i);
                                fname = c.getString("firstname");
                                lname = c.getString("lastname");
                                uemail = c.getString("user_email");
                                udob = c.getString("user_dob");
                                uadd = c.getString("user_address");
                                upin = c.getString("user_pincode");
                                ugend = c.getString("user_gender");
                                ums = c.getString("user_married_status");
                                ucnum = c.getString("user_contact_no");
                                ucity = c.getString("user_city");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // These run even when the request failed. Setting the pincode here does not start a
            // lookup, because cp is still false.
            etfName.setText(fname);
            etLName.setText(lname);
            etEmail.setText(uemail);
            etPhone.setText(ucnum);
            etDOB.setText(udob);
            uetAddress.setText(uadd);
            uetPincode.setText(upin);
            uetCity.setText(ucity);

            // The server's codes match selsex and selmer, and check() fires the listeners, so
            // those fields hold the loaded values before any save.
            if ("1".equals(ugend)) {
                radioSexGroup.check(R.id.radioMale);
            } else if ("2".equals(ugend)) {
                radioSexGroup.check(R.id.radioFemale);
            }

            if ("1".equals(ums)) {
                radioMarried.check(R.id.marriY);
            } else if ("2".equals(ums)) {
                radioMarried.check(R.id.marriN);
            }

            // Expects day/month/year: "05/03/1990" gives day 5, month index 2 after subtracting
            // one for Calendar's 0-based months, and year 1990. The date picker then opens on that
            // date.
            if (udob != null && !udob.isEmpty()) {
                String[] dmy = udob.split("/");
                int day = Integer.valueOf(dmy[0]);
                int month = Integer.valueOf(dmy[1]);
                int year = Integer.valueOf(dmy[2]);
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month-1);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
            }
            loading.setVisibility(View.GONE);
            // Set last so that only edits after loading trigger the pincode lookup.
            cp = true;
        }

    }

    /**
     * On any broadcast it receives, this relaunches the screen if ct.isConnected_done() is true,
     * and otherwise shows a toast.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (ct.isConnected_done()) {
                finish();
                startActivity(getIntent());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else {
                Toast.makeText(getApplicationContext(), "Not Connected", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
