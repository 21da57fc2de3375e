/*
 * Hosts one web page in a WebView with a loading spinner. onCreate reads the "feature_url" and
 * "title" extras, sets the action-bar title and loads the URL. Its WebViewClient shows the icon
 * and the spinner when each page starts and hides them when it finishes. Back and the Up arrow
 * share onBackPressed, and onResume reports the screen through MyApplication.
 */
package priretro.in.model;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import priretro.in.R;
import priretro.in.analytics.MyApplication;

import in.CircularProgressView;

/**
 * Shows one page of the shop's site ("feature_url") under the action-bar title "title": product
 * features and reviews, store pages, offers and the user's orders, enquiries, reviews, e-gift and
 * wallet. Links open inside it; Back steps back through its pages.
 */
public class WebView_All extends AppCompatActivity {

    WebView webView;
    CircularProgressView loading;
    ImageView lala_icon;
    String feature_url = "", title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        feature_url = getIntent().getStringExtra("feature_url");
        title = getIntent().getStringExtra("title");
        Log.e("feature_url", "" + feature_url);

        // The activity's theme must supply an action bar, as this screen sets no toolbar of its
        // own.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        webView = (WebView) findViewById(R.id.webView_blog);
        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        loading = (CircularProgressView) findViewById(R.id.loading);

        // Shown before the first load so the blank view is covered until the page callbacks take
        // over.
        lala_icon.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);

        // Setting a WebViewClient keeps link taps inside this WebView rather than handing them to
        // a browser, which gives onBackPressed a history to step through.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                lala_icon.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                lala_icon.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Gives pages a chrome client, which the WebView needs in order to show JavaScript
        // dialogs.
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(feature_url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Web Pages Screen");
    }
}
