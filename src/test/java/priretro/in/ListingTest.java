package priretro.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import priretro.in.db.Cart_Product_DB;
import priretro.in.server.ShopServer;
import priretro.in.userlogin.LogInPage;

/** Helpers of the product list tests: screens, rows, scrolling, toasts, login, network, badges, the wish toggle. */
public abstract class ListingTest extends ShopTest {
    /** Seed user 1's wish list: rows picked for a wish toggle avoid these. */
    static final List<String> WISHED = Arrays.asList("slim-fit-cotton-shirt-blue", "wireless-headphones-black");

    protected static <T extends Activity> ActivityController<T> launch(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, new Intent(i).setClass(RuntimeEnvironment.getApplication(), c)).setup();
    }

    /** Starts a list and waits for its first page (or its retry page). */
    protected static <T extends Activity> ActivityController<T> show(Class<T> c, Intent i) throws Exception {
        ActivityController<T> a = launch(c, i);
        idleUntil(() -> a.get().findViewById(R.id.retry) != null || a.get().findViewById(R.id.loading).getVisibility() == View.GONE);
        return a;
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AbsListView grid(Activity a) {
        return a.findViewById(R.id.gvViewAll);
    }

    protected static int rows(Activity a) {
        return grid(a).getAdapter().getCount();
    }

    /** The row view of product p, scrolled into sight (list headers aside). */
    protected static View row(AbsListView list, int p) {
        int at = p + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.setSelection(at);
        idle();
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first rows show the products of the server's page, in its order. */
    protected static void assertFirstRows(Activity a, JSONArray page) throws Exception {
        for (int p = 0; p < 2; p++) assertEquals(page.getJSONObject(p).getString("product_name"), text(row(grid(a), p), R.id.productName));
    }

    /** Scrolls to the end and lets the list come to rest, as a fling does. */
    protected static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * A next page that fails (the server out of reach) ends no paging: once the server is back,
     * the next scroll asks for that same page, whose first product is first.
     */
    protected void failedPageAskedAgain(Activity a, JSONObject first) throws Exception {
        int before = rows(a);
        server.stop();
        scrollToEnd(grid(a));
        tasksDone();
        idle();
        assertEquals(before, rows(a));
        server = ShopServer.start();
        scrollToEnd(grid(a));
        idleUntil(() -> rows(a) > before);
        assertEquals(first.getString("product_name"), text(row(grid(a), before), R.id.productName));
    }

    /** The count that the badge of a toolbar menu item shows. */
    protected static String badge(Activity a, int item) throws Exception {
        idle();
        LayerDrawable icon = (LayerDrawable) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(item).getIcon();
        Object badge = icon.findDrawableByLayerId(R.id.ic_badge);
        java.lang.reflect.Field count = badge.getClass().getDeclaredField("mCount");
        count.setAccessible(true);
        return (String) count.get(badge);
    }

    protected JSONObject api(String query) throws Exception {
        return new JSONObject(server.get("/api.php?apiname=" + query));
    }

    protected boolean serverWished(String slug) {
        return server.get("/api.php?apiname=all_whishlist&USER_PK_ID=1").contains("\"" + slug + "\"");
    }

    /** The first in-stock product of page at or after from that the seed user has not wished. */
    protected static int free(JSONArray page, int from) throws Exception {
        while (!page.getJSONObject(from).getString("product_stock").equals("1") || WISHED.contains(page.getJSONObject(from).getString("product_slug"))) {
            from++;
        }
        return from;
    }

    protected static CheckBox box(AbsListView list, int p) {
        return row(list, p).findViewById(R.id.addToWishList);
    }

    /**
     * A wish tick while logged out opens the login and stays off; once the user has logged in and
     * the list is back on top, a tick adds the product on the server and in the local wish list.
     * Returns its slug.
     */
    protected String wishAfterLogin(ActivityController<? extends MainActivity> c, AbsListView list, JSONArray page, int p) throws Exception {
        box(list, p).performClick();
        idle();
        assertFalse(box(list, p).isChecked());
        assertEquals(LogInPage.class.getName(), next(c.get()).getComponent().getClassName());
        signIn();
        c.pause().resume();
        String slug = page.getJSONObject(p).getString("product_slug");
        assertEquals("Product Added to wish list..", toastAfter(() -> box(list, p).performClick()));
        assertTrue(box(list, p).isChecked());
        assertEquals(slug, Cart_Product_DB.getWishItems()[0].getProductSlug());
        assertTrue(serverWished(slug));
        if (((Toolbar) c.get().findViewById(R.id.toolbar)).getMenu().findItem(143) != null) assertEquals("1", badge(c.get(), 143));
        return slug;
    }

    /**
     * A wish add or remove that fails (the server out of reach) changes nothing: the boxes show the
     * local wish list again and the user is asked to try again.
     */
    protected void wishFails(ActivityController<? extends MainActivity> c, AbsListView list, JSONArray page) throws Exception {
        int p = free(page, 0), q = free(page, p + 1);
        String slug = wishAfterLogin(c, list, page, p);
        server.stop();
        assertEquals("Please try again.", toastAfter(() -> box(list, q).performClick()));
        assertFalse(box(list, q).isChecked());
        assertEquals("Please try again.", toastAfter(() -> box(list, p).performClick()));
        assertTrue(box(list, p).isChecked());
        assertEquals(1, Cart_Product_DB.getWishItems().length);
        assertEquals(slug, Cart_Product_DB.getWishItems()[0].getProductSlug());
    }

    /**
     * The whole wish toggle of a list's rows: login first, add, remove, refused while the product
     * is in the cart, and offline.
     */
    protected void wishToggle(ActivityController<? extends MainActivity> c, AbsListView list, JSONArray page) throws Exception {
        int p = free(page, 0), inCart = free(page, p + 1), off = free(page, inCart + 1);
        JSONObject q = page.getJSONObject(inCart);
        Cart_Product_DB.insertProductCart(q.getString("product_name"), 1, "1", "", "0", "", "", q.getString("product_slug"),
                "1", "0", "", "4.0", "1", "0", q.getString("product_id"), "", "", "", "");
        String slug = wishAfterLogin(c, list, page, p);
        assertEquals("Product Removed from wish list..", toastAfter(() -> box(list, p).performClick()));
        assertFalse(box(list, p).isChecked());
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        assertFalse(serverWished(slug));

        assertEquals("Product is already in cart", toastAfter(() -> box(list, inCart).performClick()));
        assertFalse(box(list, inCart).isChecked());
        online(false);
        assertEquals("Please check Internet Connection", toastAfter(() -> box(list, off).performClick()));
        assertFalse(box(list, off).isChecked());
        online(true);
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        assertFalse(serverWished(q.getString("product_slug")) || serverWished(page.getJSONObject(off).getString("product_slug")));
    }
}
