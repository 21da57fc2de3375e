/*
 * Splash screen that prepares local state and then picks the next screen. After the phone-state
 * permission check, doWork stores a device id, opens the cart database and fetches the main
 * category list into DataPreference. It also schedules the logo, a fade-in image and, at three
 * seconds, DoRetry. DoRetry sends users with no saved email and no password to registration, and
 * users without a stored id straight to HomeNew. Otherwise it reloads the wishlist table, from the
 * server or, offline, from the last cached response, before opening HomeNew. The retry button and
 * a connectivity receiver rerun DoRetry from the no-connection view.
 */
package priretro.in;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.ConnectionDetector;
import priretro.in.model.DataPreference;
import priretro.in.model.Utility;
import priretro.in.userlogin.RegistrationPage;

import in.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.hanks.library.bang.SmallBangView;

public class SplashScreen extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    CircularProgressView loading_splash;
    RelativeLayout no_con;
    Button retry;
    String name, pass;
    RelativeLayout splash;
    ImageView logo;
    SmallBangView sb;
    /**
     * Preference files: MyPREFERENCES holds imei, email, password and id, and SAVE_WISH caches the
     * last wishlist response under "wish".
     */
    SharedPreferences users, sharepPreferences, saveWish, saveHome;
    DataPreference dataPreference;
    ConnectionDetector ct;
    public static String versionCode;
    ImageView comImage;
    String u_id;
    /**
     * Set by the first back press made while offline, and cleared by a task posted two seconds
     * later. A second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String SAVE_WISH = "save_wish";
    public static final String SAVE_HOME = "save_home";

    SharedPreferences.Editor edit;

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can inflate
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ct = new ConnectionDetector(this);
        setContentView(R.layout.splash);
        // All further setup waits on the permission check. When the check returns false, doWork
        // runs instead from onRequestPermissionsResult for the matching request code.
        dodoWork();

    }

    private void dodoWork() {
        if (Utility.checkPermissionRead_PhoneState(this)) {
            doWork();
        }
    }

    private void doWork() {
        // Lifts StrictMode thread checks for this thread before the rest of setup runs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Background fetch of the main category JSON. Its only effect is a write to
        // DataPreference, and nothing here waits for it.
        new getData().execute();
        sharepPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        dataPreference = new DataPreference(this);

        users = getSharedPreferences("users", MODE_PRIVATE);
        // The "imei" key is written only while it is empty. With the permission it gets the
        // ANDROID_ID from Settings.Secure, and without it an empty string. A stored non-empty
        // value is never replaced.
        if (ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (sharepPreferences.getString("imei", "").equals("")) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                SharedPreferences.Editor editor = sharepPreferences.edit();
                String imei = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                editor.putString("imei", imei);
                editor.apply();
            }
        } else {
            if (sharepPreferences.getString("imei", "").equals("")) {
                SharedPreferences.Editor editor = sharepPreferences.edit();
                editor.putString("imei", "");
                editor.apply();
            }

        }
        // The database handle lives in a static field of Cart_Product_DB. It must be opened and
        // its tables created before GetWishProducts or onPostExe touch it.
        Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        Cart_Product_DB.CreateAllTable();

        sb = findViewById(R.id.splash_bang);
        logo = findViewById(R.id.ivLogo1);
        splash = findViewById(R.id.splash_s);
        no_con = findViewById(R.id.no_con);
        comImage = findViewById(R.id.com);
        loading_splash = findViewById(R.id.loading_splash);
        like(logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                like(view);
            }
        });
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                no_con.setVisibility(View.INVISIBLE);
                DoRetry();
            }
        });
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                // At 100 ms the logo is shown and clicked, which calls like and sets the logo
                // drawable.
                logo.setVisibility(View.VISIBLE);
                logo.performClick();
            }
        }, 100);
        saveWish = getSharedPreferences(SAVE_WISH, MODE_PRIVATE);
        saveHome = getSharedPreferences(SAVE_HOME, MODE_PRIVATE);
        edit = saveHome.edit();
        // Saved login fields. A null email steers DoRetry toward registration.
        name = sharepPreferences.getString("email", null);
        pass = sharepPreferences.getString("password", null);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                comImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(500).playOn(comImage);
            }
        }, 2100);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                // DoRetry first runs at three seconds, after the logo (100 ms) and the fade-in
                // image (2100 ms).
                DoRetry();
            }
        }, 3000);
    }

    /**
     * Route choice for a user with an email: an empty id opens HomeNew at once, and with a
     * connection the wishlist is downloaded. Offline, a cached "wish" response is replayed through
     * doInBack and onPostExe. With no cache, the no-connection view is shown and the receiver
     * listens for connectivity changes. With no email and no password, registration opens.
     */
    public void DoRetry() {
        if (name != null) {
            u_id = sharepPreferences.getString("id", "");
            if ("".equals(u_id)) {
                Intent app = new Intent(SplashScreen.this, HomeNew.class);
                startActivity(app);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                finish();
            } else if (ct.executenetConnection()) {

                new GetWishProducts().execute();

            } else {
                if (!(saveWish.getString("wish", "").equals(""))) {
                    onPostExe(doInBack(saveWish.getString("wish", "")));

                } else {
                    registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    no_con.setVisibility(View.VISIBLE);

                }
            }
        } else if (pass == null) {
            startActivityForResult(new Intent(this, RegistrationPage.class), 0);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }
    }

    /**
     * Reruns DoRetry only once a connection is present, hiding the no-connection view first. It is
     * registered for connectivity changes in DoRetry and for a custom action in onResume.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ct.executenetConnection()) {
                no_con.setVisibility(View.INVISIBLE);
                DoRetry();
            }
        }
    };

    /**
     * Parsed wishlist rows, one map per product keyed by the TAG_ constants. doInBack creates a
     * new list on each non-null parse, and onPostExe reads it.
     */
    ArrayList<HashMap<String, String>> Product_List;
    private static final String TAG_PRODUCT_ID = "product_id";
    private static final String TAG_PRODUCT_NAME = "product_name";
    private static final String TAG_PRODUCT_PRICE = "product_price";
    private static final String TAG_PRODUCT_SELLING_PRICE = "product_selling_price";
    private static final String TAG_PRODUCT_DISCOUNT = "product_discount";
    private static final String TAG_PRODUCT_URL = "product_url";
    private static final String TAG_PRODUCT_IMAGE = "product_image";
    private static final String TAG_PRODUCT_AVG_RATE = "product_avg_rate";
    private static final String TAG_PRODUCT_SLUG = "product_slug";


    /**
     * Downloads the user's wishlist. onPreExecute empties the local wishlist table and shows the
     * spinner. SyncHttpClient finishes the request before post returns, so jsonStr and the
     * SAVE_WISH cache are already set when doInBack parses. On failure jsonStr stays null and the
     * result is "null".
     */
    public class GetWishProducts extends AsyncTask<String, String, String> {
        String jsonStr;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Cart_Product_DB.bDatabase.delete(Cart_Product_DB.WISHLIST_TABLE, null, null);
            loading_splash.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            SyncHttpClient client = new SyncHttpClient();
            String URL = "https://www.shopapp.example/api.php?apiname=all_whishlist&USER_PK_ID=";
            // The user's stored id is the only query value appended.
            URL += u_id;
            client.post(URL,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.e("Response: ", "> " + responseString);
                            jsonStr = responseString;
                            SharedPreferences.Editor edit1 = saveWish.edit();
                            edit1.putString("wish", responseString);
                            edit1.apply();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        }
                    });
            return doInBack(jsonStr);
        }

        @Override
        protected void onPostExecute(String arg) {
            super.onPostExecute(arg);
            Log.e("arg", arg);
            onPostExe(arg);
        }
    }

    /**
     * Parses {"all_whishlist":[...]} into Product_List, copying nine string fields per entry, so
     * two array objects give two maps. A missing field or malformed JSON throws JSONException,
     * which is printed, and the input is still returned. A null input yields the literal "null",
     * which onPostExe treats as failure.
     */
    private String doInBack(String jsonStr) {
        if (jsonStr != null) {
            try {
                Product_List = new ArrayList<>();
                JSONObject json = new JSONObject(jsonStr);
                JSONArray sliders = json.getJSONArray("all_whishlist");
                for (int i = 0; i < sliders.length(); i++) {

                    HashMap<String, String> product_list = new HashMap<>();
                    JSONObject slider_sub = sliders.getJSONObject(i);
                    String W_p_id = slider_sub.getString(TAG_PRODUCT_ID);
                    product_list.put(TAG_PRODUCT_ID, W_p_id);
                    product_list.put(TAG_PRODUCT_NAME, slider_sub.getString(TAG_PRODUCT_NAME));
                    product_list.put(TAG_PRODUCT_PRICE, slider_sub.getString(TAG_PRODUCT_PRICE));
                    product_list.put(TAG_PRODUCT_SELLING_PRICE, slider_sub.getString(TAG_PRODUCT_SELLING_PRICE));
                    product_list.put(TAG_PRODUCT_DISCOUNT, slider_sub.getString(TAG_PRODUCT_DISCOUNT));
                    product_list.put(TAG_PRODUCT_URL, slider_sub.getString(TAG_PRODUCT_URL));
                    product_list.put(TAG_PRODUCT_IMAGE, slider_sub.getString(TAG_PRODUCT_IMAGE));
                    product_list.put(TAG_PRODUCT_AVG_RATE, slider_sub.getString(TAG_PRODUCT_AVG_RATE));
                    product_list.put(TAG_PRODUCT_SLUG, slider_sub.getString(TAG_PRODUCT_SLUG));
                    Product_List.add(product_list);


                }
                return jsonStr;
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            return "null";
        }
        return jsonStr;

    }

    /**
     * Any result other than the string "null" counts as success. Each parsed row is inserted into
     * the wishlist table, then HomeNew opens and the splash finishes. The "null" result shows the
     * no-connection view with its retry button.
     */
    private void onPostExe(String arg) {
        if (!"null".equals(arg)) {
            // A single model is refilled on each pass, so every insertWishList call sees the
            // current row's values.
            Wishlist_model wish = new Wishlist_model();
            for (int i = 0; i < Product_List.size(); i++) {
                wish.setProductName(Product_List.get(i).get(TAG_PRODUCT_NAME));
                wish.setProductSellingPrice(Product_List.get(i).get(TAG_PRODUCT_PRICE));
                wish.setProductPrice(Product_List.get(i).get(TAG_PRODUCT_SELLING_PRICE));
                wish.setProductDiscount(Product_List.get(i).get(TAG_PRODUCT_DISCOUNT));
                wish.setProductAvgRates(Product_List.get(i).get(TAG_PRODUCT_AVG_RATE));
                wish.setProductImage(Product_List.get(i).get(TAG_PRODUCT_IMAGE));
                wish.setProductSlug(Product_List.get(i).get(TAG_PRODUCT_SLUG));
                wish.setProductID(Product_List.get(i).get(TAG_PRODUCT_ID));
                Cart_Product_DB.insertWishList(wish);
            }
            loading_splash.setVisibility(View.GONE);
            Intent app = new Intent(SplashScreen.this, HomeNew.class);
            startActivity(app);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            finish();
        } else {
            no_con.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the main category list and stores the raw response under "main_category". onFailure
     * does nothing, so the stored value stays as it was.
     */
    public class getData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            SyncHttpClient client = new SyncHttpClient();
            String URL = CommonUtilities.API + "apiname=main_category";
            client.get(URL,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            dataPreference.saveData("main_category", responseString);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        }
                    });


            return null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration made in onResume.
        unregisterReceiver(mConnReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for a custom action string. Until DoRetry also registers for connectivity
        // changes, the receiver reacts only to broadcasts sent with that action.
        IntentFilter iff = new IntentFilter("priretro.in.SplashScreen");
        registerReceiver(mConnReceiver, iff);

    }

    public void like(View view) {
        // Ignores its argument and only sets the logo drawable.
        logo.setImageResource(R.drawable.priretro_logo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // doWork runs for this request code whatever grantResults contain. The imei branch in
            // doWork checks the actual permission state itself.
            case Utility.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                doWork();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The double-press exit applies only offline. With a connection, the press does nothing
        // and the activity stays.
        if (!ct.executenetConnection()) {
            if (doubleBackToExitPressedOnce) {

                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
