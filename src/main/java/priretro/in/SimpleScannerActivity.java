/*
 * Scans codes with the camera through a ZXing scanner view and routes each decoded text. Links to
 * the shop's own host open a product list or a banner screen, chosen from the URL path. Other
 * links open in a Custom Tab, and text without "http" shows a toast. onCreate binds the Custom
 * Tabs service, builds the tab intent, sizes the status-bar spacer and adds the scanner view.
 * onResume and onPause start and stop the camera, and handleResult re-arms the scanner two seconds
 * after each scan.
 */
package priretro.in;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import priretro.in.analytics.MyApplication;
import priretro.in.model.CommonUtils;
import priretro.in.search_productresult.Banner_Tester;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
	private ZXingScannerView mScannerView;
	/**
	 * Custom Tabs state. The service connection fills in the client and the session once binding
	 * completes. The intent is built once in onCreate and reused for every link that is not the
	 * shop's.
	 */
	CustomTabsIntent mCustomTabsIntent;
	CustomTabsServiceConnection mCustomTabsServiceConnection;
	CustomTabsClient mCustomTabsClient;
	CustomTabsSession mCustomTabsSession;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.barcode_scanner);
		mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
			@Override
			public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
				mCustomTabsClient = customTabsClient;
				mCustomTabsClient.warmup(0L);
				mCustomTabsSession = mCustomTabsClient.newSession(null);
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				mCustomTabsClient = null;
			}
		};
		// Binds to the browser package named here. The connection callbacks above run later, after
		// this call returns.
		CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", mCustomTabsServiceConnection);


		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(mCustomTabsSession).setShowTitle(true);
		builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
		builder.setStartAnimations(this, R.anim.fadein, R.anim.fadeout);
		builder.setExitAnimations(this, R.anim.fadein, R.anim.fadeout);
		mCustomTabsIntent = builder.build();

		Toolbar toolbar = findViewById(R.id.toolbar);
		// The status-bar height comes from the platform dimen resource, looked up by name. If the
		// lookup returns 0, the spacer height stays 0.
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		View status = (View) findViewById(R.id.status_view);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// From Lollipop on, the spacer gets that height and is shown. Older versions keep it
		// INVISIBLE, which still occupies layout space.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			status.getLayoutParams().height = statusBarHeight;
			status.setVisibility(View.VISIBLE);
		} else
			status.setVisibility(View.INVISIBLE);
		ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
		mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
		contentFrame.addView(mScannerView);               // Add the scanner view to the content frame
		final ImageView flash = (ImageView) findViewById(R.id.flash);
		FrameLayout flash_on_off = (FrameLayout) findViewById(R.id.flash_on_off);
		flash_on_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the torch from the view's current flash state. The icon shown is the
				// action the next tap takes, so with the flash off the "on" icon appears.
				if (mScannerView.getFlash()) {
					flash.setImageResource(R.drawable.ic_action_flash_on);
					mScannerView.setFlash(false);
				} else {
					flash.setImageResource(R.drawable.ic_action_flash_off);
					mScannerView.setFlash(true);
				}


			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().trackScreenView("QR code Scanner Screen");
		// The handler is set again on every resume, before the camera starts, so decodes reach
		// handleResult.
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();          // Start camera on resume
	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();           // Stop camera on pause
	}

	@Override
	public void handleResult(Result rawResult) {
		Log.v("ShopApp", rawResult.getText()); // Prints scan results
		Log.v("ShopApp", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
		String str = rawResult.getText();
		// Only text containing "http" is treated as a link. An empty scan or plain text shows the
		// toast and still reaches the delayed resume below.
		if (str.isEmpty() || !str.contains("http")) {
			Toast.makeText(getApplicationContext(), "Invalid QR code", Toast.LENGTH_SHORT).show();
		} else {
			if (str.contains("shopapp.example")) {
				// The last path segment is the slug; the segment before it tells whether it is a category.
				// A trailing '/' is dropped first.
				if (str.endsWith("/")) str = str.substring(0, str.length() - 1);
				// Example: ".../category/shoes/" is trimmed to ".../category/shoes". slug_last
				// points just past the last '/' and url becomes ".../category". index points past
				// that string's last '/', so type is "category" and the slug is "shoes". Any other
				// type opens Banner_Tester with the slug.
				int slug_last = str.lastIndexOf("/") + 1;
				String url = str.substring(0, slug_last - 1);
				int index = url.lastIndexOf("/") + 1;
				String type = url.substring(index, slug_last - 1);
				if ("category".equals(type)) {
					Intent intent = new Intent(SimpleScannerActivity.this, Product_List_View_All.class);
					intent.putExtra("position", 0);
					intent.putExtra("title", str.substring(slug_last, str.length()));
					intent.putExtra("slug", str.substring(slug_last, str.length()));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
				} else {
					Intent intent = new Intent(SimpleScannerActivity.this, Banner_Tester.class);
					intent.putExtra("slug", str.substring(slug_last, str.length()));
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadein);
				}
			} else {
				// The shared tab intent is pinned to the browser package only when that package is
				// installed. Otherwise launchUrl lets the system pick a handler.
				if (CommonUtils.appInstalledOrNot("com.android.chrome", SimpleScannerActivity.this)) {
					mCustomTabsIntent.intent.setPackage("com.android.chrome");
				}
				mCustomTabsIntent.launchUrl(SimpleScannerActivity.this, Uri.parse(str));
			}
		}
		// Resume scanning after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs two seconds after every scan, whichever branch ran, and hands results back
				// to this activity.
				mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
			}
		}, 2000);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar up arrow behaves like back and reuses its fade transition. The call still
		// falls through to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after the superclass call so the fade replaces the default exit animation.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
