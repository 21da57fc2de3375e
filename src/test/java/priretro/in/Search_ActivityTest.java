/*
 * Checks the search screen's keyword handling and its saved history. The search helper types text,
 * fires the keyboard's search action and returns the screen that was started, or null if none was.
 * The history helper joins the list adapter's items with semicolons, newest first, so a whole list
 * can be checked in one assertion. Pausing and resuming the screen refreshes the list, and a new
 * launch shows the same entries, so the history outlives the screen.
 */
package priretro.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import priretro.in.search_productresult.Search_Result_List_Page;

/** The search screen (the search menu item of MainActivity opens it with no extras) and its history. */
public class Search_ActivityTest extends ListingTest {
    static Intent search(Search_Activity s, String typed) {
        EditText e = s.findViewById(R.id.search_text);
        e.setText(typed);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Returns null when nothing was started, which is how the blank keyword case is checked.
        return next(s);
    }

    static String history(Search_Activity s) {
        ListView l = s.findViewById(R.id.search_list);
        StringBuilder b = new StringBuilder();
        // Each entry ends with ';', so an empty history gives "" and one entry gives "blue
        // shirt;".
        for (int i = 0; i < l.getAdapter().getCount(); i++) b.append(l.getAdapter().getItem(i)).append(';');
        return b.toString();
    }

    @Test
    public void searchesAreKeptListedAgainAndRemovable() throws Exception {
        ActivityController<Search_Activity> c = launch(Search_Activity.class, new Intent());
        Search_Activity s = c.get();
        // Blank input made only of spaces counts as empty: it gives a toast and starts no results
        // screen.
        assertEquals("Please enter a keyword", toastAfter(() -> search(s, "  ")));
        assertNull(next(s));
        Intent results = search(s, "blue shirt");
        assertEquals(Search_Result_List_Page.class.getName(), results.getComponent().getClassName());
        // Spaces in search_key become '+', while the title keeps the text exactly as typed.
        assertEquals("blue+shirt", results.getStringExtra("search_key"));
        assertEquals("blue shirt", results.getStringExtra("title"));
        search(s, "jeans");
        c.pause().resume();
        // History lists the latest search first: "jeans" was searched after "blue shirt".
        assertEquals("jeans;blue shirt;", history(s));

        ListView l = s.findViewById(R.id.search_list);
        // Tapping an old entry runs it again and moves it to the top, as the history after the
        // next resume shows.
        shadowOf(l).performItemClick(1);
        assertEquals("blue+shirt", next(s).getStringExtra("search_key"));
        c.pause().resume();
        assertEquals("blue shirt;jeans;", history(s));
        // A long click on row 1 removes that entry ("jeans"), and the list updates at once with no
        // resume.
        l.getOnItemLongClickListener().onItemLongClick(l, row(l, 1), 1, 1);
        assertEquals("blue shirt;", history(s));
        ActivityController<Search_Activity> again = launch(Search_Activity.class, new Intent());
        assertEquals("blue shirt;", history(again.get()));
    }
}
