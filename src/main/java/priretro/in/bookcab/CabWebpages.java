/*
 * Shows a multi-page cab booking flow inside a WebView, starting from the URL passed in the
 * "pay_url" intent extra. Every link the page follows goes through handleUri, which loads it in
 * the same view and watches for two exact addresses. Reaching the payment page sets ispay, so back
 * presses then ask for confirmation. Reaching the booking page shows a success toast, opens
 * BookCab and closes this screen. The page callbacks show and hide the loader for each page, and
 * the menu opens the enquiry screen after a blur or calls customer care once the phone permission
 * is held.
 */
package priretro.in.bookcab;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bluractivity.BlurBehind;
import com.bluractivity.OnBlurCompleteListener;

import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.CommonUtils;
import priretro.in.model.Utility;

import in.CircularProgressView;

public class CabWebpages extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    WebView webView;
    String pay_url = "";
    CircularProgressView loading;
    ImageView lala_icon;
    public static final String MyPREFERENCES = "MyPrefs";
    protected SharedPreferences sharedPreferences;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it with the stored "id"
     * preference; it stays null when no id has been saved.
     */
    public static String u_id;

    /**
     * Set to true the first time navigation reaches the payment page and never cleared here; from
     * then on onBackPressed asks before leaving instead of stepping back through the WebView
     * history.
     */
    boolean ispay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        // The cart database handle is a static field shared with Cart_Product_DB, so it is opened
        // here only when no other screen has already opened it.
        if (Cart_Product_DB.bDatabase == null) {
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", Context.MODE_PRIVATE, null);
        }

        Intent bi = getIntent();
        Bundle b = bi.getExtras();
        // The caller must put a "pay_url" string into the intent; it is logged and then becomes
        // the first page that startWebView loads.
        pay_url = b.getString("pay_url");
        Log.e("pay_url", pay_url);

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        u_id = sharedPreferences.getString("id", null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pickup Details");

        webView = (WebView) findViewById(R.id.webView_blog);
        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        loading = (CircularProgressView) findViewById(R.id.loading);

        // The icon and spinner stay visible until onPageFinished hides them for the first page.
        lala_icon.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);

        startWebView(pay_url);
    }

    @Override
    public void onBackPressed() {
        // Once the payment page has been reached, Yes closes the screen with a slide animation and
        // No leaves everything as it was; the WebView history is not used in this branch.
        if (ispay) {
            new AlertDialog.Builder(CabWebpages.this)
                    .setMessage("Do you want to cancel this transaction..?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            CabWebpages.this.finish();
                            CabWebpages.this.overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
        } else {
            // Before payment, back walks the WebView's own history, and the activity finishes only
            // when no earlier page is left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
        }
    }

    /**
     * Keeps every navigation inside this WebView, enables JavaScript, drops cached resources so
     * pages are fetched again, then loads url.
     */
    private void startWebView(String url) {

        webView.setWebViewClient(new WebViewClient() {

            //If you will not use this method url links are open in new browser not in
            //webview
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads hand the address to handleUri and return true, which stops the
                // WebView from loading it on its own; handleUri loads it with loadUrl instead. The
                // string overload serves older Android releases, and the request overload is used
                // from API 24.
                handleUri(view, url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                handleUri(view, request.getUrl().toString());
                return true;
            }

            // Starts the load first, then compares the address with equals, so only an exact match
            // counts: a query string or trailing slash triggers neither branch. Its return value
            // is not read by the callers above.
            private boolean handleUri(WebView view, String data) {
                Log.e("Loading URL", data);
                loading.setVisibility(View.VISIBLE);
                view.loadUrl(data);

                if (data.equals("https://www.cabshop.example/car-payment-webpage.php")) {
                    ispay = true;
                }

                // By this point the page load has already started, but the activity then opens
                // BookCab and finishes, so the booking screen replaces this one.
                if (data.equals("https://www.cabshop.example/book-a-car.php")) {
                    Toast.makeText(getApplicationContext(), "Your car has been booked successfully.\nHapppy Journey!", Toast.LENGTH_LONG).show();
                    Intent orderIntent = new Intent(CabWebpages.this, BookCab.class);
                    startActivity(orderIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
                return true;
            }

            // Runs for every page, redirects included, so the loader reappears on each load. The
            // title changes to "Payment Details" on the payment page and is not changed back
            // afterwards.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("Loading URL", url);
                lala_icon.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                if (url.equals("https://www.cabshop.example/car-payment-webpage.php")) {
                    getSupportActionBar().setTitle("Payment Details");
                }
            }

            //Hide loader once the page has loaded
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the icon and spinner only while the spinner is showing, so repeated finish
                // callbacks change nothing; any exception from the views is printed and ignored.
                try {
                    if (loading.getVisibility() == View.VISIBLE) {
                        lala_icon.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                    }

                    Log.e("Finished loading URL: ", url);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });


        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // Clear the WebView resource cache
        webView.clearCache(true);
        // Load the initial URL
        webView.loadUrl(url);
    }

    /**
     * Builds a dialog that is not cancelable, so only OK closes it. Its text is msg followed by
     * message, so with the empty msg passed from onRequestPermissionsResult only message is shown.
     */
    private void buildError(String message, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CabWebpages.this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg + message);
        alertDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it follows the same payment
        // confirmation and history rules as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        if (item.getItemId() == R.id.action_enquiry) {

            // The enquiry screen is started only from onBlurComplete, after BlurBehind has
            // finished its work for this activity.
            BlurBehind.getInstance().execute(CabWebpages.this, new OnBlurCompleteListener() {
                @Override
                public void onBlurComplete() {
                    Intent inquiry = new Intent(CabWebpages.this, CabInqury.class);
                    startActivity(inquiry);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
        }

        if (item.getItemId() == R.id.action_call) {
            // The call is placed only when Utility reports the CALL_PHONE permission as available;
            // otherwise nothing happens here, and the result of any request arrives in
            // onRequestPermissionsResult.
            if (Utility.checkPermissionCALL_PHONE(CabWebpages.this)) {
                CommonUtils.CallCustomerCare(CabWebpages.this);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // Reads the permission state again with checkSelfPermission instead of reading
                // grantResults. If it is still denied, a dialog shows the customer care number;
                // otherwise the call goes ahead.
                if (ContextCompat.checkSelfPermission(CabWebpages.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    buildError("Call Permissin is denied. You can call our Customer Care manually. Our Customer Care Number is\n\n+91 00000 00000", "Permission Denied!!", "");
                } else {
                    CommonUtils.CallCustomerCare(CabWebpages.this);
                }
                break;
            }
            default:
                // Any other request code is left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counted on every resume, so returning from the enquiry screen records another view.
        MyApplication.getInstance().trackScreenView("Cab Webpages Screen");
    }
}
