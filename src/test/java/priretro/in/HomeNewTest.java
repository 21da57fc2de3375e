/*
 * Robolectric tests of the Home screen, run against the shop server that ShopTest holds in its
 * server field. openHome marks the tour as seen, builds HomeNew and waits until shown reports
 * every ad card, the scroll view and the product sections filled. The tap helpers click a view, a
 * grid row made by its adapter, or a carousel page, and then read the intent that the shadow
 * recorded. HomeNew keeps its fetched JSON in static fields that outlive one instance, so tests
 * set or clear those fields to choose between fetching, reusing and the offline copies saved in
 * the save_home preferences.
 */
package priretro.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static priretro.in.SplashScreenTest.next;
import static priretro.in.SplashScreenTest.online;
import static priretro.in.SplashScreenTest.prefs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import priretro.in.db.Cart_Product_DB;
import priretro.in.db.RecentViewModel;
import priretro.in.model.WebView_All;
import priretro.in.productresult.ProductDetailsNew;
import priretro.in.search_productresult.Banner_Tester;
import priretro.in.search_productresult.New_Best_Products;

/** Home: its sections from the server or from the saved copies, and where their taps lead. */
public class HomeNewTest extends ShopTest {
    /**
     * The nine ad card ids; shown stays false while any of them is not VISIBLE.
     */
    static final int[] ADS = {R.id.cvOffer, R.id.cvOffer69, R.id.kekoffer1, R.id.kekoffer2, R.id.kekoffer3, R.id.kekoffer4,
            R.id.cvOffer2, R.id.cvOffer3, R.id.cvOffer4};

    /**
     * A null adapter means that section has not been filled yet, so the three grids and the
     * new-arrivals RecyclerView must each have an adapter before Home counts as loaded.
     */
    static boolean shown(HomeNew h) {
        for (int id : ADS) if (h.findViewById(id).getVisibility() != View.VISIBLE) return false;
        return h.findViewById(R.id.scroll).getVisibility() == View.VISIBLE && ((AdapterView<?>) h.findViewById(R.id.best_seller_data)).getAdapter() != null
                && ((AdapterView<?>) h.findViewById(R.id.best_deal_data)).getAdapter() != null && ((AdapterView<?>) h.findViewById(R.id.combo_offer_data)).getAdapter() != null
                && ((RecyclerView) h.findViewById(R.id.new_arrives)).getAdapter() != null;
    }

    /** Home for a returning user (the tutorial was seen), once every section and ad card is filled. */
    static HomeNew openHome(Intent i) throws Exception {
        prefs("MyPrefs").edit().putString("tour", "tour").commit();
        HomeNew h = Robolectric.buildActivity(HomeNew.class, i).setup().get();
        // Sections fill in after server calls complete, so the helper idles the main looper until
        // shown holds, not just once.
        idleUntil(() -> shown(h));
        return h;
    }

    /**
     * Reads the row count from the adapter of the AdapterView with this id; it throws
     * NullPointerException if that section has no adapter yet.
     */
    static int count(HomeNew h, int id) {
        return ((AdapterView<?>) h.findViewById(id)).getAdapter().getCount();
    }

    /** Taps item i of a grid or list, through the row view its adapter makes, and returns the screen it opens. */
    static Intent tapItem(HomeNew h, int grid, int i) {
        AdapterView<?> g = h.findViewById(grid);
        View row = g.getAdapter().getView(i, null, g);
        // Row layouts differ: some have a root_view and others a main view, so the first one
        // present is the one clicked.
        View target = row.findViewById(R.id.root_view) != null ? row.findViewById(R.id.root_view) : row.findViewById(R.id.main);
        target.performClick();
        // The shadow hands back an intent that the activity started, or null if the click started
        // nothing.
        return shadowOf(h).getNextStartedActivity();
    }

    static Intent tap(HomeNew h, int id) {
        return tapView(h.findViewById(id));
    }

    static Intent tapView(View v) {
        v.performClick();
        // The view's context is cast to Activity, so this works only for views inflated in an
        // activity.
        return shadowOf((android.app.Activity) v.getContext()).getNextStartedActivity();
    }

    /** Taps banner n of the carousel. */
    static Intent tapBanner(android.app.Activity a, int n) {
        // instantiateItem has the pager's adapter build the view for page n, and that view is
        // clicked directly without scrolling the pager.
        ViewPager pager = a.findViewById(R.id.infinite_anim_circle);
        ((View) pager.getAdapter().instantiateItem(pager, n)).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void homeLoadsEverySectionAndSavesACopy() throws Exception {
        HomeNew h = openHome(null);
        assertEquals(4, HomeNew.banners.size());
        // The expected count comes from the new_arrival array in the static narrival JSON, not
        // from a fixed number.
        assertEquals(new JSONObject(HomeNew.narrival).getJSONArray("new_arrival").length(),
                ((RecyclerView) h.findViewById(R.id.new_arrives)).getAdapter().getItemCount());
        assertEquals(4, count(h, R.id.best_deal_data));
        assertEquals(4, count(h, R.id.combo_offer_data));
        assertEquals(4, count(h, R.id.best_seller_data));
        // Best_Seller holds ten products while its grid shows four, so the grid displays only part
        // of the list.
        assertEquals(10, HomeNew.Best_Seller.size());
        assertEquals(4, count(h, R.id.men_fation));
        // No recently viewed products are stored here, so that section stays GONE.
        assertEquals(View.GONE, h.findViewById(R.id.Recently_View).getVisibility());
        // Each of these save_home keys must hold a non-empty saved response after a load from the
        // server; the offline test reads these copies back.
        for (String k : new String[]{"banner", "new_arrival", "best_deal", "como_offers", "best_seller", "offers1", "offers9"})
            assertNotEquals(k, "", prefs("save_home").getString(k, ""));
        // the one-time tap target was shown
        assertFalse(prefs("MyPrefs").getBoolean("intro", true));
    }

    @Test
    public void homeWithTheBannersAlreadyInMemorySavesItsAds() throws Exception {
        // an earlier Home of this process fetched the banners; the first one links nowhere
        JSONObject banner = new JSONObject(server.get("/api.php?apiname=banner"));
        // Blanking the first banner's link makes a tap on it fall through to a view action, as a
        // link that is neither a category nor a product does.
        banner.getJSONArray("banner").getJSONObject(0).put("banner_link", "");
        // Filling the static bndata before Home starts takes the path where the banners are
        // already in memory, not fetched.
        HomeNew.bndata = banner.toString();
        HomeNew h = openHome(null);
        assertEquals("men-shirts", tap(h, R.id.cvOffer).getStringExtra("slug"));
        // Even on that path, the ad data is saved under offers1.
        assertNotEquals("", prefs("save_home").getString("offers1", ""));
        assertEquals(Intent.ACTION_VIEW, tapBanner(h, 0).getAction()); // like any link that is no category or product
    }

    @Test
    public void sectionTapsOpenTheirScreens() throws Exception {
        HomeNew h = openHome(null);
        // The expected slug and price are read from the best-deal JSON that Home kept in its
        // static best field.
        JSONObject deal = new JSONObject(HomeNew.best).getJSONArray("best_deal").getJSONObject(0);
        Intent i = tapItem(h, R.id.best_deal_data, 0);
        assertEquals(ProductDetailsNew.class.getName(), i.getComponent().getClassName());
        assertEquals(deal.getString("product_slug"), i.getStringExtra("p_slug_id"));
        assertEquals(deal.getString("product_selling_price"), i.getStringExtra("p_s_price"));

        // In the seed data, item 2 of the mobile grid maps to the headphones category.
        i = tapItem(h, R.id.mobile_fation, 2);
        assertEquals(Product_List_View_All.class.getName(), i.getComponent().getClassName());
        assertEquals("headphones", i.getStringExtra("slug"));
        assertEquals("Headphones", i.getStringExtra("title"));
        assertEquals("women-s-fashion", tap(h, R.id.women_more).getStringExtra("slug"));

        i = tap(h, R.id.best_seller_more);
        assertEquals(New_Best_Products.class.getName(), i.getComponent().getClassName());
        assertEquals("Best Seller", i.getStringExtra("title"));
        // The best-seller View All passes the static bsdata JSON itself as its url extra.
        assertEquals(HomeNew.bsdata, i.getStringExtra("url"));
        i = tap(h, R.id.cvOfferWOW);
        assertEquals(WebView_All.class.getName(), i.getComponent().getClassName());
        assertEquals("https://www.shop.example/deal-offer-webpage.php", i.getStringExtra("feature_url"));

        // the Kohinoor Deals "View All" beside the kek title
        i = tapView(((ViewGroup) h.findViewById(R.id.kek).getParent()).getChildAt(1));
        assertEquals("kohinoor-deals-1", i.getStringExtra("slug"));
        // This View All sends position -1, while the drawer's category rows send their row index.
        assertEquals(-1, i.getIntExtra("position", 0));
        assertEquals(Search_Activity.class.getName(), tap(h, R.id.cvSearch).getComponent().getClassName());
        assertEquals(ARActivity.class.getName(), tap(h, R.id.ARVideo).getComponent().getClassName());
        assertEquals(SimpleScannerActivity.class.getName(), tap(h, R.id.barcode_scan).getComponent().getClassName());

        // ad 1 links a category, ad 7 a product; banner 0 a category, banner 3 a page outside the app
        i = tap(h, R.id.cvOffer);
        assertEquals("men-shirts", i.getStringExtra("slug"));
        assertEquals("Men's Shirts", i.getStringExtra("title"));
        i = tap(h, R.id.cvOffer2);
        assertEquals(Banner_Tester.class.getName(), i.getComponent().getClassName());
        assertEquals("nova-x5-smartphone-black", i.getStringExtra("slug"));
        i = tapBanner(h, 0);
        assertEquals("Summer Shirts Sale", i.getStringExtra("title"));
        assertEquals("men-shirts", i.getStringExtra("slug"));
        i = tapBanner(h, 3);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://www.shop.example/deal-offer-webpage.php", i.getDataString());
    }

    @Test
    public void scannerWithoutCameraPermissionSaysSo() throws Exception {
        HomeNew h = openHome(null);
        // With CAMERA denied, the scanner tap starts the permission-request intent instead of the
        // scanner screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(h, R.id.barcode_scan).getAction());
        // The denial is fed back under request code 127, and Home must recognise that code to show
        // the toast.
        h.onRequestPermissionsResult(127, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineHomeShowsTheSavedCopies() throws Exception {
        // The first Home fills save_home. Clearing the static JSON fields and cutting the network
        // then leaves the saved copies as the only source for the next Home.
        openHome(null);
        HomeNew.bndata = HomeNew.narrival = HomeNew.best = HomeNew.combo = HomeNew.bsdata = "";
        online(false);
        HomeNew h = Robolectric.buildActivity(HomeNew.class).setup().get();
        idleUntil(() -> shown(h));
        assertEquals(4, HomeNew.banners.size());
        assertEquals(4, count(h, R.id.best_deal_data));
        assertEquals(4, count(h, R.id.combo_offer_data));
        assertEquals(4, count(h, R.id.best_seller_data));
        // bndata stays empty, so the banners were rebuilt from save_home and not fetched.
        assertEquals("", HomeNew.bndata);
        Intent i = tap(h, R.id.cvOffer4);
        assertEquals("kitchen-tools", i.getStringExtra("slug"));
    }

    @Test
    public void offlineWithoutCopiesReloadsWhenTheNetworkReturns() throws Exception {
        prefs("MyPrefs").edit().putString("tour", "tour").commit();
        online(false);
        HomeNew h = Robolectric.buildActivity(HomeNew.class).setup().get();
        // With no saved copies and no network, the ad cards stay GONE and no banners load, so the
        // wait checks for that instead of shown.
        idleUntil(() -> h.findViewById(R.id.cvOffer).getVisibility() == View.GONE && HomeNew.banners.isEmpty());
        assertNull(((AdapterView<?>) h.findViewById(R.id.best_deal_data)).getAdapter());
        online(true);
        // A connectivity broadcast with the network back makes Home finish and start a new Home,
        // which next(h) reads below.
        h.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(h::isFinishing);
        assertEquals(HomeNew.class.getName(), next(h));
    }

    @Test
    public void recentlyViewedDropsWhatTheServerNoLongerHas() throws Exception {
        // Product id 999 is not on the server, so Home's check removes this entry and keeps only
        // product 27.
        Cart_Product_DB.insertRecentList("Gone", "1", "2", "0", "0", "x.png", "gone", "999");
        // as ProductDetailsNew stores it: the price paid, then the struck price
        Cart_Product_DB.insertRecentList("Anarkali Kurti - Yellow", "999", "1799", "44", "4", "k.png", "anarkali-kurti-yellow", "27");
        HomeNew h = openHome(null);
        idleUntil(() -> h.findViewById(R.id.Recently_View).getVisibility() == View.VISIBLE);
        RecentViewModel[] left = Cart_Product_DB.getRecentItems();
        assertEquals(1, left.length);
        assertEquals("27", left[0].getProductID());
        assertEquals(1, count(h, R.id.recentview_data));
        Intent i = tapItem(h, R.id.recentview_data, 0);
        assertEquals("anarkali-kurti-yellow", i.getStringExtra("p_slug_id"));
        assertEquals("999", i.getStringExtra("p_s_price"));
        // a later Home checks the same list again and keeps the product
        HomeNew again = Robolectric.buildActivity(HomeNew.class).setup().get();
        idleUntil(() -> again.findViewById(R.id.Recently_View).getVisibility() == View.VISIBLE);
        assertEquals("27", Cart_Product_DB.getRecentItems()[0].getProductID());
    }

    @Test
    public void backClosesTheDrawerThenLeavesTheApp() throws Exception {
        HomeNew h = openHome(null);
        // Passing false skips the animation, so the drawer is fully open before back is pressed.
        h.mDrawerLayout.openDrawer(h.draw, false);
        h.onBackPressed();
        // the drawer slides shut (an animation that only a drawn frame moves on) and Home stays
        assertFalse(h.isFinishing());
        h.mDrawerLayout.closeDrawer(h.draw, false);
        h.onBackPressed();
        assertTrue(h.isFinishing());
        // After the second back press, the static MainActivity.isLaunch flag must be true.
        assertTrue(MainActivity.isLaunch);
    }
}
