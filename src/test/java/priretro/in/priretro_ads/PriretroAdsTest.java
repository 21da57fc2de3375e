/*
 * Tests the media coverage screens. open builds PriretroAds with no extras and waits until its
 * loading view is gone, the sign that loading has ended. The first test checks the grid against
 * the server's ads, taps a cell, builds FullImageAds from the intent it starts, and checks the
 * pager position, the title, and full screen toggled by image taps and left on a swipe. The second
 * starts offline, restores the network with a connectivity broadcast so the screen restarts
 * itself, and, with the server stopped, expects "No Ads Available".
 */
package priretro.in.priretro_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import priretro.in.R;
import priretro.in.ShopTest;

/** Media coverage: the newspaper ads grid (opened from the drawer, no extras) and the ad viewer. */
public class PriretroAdsTest extends ShopTest {

    private PriretroAds open() throws Exception {
        PriretroAds ads = Robolectric.buildActivity(PriretroAds.class).setup().get();
        idleUntil(() -> ads.findViewById(R.id.loading).getVisibility() == View.GONE);
        return ads;
    }

    /**
     * True when the window has FLAG_FULLSCREEN set among its other flags.
     */
    private static boolean fullScreen(FullImageAds viewer) {
        return (viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void gridOfNewspaperAdsOpensTheViewerAtTheTappedAd() throws Exception {
        PriretroAds ads = open();
        assertEquals("Media Coverage", ads.getSupportActionBar().getTitle());
        GridView grid = ads.findViewById(R.id.gvViewAll);
        // The test server returns three ads, and the "no ads" text stays hidden.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, ads.findViewById(R.id.no_prods).getVisibility());
        // The adapter builds the cell at position 1 directly; a click on its main view starts the
        // viewer.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Festive sale breaks records", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        cell.findViewById(R.id.main).performClick();

        Intent open = shadowOf(ads).getNextStartedActivity();
        FullImageAds viewer = Robolectric.buildActivity(FullImageAds.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        TextView title = viewer.findViewById(R.id.news_title);
        // The viewer opens on the tapped position, 1, with that ad's title and its details shown.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Festive sale breaks records", title.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.details_below).getVisibility());

        // The pager's first child holds a page; its first child is the ad image that takes taps.
        View page = ((ViewGroup) pager.getChildAt(0)).getChildAt(0); // an ad's image
        // Each tap toggles full screen: on, off, and on again before the swipe.
        page.performClick();
        assertTrue(fullScreen(viewer));
        page.performClick();
        assertFalse(fullScreen(viewer));
        page.performClick();
        // Selecting page 2 leaves full screen and shows the title of the ad at index 2.
        pager.setCurrentItem(2); // a swipe leaves full screen and shows that ad's title
        assertFalse(fullScreen(viewer));
        assertEquals("Same-day delivery in four cities", title.getText().toString());
    }

    @Test
    public void offlineItWaitsForTheNetworkAndAFailedLoadSaysNoAds() throws Exception {
        online(false);
        PriretroAds offline = Robolectric.buildActivity(PriretroAds.class).setup().get();
        // Offline, no request is made: the grid has no adapter and the "no ads" text stays hidden.
        assertNull(((GridView) offline.findViewById(R.id.gvViewAll)).getAdapter());
        assertEquals(View.GONE, offline.findViewById(R.id.no_prods).getVisibility());

        // The server is stopped so the reload's request fails.
        server.stop();
        server = null;
        online(true);
        // On the connectivity broadcast, the waiting screen finishes and starts a new PriretroAds.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
        Intent again = shadowOf(offline).getNextStartedActivity();
        assertEquals(PriretroAds.class.getName(), again.getComponent().getClassName());

        // Built from the intent the old screen started, as the system would.
        PriretroAds failed = Robolectric.buildActivity(PriretroAds.class, again).setup().get();
        idleUntil(() -> failed.findViewById(R.id.loading).getVisibility() == View.GONE);
        TextView none = failed.findViewById(R.id.no_prods);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Ads Available", none.getText().toString());
    }
}
