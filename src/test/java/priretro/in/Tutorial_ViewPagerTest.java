/*
 * Checks the tour that a first Home opens and what Home does after it. The first Home starts the
 * tour before it loads any banners, and it is paused and stopped while the tour runs. The tour's
 * four pages are moved with next and back, and leaving past the last page saves "tour" in MyPrefs.
 * When the first Home comes back it finishes and starts a new Home, and that new Home shows its
 * sections without opening the tour again.
 */
package priretro.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static priretro.in.SplashScreenTest.next;
import static priretro.in.SplashScreenTest.prefs;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The tour that the first Home opens: four pages, back and next, and Home's sections once it is left. */
public class Tutorial_ViewPagerTest extends ShopTest {

    @Test
    public void firstHomeShowsTheTourThenItsSections() throws Exception {
        ActivityController<HomeNew> first = Robolectric.buildActivity(HomeNew.class).setup();
        Intent t = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(Tutorial_ViewPager.class.getName(), t.getComponent().getClassName());
        // Banners stay empty because the first Home leaves for the tour before loading anything.
        assertTrue(HomeNew.banners.isEmpty());
        first.pause().stop();

        Tutorial_ViewPager tour = Robolectric.buildActivity(Tutorial_ViewPager.class, t).setup().get();
        ViewPager pager = tour.findViewById(R.id.tutorial_pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page <= 3; page++) {
            tour.findViewById(R.id.next).performClick();
            // Each next moves exactly one page, taking the pager from 0 to 3.
            assertEquals(page, pager.getCurrentItem());
        }
        tour.findViewById(R.id.back).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Going back a page saves nothing; the tour is marked as seen only when it is left from
        // the end.
        assertNull(prefs("MyPrefs").getString("tour", null));
        tour.findViewById(R.id.next).performClick();
        tour.findViewById(R.id.next).performClick();
        // From page 2 the first next reaches page 3 and the second next, on the last page,
        // finishes the tour.
        assertTrue(tour.isFinishing());
        assertEquals("tour", prefs("MyPrefs").getString("tour", null));

        // back on Home, which now sets up its sections
        first.restart().resume();
        // Once the tour is marked seen, the first Home finishes and starts a new Home on restart
        // instead of filling itself.
        assertTrue(first.get().isFinishing());
        assertEquals(HomeNew.class.getName(), next(first.get()));
        HomeNew h = Robolectric.buildActivity(HomeNew.class).setup().get();
        idleUntil(() -> HomeNewTest.shown(h));
        // A Home started after the tour opens no other screen.
        assertNull(shadowOf(h).getNextStartedActivity());
    }
}
