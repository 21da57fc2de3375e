/*
 * Tests Search_Result_List_Page, opened as the search screen opens it, by comparing its action bar
 * and grid with the test server's JSON for the same keyword. The sort helper opens the sort dialog
 * and can pick an entry, waiting until the full-screen loading view hides. The filter helper taps
 * the filter item and advances the main looper 600 ms before it reads the next started intent. In
 * the filter test each activity runs alone, so results from Category_Filter1 and Filter_Product
 * are passed back by hand with receiveResult, and sorting is then checked to stay within the
 * filtered set.
 */
package priretro.in.search_productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import priretro.in.ListingTest;
import priretro.in.R;
import priretro.in.productresult.Category_Filter1;
import priretro.in.productresult.Filter_Product;

/** The search results: count, paging, sort, the filter on the keyword path and the wish toggle. */
public class Search_Result_List_PageTest extends ListingTest {
    /** The extras Search_Activity puts: the keyword with "+" for spaces, and the title. */
    ActivityController<Search_Result_List_Page> open(String keyword) throws Exception {
        // Spaces become + in search_key while the title keeps the typed words, so "shirt 50%"
        // arrives as shirt+50%.
        return show(Search_Result_List_Page.class, new Intent().putExtra("search_key", keyword.replace(" ", "+")).putExtra("title", keyword));
    }

    /** Opens the sort dialog and picks a label (none for -1), waiting for page 1 in that order. */
    static AlertDialog sort(Search_Result_List_Page a, int choice) throws Exception {
        shadowOf(a).clickMenuItem(R.id.action_sort);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A negative choice leaves the dialog open, so the caller can read the checked position or
        // the labels and then dismiss it.
        if (choice >= 0) {
            shadowOf(d).clickOnItem(choice);
            // Picking an entry reloads page 1, so the wait is on the full-screen loading view and
            // not on the paging spinner loading1.
            idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        }
        return d;
    }

    /** The filter screen that the filter item opens once its reveal has run. */
    static Intent filter(Search_Result_List_Page a) {
        shadowOf(a).clickMenuItem(R.id.action_filter);
        // The 600 ms covers the reveal that runs before the filter screen starts. When there are
        // no products, the next intent stays null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return next(a);
    }

    @Test
    public void resultsShowCountPageToTheEndAndOpenRows() throws Exception {
        Search_Result_List_Page a = open("shirt").get();
        assertEquals("shirt", a.getSupportActionBar().getTitle());
        assertEquals(api("search&keyword=shirt").getString("count") + "  Products", a.getSupportActionBar().getSubtitle());
        // 10 rows on page 1 and 14 after one scroll mean that page 2 holds 4 products and is the
        // last page, so the second scroll must not show the spinner.
        assertEquals(10, rows(a));
        scrollToEnd(grid(a));
        idleUntil(() -> rows(a) == 14);
        scrollToEnd(grid(a));
        assertEquals(View.GONE, a.loading1.getVisibility());
        JSONObject last = api("search&keyword=shirt&page=2").getJSONArray("product_list").getJSONObject(3);
        // Index 13 is the fourth and last row of page 2, and it is matched by its slug and id.
        row(grid(a), 13).findViewById(R.id.root_view).performClick();
        Intent open = next(a);
        assertEquals(last.getString("product_slug"), open.getStringExtra("p_slug_id"));
        assertEquals(last.getString("product_id"), open.getStringExtra("p_id"));
    }

    @Test
    public void aFailedPageIsAskedAgainAndASortAfterTheLastPagePagesAfresh() throws Exception {
        Search_Result_List_Page a = open("shirt").get();
        // Once page 2 has arrived, 14 rows show. The sort then drops the list back to page 1's 10
        // rows, and the next scroll must fetch page 2 again rather than treat the list as
        // finished.
        failedPageAskedAgain(a, api("search&keyword=shirt&page=2").getJSONArray("product_list").getJSONObject(0));
        assertEquals(14, rows(a));
        sort(a, 2);
        assertEquals(10, rows(a));
        scrollToEnd(grid(a));
        idleUntil(() -> rows(a) == 14);
    }

    @Test
    public void aFailedSearchAsksToTryAgain() throws Exception {
        server.stop();
        Search_Result_List_Page a = open("shirt").get();
        // With the server stopped, the first request fails. A toast asks the user to try again,
        // and the subtitle stays unset because no count arrived.
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(a.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aKeywordWithAPercentSignIsSentWhole() throws Exception {
        // No error toast appears and the empty-result view shows, so the server answered a keyword
        // that contains a literal %.
        Search_Result_List_Page a = open("shirt 50%").get();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_prods).getVisibility());
    }

    @Test
    public void noMatchShowsNoProductsAndNeitherSortNorFilter() throws Exception {
        Search_Result_List_Page a = open("zzzz").get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_prods).getVisibility());
        // With no results, the sort item opens no dialog and the filter item starts no activity.
        shadowOf(a).clickMenuItem(R.id.action_sort);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(filter(a));
    }

    @Test
    public void sortReloadsPageOneInThatOrderAndKeepsTheChoice() throws Exception {
        Search_Result_List_Page a = open("shirt").get();
        AlertDialog d = sort(a, -1);
        // Before any choice nothing is checked. The four labels are the entries that sort picks by
        // index, in this order.
        assertEquals(-1, d.getListView().getCheckedItemPosition());
        String[] labels = {"Popularity", "Fresh Arrival", "Price : Low to High", "Price : High to Low"};
        for (int i = 0; i < 4; i++) assertEquals(labels[i], d.getListView().getAdapter().getItem(i));
        d.dismiss();
        sort(a, 2);
        // Choice 2, Low to High, must give the first rows of the product_search_short page with
        // short=lth.
        assertFirstRows(a, api("product_search_short&keyword=shirt&short=lth&page=1").getJSONArray("product_list"));
        // When the dialog is reopened, the earlier choice is still checked.
        assertEquals(2, sort(a, -1).getListView().getCheckedItemPosition());
    }

    @Test
    public void filterByTheCategoryTreeThenSortWithinIt() throws Exception {
        Search_Result_List_Page a = open("cotton shirt").get();
        JSONObject all = api("search&keyword=cotton+shirt");
        Intent f = filter(a);
        assertEquals("cotton+shirt", f.getStringExtra("keyword"));
        // On the keyword path the slug is empty and cat_id is the search response's category_id.
        // prfilt is "0" before any filter is applied and "1" after, as the last assertion checks.
        assertEquals("", f.getStringExtra("slug"));
        assertEquals(all.getString("category_id"), f.getStringExtra("cat_id"));
        assertEquals("0", f.getStringExtra("prfilt"));
        Filter_Product fp = launch(Filter_Product.class, f).get();
        // Filter_Product shows its main view only once it is ready, so the wait keeps the category
        // click from coming too early.
        idleUntil(() -> fp.findViewById(R.id.main).getVisibility() == View.VISIBLE);

        fp.findViewById(R.id.category_filter).performClick();
        Intent tree = next(fp);
        Category_Filter1 cf = launch(Category_Filter1.class, tree).get();
        ListView cats = cf.findViewById(R.id.tw_cats);
        View top = cf.getWindow().getDecorView();
        // The tree's title starts as the keyword with + removed. Each tap moves one level down and
        // puts the tapped row's label and count in the title, so Men leads to Shirts.
        assertEquals("cottonshirt", text(top, R.id.cat_title_name));
        assertEquals("Men (" + all.getString("count") + ")", text(row(cats, 0), R.id.search_lasts));
        shadowOf(cats).performItemClick(0);
        assertEquals("Men (" + all.getString("count") + ")", text(top, R.id.cat_title_name));
        assertEquals("Shirts (" + all.getString("count") + ")", text(row(cats, 0), R.id.search_lasts));
        shadowOf(cats).performItemClick(0);
        // The tree's result is handed to Filter_Product by hand. The wait for the price filter to
        // become clickable again comes before Done is pressed.
        shadowOf(fp).receiveResult(tree, shadowOf(cf).getResultCode(), shadowOf(cf).getResultIntent());
        idleUntil(() -> fp.findViewById(R.id.Price_filter).isClickable());
        shadowOf(fp).clickMenuItem(R.id.action_done);
        Intent r = shadowOf(fp).getResultIntent();

        // The filter screen's result goes back to the results screen, which must reload with the
        // filter applied.
        shadowOf(a).receiveResult(f, shadowOf(fp).getResultCode(), r);
        idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        // The expected request is built from the result's min price, max price and brand, the
        // keyword and category 11, with the sort code appended. The filtered load must match pr
        // and leave the first entry checked, and choice 3 must match htl.
        String filter = "search_filter&product_min_price=" + r.getStringExtra("product_min_price") + "&product_max_price="
                + r.getStringExtra("product_max_price") + "&keyword=cotton+shirt&product_brand=" + r.getStringExtra("product_brand")
                + "&product_category=11&product_sort=";
        JSONObject narrowed = api(filter + "pr");
        // After filtering, the title becomes the name of the chosen category.
        assertEquals("Shirts", a.getSupportActionBar().getTitle());
        assertEquals(narrowed.getString("count") + "  Products", a.getSupportActionBar().getSubtitle());
        assertFirstRows(a, narrowed.getJSONArray("product_list"));
        AlertDialog d = sort(a, -1);
        assertEquals(0, d.getListView().getCheckedItemPosition());
        d.dismiss();
        sort(a, 3);
        assertFirstRows(a, api(filter + "htl").getJSONArray("product_list"));
        assertEquals("1", filter(a).getStringExtra("prfilt"));
    }

    @Test
    public void wishToggleOfARow() throws Exception {
        ActivityController<Search_Result_List_Page> c = open("shirt");
        wishToggle(c, grid(c.get()), api("search&keyword=shirt&page=1").getJSONArray("product_list"));
    }

    @Test
    public void aFailedWishChangesNothing() throws Exception {
        ActivityController<Search_Result_List_Page> c = open("shirt");
        wishFails(c, grid(c.get()), api("search&keyword=shirt&page=1").getJSONArray("product_list"));
    }
}
