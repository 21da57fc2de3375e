/*
 * Checks where the launcher goes on its first run, for a guest and for a signed-in user, both
 * online and offline, and how it syncs the wish list. The launch helper builds the launcher and
 * waits until it has finished or shows the no_con panel, and next gives the class name of the
 * screen it started, or null. Signed-in users' wish lists come from the server and replace local
 * rows in Cart_Product_DB, with a copy saved under save_wish for later offline starts. The prefs
 * and next helpers are also used by the tour test.
 */
package priretro.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.DataPreference;
import priretro.in.userlogin.RegistrationPage;

/** The launcher: first run, guest, a logged-in user's wishlist sync, and the offline paths. */
public class SplashScreenTest extends ShopTest {

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started, so a check can assert that the launcher stayed put.
        return i == null ? null : i.getComponent().getClassName();
    }

    SplashScreen s;

    /** Starts the launcher and waits until it has moved on (finished) or shows the Retry panel. */
    SplashScreen launch() throws Exception {
        s = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleUntil(() -> s.isFinishing() || s.findViewById(R.id.no_con).getVisibility() == View.VISIBLE);
        return s;
    }

    @Test
    public void firstRunSavesTheCategoriesAndOpensRegistration() throws Exception {
        launch();
        assertEquals(RegistrationPage.class.getName(), next(s));
        // The main categories may be saved after the next screen has started, so the test waits
        // for them instead of reading them straight away.
        idleUntil(() -> !new DataPreference(s).getData("main_category").isEmpty());
        assertTrue(new DataPreference(s).getData("main_category").contains("\"Electronics\""));
    }

    @Test
    public void guestGoesHomeWithoutSync() throws Exception {
        // These exact email and password values mark a guest, so no wish sync runs and save_wish
        // stays empty.
        prefs("MyPrefs").edit().putString("email", "user_email").putString("password", "password").commit();
        launch();
        assertEquals(HomeNew.class.getName(), next(s));
        assertEquals("", prefs("save_wish").getString("wish", ""));
    }

    @Test
    public void loggedInUserWishlistReplacesTheLocalOneThenHome() throws Exception {
        signIn();
        // A blank local wish row is added first; exactly two rows afterwards show the server's
        // list replaced it instead of being added to it.
        Cart_Product_DB.insertWishList(new Wishlist_model());
        launch();
        assertEquals(HomeNew.class.getName(), next(s));
        Wishlist_model[] wish = Cart_Product_DB.getWishItems();
        assertEquals(2, wish.length);
        assertEquals("Slim Fit Cotton Shirt - Blue", wish[0].getProductName());
        // the price paid goes in productPrice, the struck price in productSellingPrice, as LogInPage stores them
        assertEquals("799", wish[0].getProductPrice());
        assertEquals("1299", wish[0].getProductSellingPrice());
        assertTrue(prefs("save_wish").getString("wish", "").contains("wireless-headphones-black"));
    }

    @Test
    public void offlineUserUsesTheSavedWishlist() throws Exception {
        signIn();
        // The saved copy is the server's own all_whishlist reply for user 1, fetched before going
        // offline, so the launcher has a stored list to read.
        prefs("save_wish").edit().putString("wish", server.get("/api.php?apiname=all_whishlist&USER_PK_ID=1")).commit();
        online(false);
        launch();
        assertEquals(HomeNew.class.getName(), next(s));
        assertEquals(2, Cart_Product_DB.getWishItems().length);
    }

    @Test
    public void offlineWithoutACopyShowsRetryUntilOnline() throws Exception {
        signIn();
        online(false);
        launch();
        // With no saved copy and no network the launcher stays open on the retry panel.
        assertFalse(s.isFinishing());
        // back asks twice before leaving while offline
        s.onBackPressed();
        assertEquals("Please click again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        s.findViewById(R.id.retry).performClick();
        // Retry while still offline keeps the panel and starts nothing.
        assertEquals(View.VISIBLE, s.findViewById(R.id.no_con).getVisibility());
        assertNull(next(s));

        online(true);
        s.findViewById(R.id.retry).performClick();
        idleUntil(() -> s.isFinishing());
        assertEquals(HomeNew.class.getName(), next(s));
        assertEquals(2, Cart_Product_DB.getWishItems().length);
    }

    @Test
    public void theNetworkReturningGoesOn() throws Exception {
        signIn();
        online(false);
        launch();
        online(true);
        // The connectivity broadcast alone is enough for the waiting launcher to go on, with no
        // tap on retry.
        s.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> s.isFinishing());
        // The panel is set INVISIBLE rather than GONE once the launcher goes on.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.no_con).getVisibility());
        assertEquals(HomeNew.class.getName(), next(s));
    }
}
