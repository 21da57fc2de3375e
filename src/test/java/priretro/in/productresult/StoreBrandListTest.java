/*
 * Robolectric tests drive the store and brand product lists, opened from a product's details
 * screen, against a running ShopServer. They check titles, paging, row contents, the intents a row
 * or button starts, and the wish-list checkbox. openFrom opens the details screen, taps a link and
 * builds the list activity it asked for, then waits until page 1 is shown; the other helpers read
 * that activity through its ListView. Expected values come from the same server the activity
 * queries, so page and wished compare what the screen shows with the server's JSON. One test stops
 * the shared server field and later replaces it with a newly started server.
 */
package priretro.in.productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static priretro.in.productresult.ProductDetailsNewTest.click;
import static priretro.in.productresult.ProductDetailsNewTest.fromList;
import static priretro.in.productresult.ProductDetailsNewTest.logInThrough;
import static priretro.in.productresult.ProductDetailsNewTest.next;
import static priretro.in.productresult.ProductDetailsNewTest.open;
import static priretro.in.productresult.ProductDetailsNewTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import priretro.in.R;
import priretro.in.ShopTest;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.WebView_All;
import priretro.in.server.ShopServer;

/** The store and brand product lists as the product details screen opens them. */
public class StoreBrandListTest extends ShopTest {
    /** Opens the product's details, taps the store or brand link and starts the list it asks for, waiting for page 1. */
    <T extends Activity> ActivityController<T> openFrom(String keyword, int link, Class<T> list) throws Exception {
        ProductDetailsNew d = open(fromList(server, keyword));
        click(d, link);
        // The list activity is built from the intent next returns for that class, so it gets
        // whatever extras the details screen put on it; setup runs it to the resumed state.
        ActivityController<T> c = Robolectric.buildActivity(list, next(d, list)).setup();
        T a = c.get();
        // Waiting for both a set adapter and a hidden loading view means page 1 has been shown;
        // checking only the adapter could let assertions run against a list that is still empty.
        idleUntil(() -> list(a).getAdapter() != null && a.findViewById(R.id.loading).getVisibility() == View.GONE);
        return c;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.lvViewAll);
    }

    static int rows(Activity a) {
        ListView lv = list(a);
        // Counts product rows only, because a ListView with headers or footers reports them in its
        // adapter's count: one header, ten products and one loading footer give 12, and this
        // returns 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Scrolls to the end and lets the list come to rest, as a user's fling does. */
    static void scrollToEnd(Activity a) {
        ListView lv = list(a);
        // Selecting the last position moves the list to its end, and idling the main looper lets
        // layout run.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // setSelection does not report a scroll state, so the listener is given SCROLL_STATE_IDLE
        // directly; the paging tests rely on this call to make the list ask for its next page.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The row view of product position p (header rows aside). */
    static View row(Activity a, int p) {
        ListView lv = list(a);
        lv.setSelection(p + lv.getHeaderViewsCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // ListView holds children only for visible rows, so the child index is the adapter
        // position minus the first visible position: for p = 10 with one header and row 9 first
        // visible, this returns child 2.
        return lv.getChildAt(p + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** The server names its own host in image links; the lists call it by other names. */
    static String shop(String s) {
        return s.replaceAll("www\\.[a-z-]+\\.example", "www.shop.example");
    }

    boolean wished(String slug) {
        // True when the slug appears anywhere in the text of user 1's server wish list.
        return server.get("/api.php?apiname=all_whishlist&USER_PK_ID=1").contains(slug);
    }

    JSONArray page(String api, int n) throws Exception {
        // Brand responses keep their products under branddata and store responses under
        // store_product_list, so the key is chosen from the api prefix; api carries its own
        // parameters, so "brand&brand_id=1" with n = 2 asks for apiname=brand&brand_id=1&page=2.
        return new JSONObject(server.get("/api.php?apiname=" + api + "&page=" + n)).getJSONArray(api.startsWith("brand") ? "branddata" : "store_product_list");
    }

    @Test
    public void storeListShowsHeaderPagesRowsAndStorePages() throws Exception {
        Product_Store_List a = openFrom("linen+beige", R.id.view_store, Product_Store_List.class).get();
        JSONObject first = new JSONObject(server.get("/api.php?apiname=store&product_store=1&page=1"));
        assertEquals("Fashion Hub", a.getSupportActionBar().getTitle());
        assertEquals("Welcome to Fashion Hub", text(a, R.id.storename));
        // The store subtitle shows the count field of the page-1 response, not the number of
        // products on that page.
        assertEquals(first.getString("count") + "  Products", a.getSupportActionBar().getSubtitle());
        assertEquals(10, rows(a));
        scrollToEnd(a);
        // Scrolling to the end must append page 2, taking the list from 10 to 20 rows.
        idleUntil(() -> rows(a) == 20);
        JSONArray second = page("store&product_store=1", 2);
        // Row 10 is the first row of page 2, so it must show page 2's first product name.
        assertEquals(second.getJSONObject(0).getString("product_name"), ((TextView) row(a, 10).findViewById(R.id.productName)).getText().toString());

        row(a, 10).findViewById(R.id.root_view).performClick();
        Intent p = next(a);
        assertEquals(ProductDetailsNew.class.getName(), p.getComponent().getClassName());
        // Each EXTRAS pair maps an intent extra key to the JSON field it must hold; the extra goes
        // through shop first so image hosts match.
        for (String[] e : ProductDetailsNewTest.EXTRAS) assertEquals(second.getJSONObject(0).getString(e[1]), shop(p.getStringExtra(e[0])));

        click(a, R.id.btstoreDetail);
        Intent detail = next(a);
        assertEquals(WebView_All.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.storefront.example/store_detail_webpage.php?store_url=fashion-hub", detail.getStringExtra("feature_url"));
        assertEquals("Store Detail", detail.getStringExtra("title"));
        // The path the store-detail URL points to is fetched from the test server, which must
        // serve a page holding the store's address.
        assertTrue(server.get("/store_detail_webpage.php?store_url=fashion-hub").contains("12 Brigade Road, Bengaluru"));
        click(a, R.id.btstoreReview);
        Intent review = next(a);
        assertEquals("https://www.storefront.example/store_review_webpage.php?store_url=fashion-hub", review.getStringExtra("feature_url"));
        assertEquals("Store Review", review.getStringExtra("title"));
    }

    @Test
    public void brandListEndsPagingOnShortPageAndOpensRows() throws Exception {
        Product_Brand_List a = openFrom("linen+beige", R.id.viewBrands, Product_Brand_List.class).get();
        JSONArray first = page("brand&brand_id=1", 1);
        assertEquals("Urban Loom", a.getSupportActionBar().getTitle());
        // Unlike the store list, the brand subtitle uses the number of products on page 1.
        assertEquals(first.length() + "  Products", a.getSupportActionBar().getSubtitle());
        assertEquals(10, rows(a));
        // Brand rows put the rupee sign before the selling price, whereas store rows put " Rs."
        // after it.
        assertEquals("\u20B9 " + first.getJSONObject(0).getString("product_selling_price"), ((TextView) row(a, 0).findViewById(R.id.productPrice)).getText().toString());
        scrollToEnd(a);
        // The loading view is taken from the last child after the scroll, which is the footer,
        // since the list sits at its end.
        View footer = list(a).getChildAt(list(a).getChildCount() - 1).findViewById(R.id.loading);
        idleUntil(() -> footer.getVisibility() == View.GONE);
        // Once the footer hides, the count is still 10, so the page request added no rows.
        assertEquals(10, rows(a));

        row(a, 3).findViewById(R.id.root_view).performClick();
        Intent p = next(a);
        for (String[] e : ProductDetailsNewTest.EXTRAS) assertEquals(first.getJSONObject(3).getString(e[1]), shop(p.getStringExtra(e[0])));
        shadowOf(a).clickMenuItem(143);
        assertEquals(WishList.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void brandWishToggleLogsInThenAddsAndRemoves() throws Exception {
        ActivityController<Product_Brand_List> c = openFrom("earbuds", R.id.viewBrands, Product_Brand_List.class);
        Product_Brand_List b = c.get();
        CheckBox box = row(b, 2).findViewById(R.id.addToWishList);
        box.performClick();
        // Before login, the tap is undone and the box stays unchecked; logInThrough then completes
        // the login through the controller.
        assertFalse(box.isChecked());
        logInThrough(c);
        // Asha's saved wish list came with the login: her headphones are ticked
        JSONArray rows = page("brand&brand_id=10", 1);
        assertEquals("wireless-headphones-black", rows.getJSONObject(0).getString("product_slug"));
        assertTrue(((CheckBox) row(b, 0).findViewById(R.id.addToWishList)).isChecked());
        String slug = rows.getJSONObject(2).getString("product_slug");
        assertEquals("Product Added to wish list..", toastAfter(() -> row(b, 2).findViewById(R.id.addToWishList).performClick()));
        assertTrue(wished(slug));
        // The local wish table grows from 2 to 3 with the add and returns to 2 with the removal,
        // so it follows each server change.
        assertEquals(3, Cart_Product_DB.getWishItems().length);
        assertTrue(((CheckBox) row(b, 2).findViewById(R.id.addToWishList)).isChecked());
        assertEquals("Product Removed from wish list..", toastAfter(() -> row(b, 2).findViewById(R.id.addToWishList).performClick()));
        assertFalse(wished(slug));
        assertEquals(2, Cart_Product_DB.getWishItems().length);
    }

    @Test
    public void storeWishToggleAddsRemovesAndRefusesCartOrOffline() throws Exception {
        signIn();
        JSONObject inCart = page("store&product_store=2", 1).getJSONObject(1);
        // Product 1 of store 2's first page is put into the local cart before the list opens, so
        // its wish tap must later be refused.
        Cart_Product_DB.insertProductCart(inCart.getString("product_name"), 1, "1", "", "0", "", "", inCart.getString("product_slug"),
                "1", "0", "", "4.0", "1", "0", inCart.getString("product_id"), "", "", "", "");
        Product_Store_List a = openFrom("earbuds", R.id.view_store, Product_Store_List.class).get();
        JSONArray rows = page("store&product_store=2", 1);
        String slug = rows.getJSONObject(0).getString("product_slug");
        // Store rows show the selling price followed by " Rs.".
        assertEquals(rows.getJSONObject(0).getString("product_selling_price") + " Rs.", ((TextView) row(a, 0).findViewById(R.id.productPrice)).getText().toString());
        for (int k = 0; k < rows.length(); k++) {
            View r = row(a, k);
            boolean out = rows.getJSONObject(k).getString("product_stock").equals("0");
            assertEquals(out ? View.VISIBLE : View.GONE, r.findViewById(R.id.oos).getVisibility());
            // A row whose product_stock is "0" shows the out-of-stock label and disables its
            // checkbox; any other row hides the label and keeps the box enabled.
            assertEquals(!out, r.findViewById(R.id.addToWishList).isEnabled());
        }
        assertEquals("Product Added to wish list..", toastAfter(() -> row(a, 0).findViewById(R.id.addToWishList).performClick()));
        assertEquals(slug, Cart_Product_DB.getWishItems()[0].getProductSlug());
        assertTrue(wished(slug));
        assertEquals("Product Removed from wish list..", toastAfter(() -> row(a, 0).findViewById(R.id.addToWishList).performClick()));
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        assertFalse(wished(slug));

        assertEquals("Product is already in cart", toastAfter(() -> row(a, 1).findViewById(R.id.addToWishList).performClick()));
        assertFalse(((CheckBox) row(a, 1).findViewById(R.id.addToWishList)).isChecked());
        online(false);
        assertEquals("Please check Internet Connection", toastAfter(() -> row(a, 2).findViewById(R.id.addToWishList).performClick()));
        // A product already in the cart, and any tap while offline, both leave the box unchecked
        // and the local wish list empty.
        assertFalse(((CheckBox) row(a, 2).findViewById(R.id.addToWishList)).isChecked());
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        online(true);
    }

    @Test
    public void storeListOutlivesFailedPagesAndRetriesTheNextOne() throws Exception {
        Product_Store_List a = openFrom("linen+beige", R.id.view_store, Product_Store_List.class).get();
        server.stop();
        scrollToEnd(a);
        // With the server stopped, the scroll's page request fails, and the test waits for
        // loading2 to stop showing.
        idleUntil(() -> a.loading2.getVisibility() != View.VISIBLE);
        // a first page that fails leaves an empty list
        Product_Store_List b = Robolectric.buildActivity(Product_Store_List.class, new Intent(a, Product_Store_List.class)
                .putExtra("store_id", "1").putExtra("store_name", "Fashion Hub").putExtra("st_rate", "4.0")).setup().get();
        idleUntil(() -> b.findViewById(R.id.loading).getVisibility() == View.GONE);
        // A second list opened with the same extras while the server is down must still finish
        // loading, showing zero rows.
        assertEquals(0, rows(b));
        // the page that failed is asked for again on the next scroll
        server = ShopServer.start();
        scrollToEnd(a);
        // The next scroll must bring exactly page 2, making 20 rows, and row 10 then matches page
        // 2's first product.
        idleUntil(() -> rows(a) == 20);
        assertEquals(page("store&product_store=1", 2).getJSONObject(0).getString("product_name"), ((TextView) row(a, 10).findViewById(R.id.productName)).getText().toString());
    }
}
