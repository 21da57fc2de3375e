/*
 * Shows a payment flow in a WebView that starts at the pay_url extra and keeps every link inside
 * the view. The WebViewClient set in startWebView shows a spinner and an icon while pages load,
 * and sets ispay once the payment-options page is requested. On reaching the thanks page it
 * empties the cart table, opens HomeNew and finishes. ispay switches back-button handling from
 * browser history to a cancel confirmation.
 */
package priretro.in.search_productresult;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;

import in.CircularProgressView;

public class Payment_Webpage extends AppCompatActivity {

    WebView webView;

    CircularProgressView loading;
    ImageView lala_icon;

    /**
     * Both come from the launching intent's extras, which onCreate requires to be present.
     */
    String pay_url="",title="";

    public static final String MyPREFERENCES = "MyPrefs" ;
    protected SharedPreferences sharedPreferences;

    /**
     * Read from the same preferences file under the key "id"; null when nothing is stored.
     */
    public static String u_id;

    /**
     * Set true on the first request for the payment-options page and never cleared, so every later
     * back press asks before leaving.
     */
    boolean ispay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        // The cart database must be open here because onPageFinished deletes from its table after
        // a successful order.
        if (Cart_Product_DB.bDatabase == null) {
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", Context.MODE_PRIVATE, null);
        }

        pay_url = getIntent().getExtras().getString("pay_url");
        title = getIntent().getExtras().getString("title");

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        u_id = sharedPreferences.getString("id", null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        webView = (WebView) findViewById(R.id.webView_blog);
        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        loading = (CircularProgressView) findViewById(R.id.loading);

        lala_icon.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);

        startWebView(pay_url);
    }

    @Override
    public void onBackPressed() {
        // The payment check comes before page history, so once payment has started the user cannot
        // step back through pages, only confirm leaving.
        if(ispay){
            new AlertDialog.Builder(Payment_Webpage.this)
                    .setMessage("Do you want to cancel this transaction..?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {}
                    })
                    .show();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void startWebView(String url) {

        webView.setWebViewClient(new WebViewClient() {

            // Loading the URL in this view and returning true keeps navigation inside the app.
            // Devices below Android N call this String overload.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("Loading URL", url);

                loading.setVisibility(View.VISIBLE);

                view.loadUrl(url);

                // This is an exact string match, so the same page with a query string or another
                // scheme does not set ispay.
                if(url.equals("https://www.shop.example/payment-option-webpages.php")){
                    ispay = true;
                }

                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest req) {

                String url = req.getUrl().toString();

                loading.setVisibility(View.VISIBLE);

                view.loadUrl(url);

                if(url.equals("https://www.shop.example/payment-option-webpages.php")){
                    ispay = true;
                }

                return true;
            }


            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.e("Loading URL", url);

                lala_icon.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                try {

                    // Each finished page hides the spinner and icon that onPageStarted or a link
                    // click made visible.
                    if (loading.getVisibility() == View.VISIBLE) {
                        lala_icon.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                    }

                    Log.e("Finished loading URL: ", url);

                    if(url.equals("https://www.shop.example/thanks.php")){

                        Toast.makeText(getApplicationContext(),"Your order has been placed successfully.\nWe hope you had a great shopping experience, Thank You!",Toast.LENGTH_LONG).show();
                        // A null where clause and null arguments delete every row, emptying the
                        // cart once the order is confirmed.
                        Cart_Product_DB.bDatabase.delete(Cart_Product_DB.P_CART_TABLE, null, null);
                        Intent in = new Intent(Payment_Webpage.this, HomeNew.class);
                        in.putExtra("goHome", "yes");
                        in.putExtra("title", "My Orders");
                        startActivity(in);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        // The activity finishes after starting HomeNew, so the payment page leaves
                        // the back stack.
                        finish();
                    }

                } catch (Exception e) {
                    // Any exception here, including one from the cart delete, is only printed, and
                    // the page stays open.
                    e.printStackTrace();
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        // Passing true also clears cached disk files, so each visit fetches its pages again.
        webView.clearCache(true);

        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view each time the activity returns to the foreground.
        MyApplication.getInstance().trackScreenView("Payment Pages Screen");
    }
}
