/*
 * Checks how the QR scanner handles a code it has read: category links open the product list,
 * product links open the product screen, other links open a browser view, and anything else is
 * refused with a toast. Each test starts from the scanner built and laid out in openScanner, where
 * the camera view is the first child of content_frame. The scan helper sets the view's result
 * handler to null, calls handleResult with a QR result and returns the next started activity, or
 * null if none. Scanning resumes a short while after a result, when the handler is set back to the
 * scanner.
 */
package priretro.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import priretro.in.search_productresult.Banner_Tester;

/** QR scanner, opened as Home's scan card opens it; the camera's part is a scan result handed to handleResult. */
public class SimpleScannerActivityTest extends ShopTest {
    SimpleScannerActivity scanner;
    ZXingScannerView view;

    @Before
    public void openScanner() throws Exception {
        scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0);
        // Scanning only makes sense once the camera preview is in place, and a scanner view with
        // no children has not set it up yet.
        idleUntil(() -> view.getChildCount() > 0); // the camera is open and its preview laid out
    }

    /** The scanner stops delivering when it reads a code, as the view does before it calls handleResult. */
    private Intent scan(String text) {
        // If mResultHandler stayed set, the later check that the scanner re-registers itself could
        // not tell a resumed scanner from one that never stopped.
        ReflectionHelpers.setField(view, "mResultHandler", null);
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void categoryCodeOpensItsListAndScanningResumes() throws Exception {
        Intent list = scan("https://www.shopapp.example/category/men-shirts");
        assertEquals(Product_List_View_All.class.getName(), list.getComponent().getClassName());
        assertEquals("men-shirts", list.getStringExtra("slug"));
        // A category code opens the list with the last path segment as both slug and title, and
        // with position 0.
        assertEquals("men-shirts", list.getStringExtra("title"));
        assertEquals(0, list.getIntExtra("position", -1));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // 1.9 s after the result the handler is still cleared, and by 2.1 s the scanner has set
        // itself back as the handler; so scanning resumes between those two times.
        assertNull(ReflectionHelpers.getField(view, "mResultHandler"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(scanner, ReflectionHelpers.getField(view, "mResultHandler"));
    }

    @Test
    public void otherCodesOpenTheProductTheBrowserOrAreRefused() {
        Intent product = scan("https://www.shopapp.example/product/nova-x5-smartphone-black");
        assertEquals(Banner_Tester.class.getName(), product.getComponent().getClassName());
        assertEquals("nova-x5-smartphone-black", product.getStringExtra("slug"));

        Intent tab = scan("https://www.example.org/news");
        // A link outside the shop opens as a plain view intent with no package while no known
        // browser is installed.
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.example.org/news", tab.getDataString());
        assertNull(tab.getPackage());
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        // Once a package named com.android.chrome is installed, the same link goes straight to it.
        shadowOf(scanner.getPackageManager()).installPackage(chrome);
        assertEquals("com.android.chrome", scan("https://www.example.org/news").getPackage());

        assertNull(scan("hello shop"));
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        // The toast is reset between the two refused codes so that the second assertion cannot
        // pass on the first one's toast.
        ShadowToast.reset();
        assertNull(scan(""));
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashButtonTogglesTheTorchAndItsIcon() {
        ImageView flash = scanner.findViewById(R.id.flash);
        scanner.findViewById(R.id.flash_on_off).performClick();
        assertTrue(view.getFlash());
        // When the torch is on, the icon shows the flash_off drawable; a second tap turns the
        // torch off and shows flash_on again.
        assertEquals(R.drawable.ic_action_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        scanner.findViewById(R.id.flash_on_off).performClick();
        assertFalse(view.getFlash());
        assertEquals(R.drawable.ic_action_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }
}
