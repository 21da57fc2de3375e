package priretro.in.productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import priretro.in.ListingTest;
import priretro.in.MainActivity;
import priretro.in.R;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.CommonUtils;

/** The wish toggle of the store and brand lists when the user logs in from the list itself, and when the server makes no change. */
public class StoreBrandWishTest extends ListingTest {
    <T extends MainActivity> ActivityController<T> open(Class<T> list, Intent i) throws Exception {
        ActivityController<T> c = launch(list, i.putExtra("st_rate", "4.0"));
        ListView lv = c.get().findViewById(R.id.lvViewAll);
        idleUntil(() -> lv.getAdapter() != null && c.get().findViewById(R.id.loading).getVisibility() == View.GONE);
        return c;
    }

    @Test
    public void brandListAddsForTheUserWhoLoggedInFromIt() throws Exception {
        ActivityController<Product_Brand_List> c = open(Product_Brand_List.class, new Intent().putExtra("brand_id", "1").putExtra("brand_name", "Urban Loom"));
        JSONArray page = api("brand&brand_id=1&page=1").getJSONArray("branddata");
        wishAfterLogin(c, c.get().findViewById(R.id.lvViewAll), page, free(page, 0));
    }

    @Test
    public void storeListAddsForTheUserWhoLoggedInFromIt() throws Exception {
        ActivityController<Product_Store_List> c = open(Product_Store_List.class, new Intent().putExtra("store_id", "1").putExtra("store_name", "Fashion Hub"));
        JSONArray page = api("store&product_store=1&page=1").getJSONArray("store_product_list");
        wishAfterLogin(c, c.get().findViewById(R.id.lvViewAll), page, free(page, 0));
    }

    /**
     * Signed in, with product p wished on this phone only: the server refuses its removal, and then
     * an add never reaches the server. Both say so and leave the local wish list and the ticks as they were.
     */
    void failedWishChanges(ActivityController<? extends MainActivity> c, JSONArray page, int p) throws Exception {
        AbsListView list = c.get().findViewById(R.id.lvViewAll);
        int q = free(page, p + 1);
        assertEquals("Please try again.", toastAfter(() -> box(list, p).performClick()));
        assertTrue(box(list, p).isChecked());
        assertEquals(1, Cart_Product_DB.getWishItems().length);
        server.stop();
        assertEquals("Please try again.", toastAfter(() -> box(list, q).performClick()));
        assertFalse(box(list, q).isChecked());
        assertEquals(1, Cart_Product_DB.getWishItems().length);
    }

    /** Signs the seed user in with the first free product of page in the local wish list only; returns its position. */
    static int wishedHereOnly(JSONArray page) throws Exception {
        JSONObject o = page.getJSONObject(free(page, 0));
        CommonUtils.AddtoWishList(o.getString("product_name"), o.getString("product_selling_price"), o.getString("product_price"),
                o.getString("product_discount"), o.getString("product_avg_rate"), o.getString("product_image"), o.getString("product_slug"), o.getString("product_id"));
        signIn();
        return free(page, 0);
    }

    @Test
    public void brandListKeepsWishesTheServerDidNotChange() throws Exception {
        JSONArray page = api("brand&brand_id=1&page=1").getJSONArray("branddata");
        int p = wishedHereOnly(page);
        failedWishChanges(open(Product_Brand_List.class, new Intent().putExtra("brand_id", "1").putExtra("brand_name", "Urban Loom")), page, p);
    }

    @Test
    public void storeListKeepsWishesTheServerDidNotChange() throws Exception {
        JSONArray page = api("store&product_store=1&page=1").getJSONArray("store_product_list");
        int p = wishedHereOnly(page);
        failedWishChanges(open(Product_Store_List.class, new Intent().putExtra("store_id", "1").putExtra("store_name", "Fashion Hub")), page, p);
    }
}
