/*
 * Opens New_Best_Products with the extras the home screen sends for each of the four lists. The
 * tests check the title, the product-count subtitle, the first page of rows, paging on scroll, row
 * clicks into ProductDetailsNew and the wish toggle. Expected values come from the same server
 * JSON that api returns, so the checks follow the fixture data rather than typed-in numbers. The
 * open helper builds the intent, adds an empty count extra only for best_seller, and hands the
 * intent to ListingTest's show.
 */
package priretro.in.search_productresult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import priretro.in.ListingTest;
import priretro.in.R;
import priretro.in.productresult.ProductDetailsNew;
import priretro.in.productresult.WishList;

/** "View all" of Home's new arrivals, best deal, combo offers and best seller. */
public class New_Best_ProductsTest extends ListingTest {
    /** The extras HomeNew puts: page 1 as the JSON text it fetched, and the URL of later pages. */
    ActivityController<New_Best_Products> open(String array, String title) throws Exception {
        // url carries the body that server.get returns, that is page 1 as text. loadingurl is the
        // address that later pages are built from.
        Intent i = new Intent().putExtra("position", 0).putExtra("title", title).putExtra("array", array)
                .putExtra("loadingurl", "https://www.shop.example/api.php?apiname=" + array + (array.equals("best_seller") ? "&rnd7" : "&rnd=7"))
                .putExtra("url", server.get("/api.php?apiname=" + array + "&rnd=7"));
        // Only best_seller gets a count extra, and it is empty. Its test expects the subtitle to
        // count the 10 rows shown and expects no paging.
        return show(New_Best_Products.class, array.equals("best_seller") ? i.putExtra("count", "") : i);
    }

    @Test
    public void newArrivalsShowPageOneThenPageMoreAndOpenRows() throws Exception {
        New_Best_Products a = open("new_arrival", "New Arrivals").get();
        JSONObject first = api("new_arrival&page=1");
        assertEquals("New Arrivals", a.getSupportActionBar().getTitle());
        assertEquals(first.getString("count") + "  Products", a.getSupportActionBar().getSubtitle());
        // Page 1 holds 10 rows, so the scroll below must add page 2 to reach 20.
        assertEquals(10, rows(a));
        JSONObject p = first.getJSONArray("new_arrival").getJSONObject(1);
        View row = row(grid(a), 1);
        assertEquals(p.getString("product_name"), text(row, R.id.productName));
        // A price is shown as the currency sign, a space and the server's number. The discount is
        // shown as the server's number followed by "% off".
        assertEquals("\u20B9 " + p.getString("product_selling_price"), text(row, R.id.productPrice));
        assertEquals("\u20B9 " + p.getString("product_price"), text(row, R.id.productActualPrice));
        assertEquals(p.getString("product_discount") + "% off", text(row, R.id.offPrice));

        scrollToEnd(grid(a));
        idleUntil(() -> rows(a) == 20);
        JSONObject second = api("new_arrival&page=2").getJSONArray("new_arrival").getJSONObject(0);
        // Row 10 is the first row of page 2, so its click must carry page 2's first product. Its
        // fields are checked one by one against the table below.
        row(grid(a), 10).findViewById(R.id.root_view).performClick();
        Intent open = next(a);
        assertEquals(ProductDetailsNew.class.getName(), open.getComponent().getClassName());
        // Each pair maps an intent extra to the JSON key it must copy; for example, p_s_price
        // holds product_selling_price.
        String[][] extras = {{"f_image", "product_image"}, {"p_slug_id", "product_slug"}, {"p_name", "product_name"}, {"p_price", "product_price"},
                {"p_s_price", "product_selling_price"}, {"p_discount", "product_discount"}, {"p_rate", "product_avg_rate"}, {"p_id", "product_id"}};
        for (String[] e : extras) assertEquals(second.getString(e[1]), open.getStringExtra(e[0]));
        shadowOf(a).clickMenuItem(143);
        assertEquals(WishList.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void bestSellerNeverPagesAndCountsItsRows() throws Exception {
        New_Best_Products a = open("best_seller", "Best Seller").get();
        assertEquals("10  Products", a.getSupportActionBar().getSubtitle());
        scrollToEnd(grid(a));
        // Scrolling to the end must not show the paging spinner, because this list is never paged.
        assertEquals(View.GONE, a.loading1.getVisibility());
        assertEquals(10, rows(a));
    }

    @Test
    public void comboOffersStopPagingOnAnEmptyPage() throws Exception {
        New_Best_Products a = open("combo_offer", "Combo Offers").get();
        scrollToEnd(grid(a));
        // The spinner hiding marks the end of the page request. The empty page that follows must
        // leave the row count at the server's total.
        idleUntil(() -> a.loading1.getVisibility() == View.GONE);
        assertEquals(Integer.parseInt(api("combo_offer").getString("count")), rows(a));
        // A second scroll past the empty page must not start another request.
        scrollToEnd(grid(a));
        assertEquals(View.GONE, a.loading1.getVisibility());
    }

    @Test
    public void wishToggleOfARow() throws Exception {
        ActivityController<New_Best_Products> c = open("best_deal", "Best Deal");
        wishToggle(c, grid(c.get()), api("best_deal&page=1").getJSONArray("best_deal"));
    }

    @Test
    public void aFailedWishChangesNothing() throws Exception {
        ActivityController<New_Best_Products> c = open("best_deal", "Best Deal");
        wishFails(c, grid(c.get()), api("best_deal&page=1").getJSONArray("best_deal"));
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        New_Best_Products a = open("new_arrival", "New Arrivals").get();
        // The helper gets page 2's first product. Afterwards, 20 rows mean that pages 1 and 2 each
        // appear once, with no duplicate rows from asking again.
        failedPageAskedAgain(a, api("new_arrival&page=2").getJSONArray("new_arrival").getJSONObject(0));
        assertEquals(20, rows(a));
    }
}
