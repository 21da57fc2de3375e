/*
 * Checks the category product list screen against the shop server: scroll paging, opening a row,
 * sorting, the filter round trip through three filter screens, wish toggling and the offline
 * retry. Every test opens the screen through open with a title and a slug. Most tests compare what
 * the screen shows with the JSON that api returns for the query the screen is expected to send.
 * Child screens are launched from the intents their parent started, and each child's result intent
 * is handed back to the parent with receiveResult, so launches and results come in the same order
 * as in the app.
 */
package priretro.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import priretro.in.productresult.Brand_Filter;
import priretro.in.productresult.Category_Filter;
import priretro.in.productresult.Filter_Product;
import priretro.in.productresult.ProductDetailsNew;

/** The products of a category, as Home's grids, Sub_cat_new, ads, banners, scans and notifications open it. */
public class Product_List_View_AllTest extends ListingTest {
    /** The extras the callers put: position (not always), title and the category slug. */
    ActivityController<Product_List_View_All> open(String title, String slug) throws Exception {
        // Position is always 0 here, so the screens under test never see a missing position even
        // though some callers leave it out.
        return show(Product_List_View_All.class, new Intent().putExtra("position", 0).putExtra("title", title).putExtra("slug", slug));
    }

    @Test
    public void categoryPagesToTheEndAndOpensRows() throws Exception {
        Product_List_View_All a = open("Men's Fashion", "men-s-fashion").get();
        // Page 1 of the plain search query is the reference for the title, the subtitle count and
        // the first rows.
        JSONObject first = api("search&category_slug=men-s-fashion&page=1");
        assertEquals("Men's Fashion", a.getSupportActionBar().getTitle());
        // The subtitle is the server's count followed by two spaces and the word Products, so the
        // exact spacing matters.
        assertEquals(first.getString("count") + "  Products", a.getSupportActionBar().getSubtitle());
        assertFirstRows(a, first.getJSONArray("product_list"));
        scrollToEnd(grid(a));
        // Each scroll to the end should load one more page: 20 rows after the first scroll and 22
        // after the second, so page 3 adds 2 rows.
        idleUntil(() -> rows(a) == 20);
        scrollToEnd(grid(a));
        idleUntil(() -> rows(a) == 22);
        scrollToEnd(grid(a));
        // A third scroll past the last page must not start another load, so the footer spinner
        // stays gone.
        assertEquals(View.GONE, a.loading1.getVisibility());
        // Row 21 is the second item of page 3, because pages 1 and 2 fill rows 0 to 19 and page 3
        // starts at row 20; that is why index 1 of page 3's list is taken.
        JSONObject last = api("search&category_slug=men-s-fashion&page=3").getJSONArray("product_list").getJSONObject(1);
        // The click goes on root_view inside the row, not on the grid item, because that view
        // carries the click handler that opens the product.
        row(grid(a), 21).findViewById(R.id.root_view).performClick();
        Intent open = next(a);
        assertEquals(ProductDetailsNew.class.getName(), open.getComponent().getClassName());
        assertEquals(last.getString("product_slug"), open.getStringExtra("p_slug_id"));
        assertEquals(last.getString("product_id"), open.getStringExtra("p_id"));
    }

    @Test
    public void sortReloadsPageOneInThatOrderAndKeepsTheChoice() throws Exception {
        Product_List_View_All a = open("Electronics", "mobiles-tablets").get();
        a.findViewById(R.id.sort_by).performClick();
        // The fourth sort choice (index 3) must make the screen reload page 1 with the
        // product_search_short query and short=htl, as checked below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertFirstRows(a, api("product_search_short&category_slug=mobiles-tablets&short=htl&page=1").getJSONArray("product_list"));
        a.findViewById(R.id.sort_by).performClick();
        // Reopening the sort dialog must show the earlier choice still checked at index 3.
        assertEquals(3, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void filterBySubCategoryAndBrandThenReopenFromItsCache() throws Exception {
        Product_List_View_All a = open("Men's Fashion", "men-s-fashion").get();
        a.findViewById(R.id.filter_by).performClick();
        Intent f = next(a);
        assertEquals("men-s-fashion", f.getStringExtra("slug"));
        assertEquals("1", f.getStringExtra("cat_id"));
        // On the first open no filter has been applied yet, so prfilt is "0"; after a filter it
        // becomes "1".
        assertEquals("0", f.getStringExtra("prfilt"));
        Filter_Product fp = launch(Filter_Product.class, f).get();
        // The filter screen loads its data first and only then shows main, so the test waits for
        // that.
        idleUntil(() -> fp.findViewById(R.id.main).getVisibility() == View.VISIBLE);

        fp.findViewById(R.id.category_filter).performClick();
        Intent tree = next(fp);
        Category_Filter cf = launch(Category_Filter.class, tree).get();
        ListView cats = cf.findViewById(R.id.tw_cats);
        assertEquals("Men (22)", ((TextView) cf.findViewById(R.id.cat_title_name)).getText().toString());
        assertEquals("Shirts (14)", text(row(cats, 0), R.id.search_lasts));
        shadowOf(cats).performItemClick(0);
        idleUntil(cf::isFinishing);
        // The category picker's result goes back under request code 1; the brand picker's goes
        // back under 3 further down.
        shadowOf(fp).receiveResult(tree, 1, shadowOf(cf).getResultIntent());
        // Brand choice is only clickable once a category has been taken, so waiting on it shows
        // the category result was applied.
        idleUntil(() -> fp.findViewById(R.id.brand_filter).isClickable());
        assertEquals("Shirts", ((TextView) fp.findViewById(R.id.catname_sel)).getText().toString());

        fp.findViewById(R.id.brand_filter).performClick();
        Intent brands = next(fp);
        Brand_Filter bf = launch(Brand_Filter.class, brands).get();
        ListView names = bf.findViewById(R.id.top_cats);
        CheckBox urban = row(names, 0).findViewById(R.id.brand_cb);
        assertEquals("Urban Loom", urban.getText().toString());
        urban.performClick();
        shadowOf(bf).clickMenuItem(R.id.action_done);
        shadowOf(fp).receiveResult(brands, 3, shadowOf(bf).getResultIntent());
        assertEquals("Urban Loom", ((TextView) fp.findViewById(R.id.brand_sel)).getText().toString());
        shadowOf(fp).clickMenuItem(R.id.action_done);

        // The filter screen's result is handed back under request code 11, which makes the list
        // screen reload with the chosen category, brand and price range.
        shadowOf(a).receiveResult(f, 11, shadowOf(fp).getResultIntent());
        idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        // The price bounds in the expected query are the first range that filter_price gives for
        // men-shirts, the sub-category chosen above, so the test follows the seed data instead of
        // fixed prices.
        JSONObject shirts = api("filter_price&category_slug=men-shirts").getJSONArray("filter_price").getJSONObject(0);
        JSONObject narrowed = api("search_filter&category_slug=men-s-fashion&product_min_price=" + shirts.getString("min_price")
                + "&product_max_price=" + shirts.getString("max_price") + "&product_brand=1&product_category=11&product_sort=pr");
        assertEquals("Shirts", a.getSupportActionBar().getTitle());
        assertEquals(narrowed.getString("count") + "  Products", a.getSupportActionBar().getSubtitle());
        assertFirstRows(a, narrowed.getJSONArray("product_list"));

        a.findViewById(R.id.filter_by).performClick();
        Intent again = next(a);
        // After one filter has been applied the filter screen is opened with prfilt "1".
        assertEquals("1", again.getStringExtra("prfilt"));
        Filter_Product cached = launch(Filter_Product.class, again).get();
        // This time main is visible right after launch with no wait, because the filter screen
        // reuses what it cached on the first open.
        assertEquals(View.VISIBLE, cached.findViewById(R.id.main).getVisibility());
    }

    @Test
    public void wishToggleOfARow() throws Exception {
        ActivityController<Product_List_View_All> c = open("Men's Fashion", "men-s-fashion");
        // The shared wish helpers get the controller, the grid and page 1's product list, so they
        // can compare rows with the products they stand for.
        wishToggle(c, grid(c.get()), api("search&category_slug=men-s-fashion&page=1").getJSONArray("product_list"));
    }

    @Test
    public void aFailedWishChangesNothing() throws Exception {
        ActivityController<Product_List_View_All> c = open("Men's Fashion", "men-s-fashion");
        wishFails(c, grid(c.get()), api("search&category_slug=men-s-fashion&page=1").getJSONArray("product_list"));
    }

    @Test
    public void kohinoorDealsListTheirCategoryAndOfflineOffersRetry() throws Exception {
        Product_List_View_All a = open("Kohinoor Deals", "kohinoor-deals-1").get();
        JSONObject deals = api("search&category_slug=kohinoor-deals-1");
        assertEquals(deals.getString("count") + "  Products", a.getSupportActionBar().getSubtitle());
        assertFirstRows(a, deals.getJSONArray("product_list"));

        // With no network the screen is expected to show its retry control instead of a list.
        online(false);
        Product_List_View_All off = open("Shirts", "men-shirts").get();
        off.findViewById(R.id.retry).performClick();
        // Retry finishes this screen and starts it again with the same slug instead of reloading
        // in place.
        assertTrue(off.isFinishing());
        assertEquals("men-shirts", next(off).getStringExtra("slug"));
    }
}
