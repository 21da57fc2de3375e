/*
 * Plays a YouTube video by loading the embed page for the id in the "id" extra into a WebView,
 * with autoplay asked for, and pauses and resumes the WebView along with the activity.
 */
package priretro.in;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the YouTube video whose id comes in the "id" extra, in a WebView with YouTube's embed page.
 */
public class YoutubePlayerActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_player);
        webView = findViewById(R.id.youtube_view);
        // The embed player runs on JavaScript, so the video cannot play without it.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages the player opens inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("id") + "?autoplay=1");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView here stops its media once the activity leaves the foreground.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
