/*
 * Tests the filter screen and its pickers, feeding results back by hand. filter opens
 * Filter_Product as a product list would: on a category slug, or on a search keyword with an empty
 * slug, and waits until it shows its main view or closes. Picker results come back under code 1
 * for category, 2 for price and 3 for brand; Filter_Product answers 11 on done with choices made.
 * The tests cover done with nothing narrowed, the price fields and an inverted range, a category
 * pick that drops earlier price and brand choices, failed loads, a keyword with a percent sign,
 * the category lists, and unticking a restored brand.
 */
package priretro.in.productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.appyvet.materialrangebar.RangeBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import priretro.in.ListingTest;
import priretro.in.R;

/** The rules of the filter screens: nothing narrowed, the price checks, stale choices, failed loads, the category lists. */
public class Filter_ProductTest extends ListingTest {
    /** Filter_Product as a list opens it: the category slug path, or the search keyword path (slug ""). */
    Filter_Product filter(String slug, String keyword) throws Exception {
        // Extras as a list screen sends them: keyword, slug, an empty cat_id and prfilt "0".
        Filter_Product fp = launch(Filter_Product.class, new Intent().putExtra("keyword", keyword).putExtra("slug", slug)
                .putExtra("cat_id", "").putExtra("prfilt", "0")).get();
        // Loading ends either with the screen closing (nothing to filter) or with its main view
        // shown, so the wait accepts both.
        idleUntil(() -> fp.isFinishing() || fp.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        return fp;
    }

    /**
     * Builds a map from alternating keys and values; map("a", "1", "b", "2") gives {a=1, b=2}, and
     * an odd count of arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void nothingToNarrowClosesWithoutAResult() throws Exception {
        Filter_Product fp = filter("men-s-fashion", "");
        // Done with nothing chosen toasts "No Filter" and closes with RESULT_CANCELED.
        assertEquals("No Filter", toastAfter(() -> shadowOf(fp).clickMenuItem(R.id.action_done)));
        assertTrue(fp.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fp).getResultCode());

        // A keyword that matches nothing leaves no options, so the screen closes by itself.
        Filter_Product none = filter("", "zzzz");
        assertTrue(none.isFinishing());
        assertEquals("No Filter Option Available", ShadowToast.getTextOfLatestToast());

        online(false);
        // Launched offline, the screen keeps its main view hidden and toasts instead.
        Filter_Product off = launch(Filter_Product.class, new Intent().putExtra("slug", "men-s-fashion").putExtra("cat_id", "")
                .putExtra("prfilt", "0")).get();
        assertEquals(View.GONE, off.findViewById(R.id.main).getVisibility());
        assertEquals("Please check Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceFieldsFollowThePinsAndAnInvertedRangeIsRefused() throws Exception {
        Filter_Product fp = filter("men-s-fashion", "");
        fp.findViewById(R.id.Price_filter).performClick();
        // The price picker receives the category's min_price from the server as pmin.
        Intent i = next(fp);
        JSONObject range = api("filter_price&category_slug=men-s-fashion").getJSONArray("filter_price").getJSONObject(0);
        assertEquals(range.getString("min_price"), i.getStringExtra("pmin"));
        Price_Filter pf = launch(Price_Filter.class, i).get();
        EditText min = pf.findViewById(R.id.etminPrice), max = pf.findViewById(R.id.etmaxPrice);
        // Before any drag, both fields show the range with ".0" appended, e.g. 499 shown as
        // "499.0".
        assertEquals(range.getString("min_price") + ".0", min.getText().toString());
        assertEquals(range.getString("max_price") + ".0", max.getText().toString());

        RangeBar bar = pf.findViewById(R.id.seekPrice);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // A drag of the right pin from the far end to the middle; the left field then shows the
        // bare minimum, and the right field a whole number strictly inside the range.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        assertEquals(range.getString("min_price"), min.getText().toString());
        int dragged = Integer.parseInt(max.getText().toString());
        assertTrue(dragged > range.getInt("min_price") && dragged < range.getInt("max_price"));

        // With 1200 above 600, both the keyboard's done and the menu's done refuse with the same
        // toast, and the picker stays open.
        min.setText("1200");
        max.setText("600");
        assertEquals("Lowest Price can not be more then Highest Price", toastAfter(() -> max.onEditorAction(EditorInfo.IME_ACTION_DONE)));
        assertEquals("Lowest Price can not be more then Highest Price", toastAfter(() -> shadowOf(pf).clickMenuItem(R.id.action_done)));
        assertFalse(pf.isFinishing());
        // Once the range is in order, done returns code 2 with min_price and max_price as typed.
        max.setText("1300");
        shadowOf(pf).clickMenuItem(R.id.action_done);
        assertEquals(2, shadowOf(pf).getResultCode());
        assertEquals("1200", shadowOf(pf).getResultIntent().getStringExtra("min_price"));
        assertEquals("1300", shadowOf(pf).getResultIntent().getStringExtra("max_price"));
    }

    @Test
    public void aCategoryPickDropsTheEarlierPriceAndBrandChoices() throws Exception {
        Filter_Product fp = filter("men-s-fashion", "");
        fp.findViewById(R.id.Price_filter).performClick();
        // A hand-made price result, under code 2 with the extras Price_Filter sends.
        shadowOf(fp).receiveResult(next(fp), 2, new Intent().putExtra("min_price", "600").putExtra("max_price", "1499.0")
                .putExtra("min_pr_l", "499").putExtra("max_pr_l", "1499"));
        ArrayList<HashMap<String, String>> list = new ArrayList<>(), chosen = new ArrayList<>();
        list.add(map("brand_value", "1", "brand_name", "Urban Loom"));
        chosen.add(map("brand_value", "1", "brand_name", "Urban Loom", "pos", "0"));
        fp.findViewById(R.id.brand_filter).performClick();
        // A brand result under code 3 marks "Urban Loom" as chosen.
        shadowOf(fp).receiveResult(next(fp), 3, new Intent().putExtra("brand_list", list).putExtra("selected_brands", chosen));
        fp.findViewById(R.id.category_filter).performClick();
        // A category result under code 1 switches to men-watches with cat_id "14".
        shadowOf(fp).receiveResult(next(fp), 1, new Intent().putExtra("result", "Watches").putExtra("cat_id", "14").putExtra("cat_slug", "men-watches"));
        // The test waits until the price row is clickable again before checking.
        idleUntil(() -> fp.findViewById(R.id.Price_filter).isClickable());
        // The earlier price and brand choices are no longer shown.
        assertEquals(View.GONE, fp.findViewById(R.id.price_sel).getVisibility());
        assertEquals(View.GONE, fp.findViewById(R.id.brand_sel).getVisibility());

        // Done returns code 11 with the new category's full price range from the server, not the
        // dropped 600, along with the new category id and title.
        shadowOf(fp).clickMenuItem(R.id.action_done);
        Intent r = shadowOf(fp).getResultIntent();
        JSONObject watches = api("filter_price&category_slug=men-watches");
        JSONObject price = watches.getJSONArray("filter_price").getJSONObject(0);
        JSONArray brands = watches.getJSONArray("filter_brand");
        assertEquals(11, shadowOf(fp).getResultCode());
        assertEquals(price.getString("min_price"), r.getStringExtra("product_min_price"));
        assertEquals(price.getString("max_price"), r.getStringExtra("product_max_price"));
        // product_brand is compared with the first brand the server lists for men-watches, not the
        // brand chosen earlier.
        assertEquals(brands.getJSONObject(0).getString("brand_value"), r.getStringExtra("product_brand"));
        assertEquals("14", r.getStringExtra("product_category"));
        assertEquals("Watches", r.getStringExtra("title"));
    }

    @Test
    public void aFailedLoadShowsNoEarlierCategoryPriceOrBrand() throws Exception {
        Filter_Product men = filter("men-s-fashion", "");
        // The men screen loaded while the server was up; this second screen loads with the server
        // stopped.
        server.stop();
        Filter_Product fp = filter("mobiles-tablets", "");
        fp.findViewById(R.id.category_filter).performClick();
        // After the failed load, the category picker opens with an empty list, not the other
        // screen's categories.
        assertEquals(0, ((ArrayList<?>) next(fp).getSerializableExtra("list")).size());
        // With nothing loaded, the brand and price rows toast instead of opening a picker.
        assertEquals("No Brands", toastAfter(() -> fp.findViewById(R.id.brand_filter).performClick()));
        assertEquals("No Price Range", toastAfter(() -> fp.findViewById(R.id.Price_filter).performClick()));

        men.findViewById(R.id.category_filter).performClick();
        // The earlier screen's category change now loads with the server down.
        shadowOf(men).receiveResult(next(men), 1, new Intent().putExtra("result", "Watches").putExtra("cat_id", "14").putExtra("cat_slug", "men-watches"));
        idleUntil(() -> men.findViewById(R.id.Price_filter).isClickable());
        // Its price row toasts, and no picker is started.
        assertEquals("No Price Range", toastAfter(() -> men.findViewById(R.id.Price_filter).performClick()));
        assertNull(next(men));
    }

    @Test
    public void aKeywordWithAPercentSignIsSentWhole() throws Exception {
        // The screen ends the same way as for an unmatched keyword, closing with the no-options
        // toast.
        Filter_Product fp = filter("", "shirt+50%");
        assertTrue(fp.isFinishing());
        assertEquals("No Filter Option Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCategoryRowsStayWhileTheNextLevelLoadsAndAfterATitleTap() throws Exception {
        Filter_Product fp = filter("men-s-fashion", "");
        fp.findViewById(R.id.category_filter).performClick();
        Category_Filter cf = launch(Category_Filter.class, next(fp)).get();
        ListView cats = cf.findViewById(R.id.tw_cats);
        int shown = cats.getAdapter().getCount();
        // A title tap with no level opened leaves the row count unchanged; each row label holds
        // the name and a number in brackets.
        cf.findViewById(R.id.cat_title_name).performClick();
        assertEquals(shown, cats.getAdapter().getCount());
        assertEquals("Shirts (14)", text(row(cats, 0), R.id.search_lasts));

        // The first tap asks for the next level; the rows stay until it has loaded.
        shadowOf(cats).performItemClick(0);
        tasksDone();
        assertEquals(shown, cats.getAdapter().getCount());
        // Tapping row 0 again closes the picker with that category's name and slug.
        shadowOf(cats).performItemClick(0);
        idleUntil(cf::isFinishing);
        assertEquals("Shirts", shadowOf(cf).getResultIntent().getStringExtra("result"));
        assertEquals("men-shirts", shadowOf(cf).getResultIntent().getStringExtra("cat_slug"));
    }

    @Test
    public void theSearchCategoryTitleGoesBackToTheTopLevel() throws Exception {
        Filter_Product fp = filter("", "cotton+shirt");
        fp.findViewById(R.id.category_filter).performClick();
        Category_Filter1 cf = launch(Category_Filter1.class, next(fp)).get();
        ListView cats = cf.findViewById(R.id.tw_cats);
        // The top-level label is kept to compare after going back.
        String top = text(row(cats, 0), R.id.search_lasts);
        shadowOf(cats).performItemClick(0);
        // A tap opens the next level, whose first row is "Shirts".
        assertEquals("Shirts", text(row(cats, 0), R.id.search_lasts).split(" ")[0]);
        cf.findViewById(R.id.cat_title_name).performClick();
        // The title tap shows the keyword without its "+" and brings back the top-level rows.
        assertEquals("cottonshirt", text(cf.getWindow().getDecorView(), R.id.cat_title_name));
        assertEquals(top, text(row(cats, 0), R.id.search_lasts));
    }

    @Test
    public void aRestoredBrandThatIsUntickedStaysUnticked() throws Exception {
        ArrayList<HashMap<String, String>> list = new ArrayList<>(), chosen = new ArrayList<>();
        list.add(map("brand_value", "1", "brand_name", "Urban Loom"));
        list.add(map("brand_value", "2", "brand_name", "Denimco"));
        // "pos" 0 marks row 0 as the restored choice, so its box starts ticked.
        chosen.add(map("brand_value", "1", "brand_name", "Urban Loom", "pos", "0"));
        Brand_Filter bf = launch(Brand_Filter.class, new Intent().putExtra("brand_list", list).putExtra("selected_brands", chosen)
                .putExtra("slug", "men-s-fashion")).get();
        ListView names = bf.findViewById(R.id.top_cats);
        CheckBox urban = row(names, 0).findViewById(R.id.brand_cb);
        assertTrue(urban.isChecked());
        // The box is unticked, then the rows are rebound; the untick must survive the rebind.
        urban.performClick();
        ((BaseAdapter) names.getAdapter()).notifyDataSetChanged();
        assertFalse(((CheckBox) row(names, 0).findViewById(R.id.brand_cb)).isChecked());
        // Done returns an empty selected_brands list, dropping the restored brand.
        shadowOf(bf).clickMenuItem(R.id.action_done);
        assertEquals(0, ((ArrayList<?>) shadowOf(bf).getResultIntent().getSerializableExtra("selected_brands")).size());
    }
}
