/*
 * Checks that CommonUtils returns the wishlist, cart and recently viewed tables as lists in
 * insertion order, oldest first. Setup opens "CARTDB" into the static handle of Cart_Product_DB
 * and creates the tables before any call, since CommonUtils reads through that handle. The
 * wishlist test pins each AddtoWishList argument to its field and checks that a delete removes one
 * row.
 */
package priretro.in.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.RecentViewModel;
import priretro.in.db.Wishlist_model;

/** The local lists that the screens read through CommonUtils, on "CARTDB" opened as SplashScreen does. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Before
    public void openDatabase() {
        // CommonUtils reads this static handle, so it is set and the tables created before each
        // test.
        Cart_Product_DB.bDatabase = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("CARTDB", Context.MODE_PRIVATE, null);
        Cart_Product_DB.CreateAllTable();
    }

    @Test
    public void wishlistKeepsTheArgumentsInColumnOrder() {
        // as the list screens call it: name, price paid, struck price, discount, rating, image, slug, id
        CommonUtils.AddtoWishList("Watch", "1499", "1999", "25", "4", "w.png", "watch-1", "31");
        // A second, different row shows that entries keep their insertion order.
        CommonUtils.AddtoWishList("Shoes", "999", "1299", "23", "3", "s.png", "shoes-2", "32");

        List<Wishlist_model> wish = CommonUtils.GetAllWish();
        assertEquals(2, wish.size());
        Wishlist_model watch = wish.get(0);
        assertEquals("Watch", watch.getProductName());
        assertEquals("1499", watch.getProductPrice());
        assertEquals("1999", watch.getProductSellingPrice());
        assertEquals("25", watch.getProductDiscount());
        assertEquals("4", watch.getProductAvgRates());
        assertEquals("w.png", watch.getProductImage());
        assertEquals("watch-1", watch.getProductSlug());
        assertEquals("31", watch.getProductID());
        assertEquals("shoes-2", wish.get(1).getProductSlug());

        // a deletion by the id read back removes that row only
        Cart_Product_DB.deletewishlistData(watch);
        // After the delete, only "Shoes" remains.
        wish = CommonUtils.GetAllWish();
        assertEquals(1, wish.size());
        assertEquals("Shoes", wish.get(0).getProductName());
    }

    @Test
    public void cartAndRecentComeInTableOrderOldestFirst() {
        Cart_Product_DB.insertProductCart("Shirt", 2, "499", "3", "40", "Store A", "a.png", "shirt-1",
                "799", "37", "P-1", "4.5", "998", "80", "11", "Red", "5", "M", "7");
        Cart_Product_DB.insertProductCart("Jeans", 1, "999", "5", "0", "Store B", "b.png", "jeans-2",
                "1299", "23", "P-2", "4.0", "999", "0", "12", "", "", "", "");
        // The cart list follows insertion order, shirt then jeans.
        List<Cart_Model> cart = CommonUtils.GetCartData();
        assertEquals(2, cart.size());
        assertEquals("shirt-1", cart.get(0).getP_slug());
        assertEquals("jeans-2", cart.get(1).getP_slug());

        // ProductDetailsNew drops index 0 when ten are kept: it must be the first one viewed
        Cart_Product_DB.insertRecentList("Old", "1", "2", "0", "0", "o.png", "old-1", "1");
        Cart_Product_DB.insertRecentList("New", "1", "2", "0", "0", "n.png", "new-2", "2");
        // The first row viewed comes back at index 0.
        List<RecentViewModel> recent = CommonUtils.GetAllRecent();
        assertEquals("old-1", recent.get(0).getProductSlug());
        assertEquals("new-2", recent.get(1).getProductSlug());
    }
}
