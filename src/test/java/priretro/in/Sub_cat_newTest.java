/*
 * Checks the screen for one main category, opened from the third drawer row of Home: its
 * sub-category list, its banner strip and its best-seller strip, and where each tap leads. The
 * main categories are saved from the server before Home opens, so the drawer and the sub-category
 * list read the seed's data. Banners and best sellers come from the HomeNew statics that Home
 * fills, which is why the expected values are read from HomeNew. The tapList helper builds the row
 * view from the adapter, clicks it, and returns the activity it started.
 */
package priretro.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static priretro.in.HomeNewTest.tapBanner;
import static priretro.in.MainActivityTest.screen;
import static priretro.in.MainActivityTest.tapRow;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import priretro.in.model.DataPreference;
import priretro.in.productresult.ProductDetailsNew;
import priretro.in.search_productresult.Banner_Tester;
import priretro.in.search_productresult.New_Best_Products;

/** A main category opened from the drawer: its sub-categories, the banner strip and the best sellers. */
public class Sub_cat_newTest extends ShopTest {

    static Intent tapList(ListView rows, int i) {
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        // The row's context is the activity hosting the list, so its shadow gives the started
        // intent.
        return shadowOf((android.app.Activity) rows.getContext()).getNextStartedActivity();
    }

    @Test
    public void subCategoriesBannersAndBestSellers() throws Exception {
        new DataPreference(RuntimeEnvironment.getApplication()).saveData("main_category", server.get("/api.php?apiname=main_category"));
        HomeNew h = HomeNewTest.openHome(null);
        Sub_cat_new s = Robolectric.buildActivity(Sub_cat_new.class, tapRow(h, 3)).setup().get();
        ListView rows = s.findViewById(R.id.category_listview);
        idleUntil(() -> s.findViewById(R.id.loading).getVisibility() == View.GONE);
        // The adapter holds five rows for this category, with the whole-category entry at 0 and
        // "Tablets" at 2.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("Tablets", rows.getAdapter().getItem(2));
        // row 0 lists the whole category under the screen's title
        Intent i = tapList(rows, 0);
        assertEquals(Product_List_View_All.class.getName(), screen(i));
        assertEquals("Electronics", i.getStringExtra("title"));
        assertEquals("mobiles-tablets", i.getStringExtra("slug"));
        i = tapList(rows, 2);
        assertEquals("Tablets", i.getStringExtra("title"));
        assertEquals("tablets", i.getStringExtra("slug"));
        // Position carries the tapped row's index, 2 here.
        assertEquals(2, i.getIntExtra("position", 0));

        assertEquals("women-sarees", tapBanner(s, 2).getStringExtra("slug"));
        assertEquals(Banner_Tester.class.getName(), screen(tapBanner(s, 1)));
        // Banner 3 opens nothing, and it still opens nothing after its banner_link is cleared.
        assertNull(tapBanner(s, 3));
        HomeNew.banners.get(3).put("banner_link", ""); // a banner that links nowhere opens nothing
        assertNull(tapBanner(s, 3));

        RecyclerView top = s.findViewById(R.id.top_populars);
        assertEquals(HomeNew.Best_Seller.size(), top.getAdapter().getItemCount());
        // The holder for position 0 is created and bound through the adapter directly instead of
        // through layout, so its root_view click can be tested.
        RecyclerView.ViewHolder vh = top.getAdapter().createViewHolder(top, 0);
        top.getAdapter().bindViewHolder(vh, 0);
        vh.itemView.findViewById(R.id.root_view).performClick();
        i = shadowOf(s).getNextStartedActivity();
        assertEquals(ProductDetailsNew.class.getName(), screen(i));
        assertEquals(HomeNew.Best_Seller.get(0).get("product_slug"), i.getStringExtra("p_slug_id"));
        s.findViewById(R.id.top_more).performClick();
        i = shadowOf(s).getNextStartedActivity();
        assertEquals(New_Best_Products.class.getName(), screen(i));
        // "More" opens the full best-seller list with the same URL that Home keeps in bsdata.
        assertEquals(HomeNew.bsdata, i.getStringExtra("url"));

        s.onBackPressed();
        assertTrue(s.isFinishing());
        // Back does not just close: it finishes the screen and starts Home.
        assertEquals(HomeNew.class.getName(), screen(shadowOf(s).getNextStartedActivity()));
    }
}
