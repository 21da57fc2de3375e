/*
 * Robolectric test that opens the AR screen without extras, then checks its title and the visible
 * text view in its page layout, and checks that the toolbar's up button finishes the screen.
 */
package priretro.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The AR screen, opened as Home's AR card opens it (no extras). */
public class ARActivityTest extends ShopTest {

    @Test
    public void opensWithItsStandInViewAndGoesBack() {
        ARActivity ar = Robolectric.buildActivity(ARActivity.class).setup().get();
        assertEquals("Wind Virtuality", ar.getSupportActionBar().getTitle());
        // The content frame's first child is the inflated layout, and the view at index 1 of that
        // layout is the text view checked below.
        ViewGroup page = (ViewGroup) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0);
        TextView standIn = (TextView) page.getChildAt(1);
        assertEquals(View.VISIBLE, standIn.getVisibility());
        assertTrue(standIn.getText().toString().contains("stand-in"));
        shadowOf(ar).clickMenuItem(android.R.id.home);
        assertTrue(ar.isFinishing());
    }
}
