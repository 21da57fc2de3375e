/*
 * Robolectric tests of MainActivity, the drawer and toolbar base that HomeNew extends. home stores
 * the server's main categories in DataPreference under main_category, as the splash does, and then
 * opens Home through HomeNewTest.openHome, so the drawer is built from those categories. tapRow
 * clicks a drawer row and returns the intent it started. The tests cover the drawer rows, the
 * login entry before and after signIn, the cart and search menu items, the extras a notification
 * carries, and the goHome extra that opens My Orders after a payment.
 */
package priretro.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static priretro.in.HomeNewTest.openHome;
import static priretro.in.SplashScreenTest.prefs;
import static priretro.in.SplashScreenTest.signIn;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import priretro.in.bookcab.BookCab;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.DataPreference;
import priretro.in.model.WebView_All;
import priretro.in.priretro_ads.PriretroAds;
import priretro.in.productresult.MyCart;
import priretro.in.productresult.WishList;
import priretro.in.search_productresult.Banner_Tester;
import priretro.in.userlogin.LogInPage;
import priretro.in.userlogin.User_Profile_New;

/** The drawer base of Home and the other main screens: drawer rows, login entry, menu items and the extras it routes. */
public class MainActivityTest extends ShopTest {

    /** Taps row i of the drawer and returns the screen it opens. */
    static Intent tapRow(MainActivity a, int i) {
        ListView rows = a.mDrawerList1;
        // performItemClick takes a row view, so the row is built from the adapter and the list
        // never has to be laid out; the position and the id are both i.
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        return shadowOf(a).getNextStartedActivity();
    }

    static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Home with the main categories that the splash saved. */
    HomeNew home() throws Exception {
        // The categories are saved before openHome so that Home's drawer finds them when it is
        // built.
        new DataPreference(RuntimeEnvironment.getApplication()).saveData("main_category", server.get("/api.php?apiname=main_category"));
        return openHome(null);
    }

    @Test
    public void drawerOpensTheCategoriesAndTheUserScreens() throws Exception {
        HomeNew h = home();
        // The ten rows are Home at 0, the categories at 1 to 4, then login, wish list, cart, ads
        // and cab at 5 to 9.
        assertEquals(10, h.mDrawerList1.getAdapter().getCount());
        assertEquals("Home", h.mDrawerList1.getAdapter().getItem(0));
        // Row 0 is the Home already showing, so tapping it starts nothing.
        assertNull(tapRow(h, 0));
        Intent i = tapRow(h, 3);
        assertEquals(Sub_cat_new.class.getName(), screen(i));
        assertEquals("3", i.getStringExtra("catID"));
        assertEquals("Electronics", i.getStringExtra("title"));
        assertEquals(3, i.getIntExtra("position", 0));
        // For a guest, row 5 opens the login page; once a user has signed in, it opens the profile
        // instead, as the next test shows.
        assertEquals(LogInPage.class.getName(), screen(tapRow(h, 5)));
        assertEquals(WishList.class.getName(), screen(tapRow(h, 6)));
        assertEquals(MyCart.class.getName(), screen(tapRow(h, 7)));
        assertEquals(PriretroAds.class.getName(), screen(tapRow(h, 8)));
        assertEquals(BookCab.class.getName(), screen(tapRow(h, 9)));
    }

    @Test
    public void loginEntryLogsOutAUserAndOpensLoginForAGuest() throws Exception {
        signIn();
        // A wish row is stored here so that the logout can be seen clearing the local wish list.
        Cart_Product_DB.insertWishList(new Wishlist_model());
        HomeNew h = home();
        assertEquals("Logout", h.login.getText().toString());
        assertEquals("1", MainActivity.u_id);
        assertEquals(User_Profile_New.class.getName(), screen(tapRow(h, 5)));
        // Logout keeps the saved email but removes the id, empties the local wishes, clears u_id
        // and starts Home again.
        h.login.performClick();
        assertEquals("user_email", prefs("MyPrefs").getString("email", null));
        assertNull(prefs("MyPrefs").getString("id", null));
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        assertEquals(HomeNew.class.getName(), screen(shadowOf(h).getNextStartedActivity()));
        assertEquals("Login", h.login.getText().toString());
        assertNull(MainActivity.u_id);
        // The entry now reads Login, so the same click opens the login page instead.
        h.login.performClick();
        assertEquals(LogInPage.class.getName(), screen(shadowOf(h).getNextStartedActivity()));
    }

    @Test
    public void cartAndSearchMenuItems() throws Exception {
        // One cart row is inserted before Home opens, so CartList starts with one entry.
        Cart_Product_DB.insertProductCart("Shirt", 1, "799", "3-5 days", "0", "Fashion Hub", "s.png", "shirt", "1299", "38",
                "C1", "4", "799", "0", "1", "Blue", "1", "M", "2");
        HomeNew h = home();
        assertEquals(1, h.CartList.size());
        // Each menu click must be handled and must start its screen.
        assertTrue(shadowOf(h).clickMenuItem(R.id.action_cart_view));
        assertEquals(MyCart.class.getName(), screen(shadowOf(h).getNextStartedActivity()));
        assertTrue(shadowOf(h).clickMenuItem(R.id.action_search));
        assertEquals(Search_Activity.class.getName(), screen(shadowOf(h).getNextStartedActivity()));
    }

    @Test
    public void notificationOpensHomeAndItsPage() throws Exception {
        // These are the extras a notification carries: cat chooses between a category page and a
        // product page, and slug says which one.
        Intent n = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("title", "Shirts").putExtra("cat", "category").putExtra("slug", "men-shirts");
        MainActivity m = Robolectric.buildActivity(MainActivity.class, n).setup().get();
        // MainActivity finishes at once after starting both Home and the page.
        assertTrue(m.isFinishing());
        // the page opens on top of Home (the shadow hands back the last started first)
        Intent page = shadowOf(m).getNextStartedActivity();
        assertEquals(Product_List_View_All.class.getName(), screen(page));
        assertEquals("men-shirts", page.getStringExtra("slug"));
        assertEquals(HomeNew.class.getName(), screen(shadowOf(m).getNextStartedActivity()));

        // With cat set to product, the same slug extra routes to Banner_Tester instead of the
        // category list.
        n.putExtra("cat", "product").putExtra("slug", "nova-x5-smartphone-black");
        m = Robolectric.buildActivity(MainActivity.class, n).setup().get();
        assertEquals(Banner_Tester.class.getName(), screen(shadowOf(m).getNextStartedActivity()));
    }

    @Test
    public void afterPaymentHomeOpensMyOrders() throws Exception {
        signIn();
        // goHome set to yes with the title My Orders makes Home start the orders web page for the
        // signed-in user, whose id 1 ends up in the URL.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeNew.class).putExtra("goHome", "yes").putExtra("title", "My Orders");
        HomeNew h = openHome(i);
        Intent orders = shadowOf(h).getNextStartedActivity();
        assertEquals(WebView_All.class.getName(), screen(orders));
        assertEquals("My Orders", orders.getStringExtra("title"));
        assertEquals("https://www.shop.example/myorder_webpage.php?USER_PK_ID=1", orders.getStringExtra("feature_url"));
        // Home stays open underneath the orders page.
        assertFalse(h.isFinishing());
    }
}
