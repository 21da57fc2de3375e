package priretro.in.productresult;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import priretro.in.ListingTest;
import priretro.in.MainActivity;
import priretro.in.R;

/** The wish toggle of the store and brand lists when the user logs in from the list itself. */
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
}
