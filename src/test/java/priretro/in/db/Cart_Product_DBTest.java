/*
 * Exercises the local tables through the static methods of Cart_Product_DB and Search_DB. Setup
 * opens "CARTDB" into the static bDatabase field, creates the tables twice, and points Search_DB
 * at the same connection, so the search history lives in the same file. Each test inserts rows,
 * reads them back in table order, then updates and deletes by the rows read back. The counts
 * asserted assume each test starts on an empty database.
 */
package priretro.in.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import priretro.in.search_DB.SearchModel;
import priretro.in.search_DB.Search_DB;

/** The tables of "CARTDB", opened the way SplashScreen opens it. */
@RunWith(RobolectricTestRunner.class)
public class Cart_Product_DBTest {

    @Before
    public void openDatabase() {
        // Every static call below uses this shared handle, so it must be set before any table is
        // created or read.
        Cart_Product_DB.bDatabase = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("CARTDB", Context.MODE_PRIVATE, null);
        Cart_Product_DB.CreateAllTable();
        // The second call must find the existing tables and not fail, as on a later app start.
        Cart_Product_DB.CreateAllTable(); // a second start finds the tables there
        // Search_DB gets the same connection, so its table is created in "CARTDB" too.
        Search_DB.mDatabase = Cart_Product_DB.bDatabase;
        Search_DB.createAllTable();
    }

    @Test
    public void cartRowsKeepEveryColumnThroughUpdateAndDelete() {
        // The 19 arguments are positional; the checks below pin each to its field: name, quantity,
        // price, delivery time, shipping, store, image, slug, selling price, discount, code,
        // rating, quantity price, quantity shipping, id, colour, colour variant id, size, size
        // variant id.
        Cart_Product_DB.insertProductCart("Shirt", 2, "499", "3", "40", "Store A", "a.png", "shirt-1",
                "799", "37", "P-1", "4.5", "998", "80", "11", "Red", "5", "M", "7");
        // Empty strings stand for a product without colour or size variants.
        Cart_Product_DB.insertProductCart("Jeans", 1, "999", "5", "0", "Store B", "b.png", "jeans-2",
                "1299", "23", "P-2", "4.0", "999", "0", "12", "", "", "", "");

        Cart_Model[] rows = Cart_Product_DB.getAllCarts();
        assertEquals(2, rows.length);
        // Rows come back in insertion order, so the shirt is first.
        Cart_Model shirt = rows[0];
        assertEquals("Shirt", shirt.p_name);
        assertEquals(2, shirt.p_qty);
        assertEquals("499", shirt.p_price);
        assertEquals("3", shirt.p_del_time);
        assertEquals("40", shirt.p_ship);
        assertEquals("Store A", shirt.p_store);
        assertEquals("a.png", shirt.p_image);
        assertEquals("shirt-1", shirt.getP_slug());
        assertEquals("799", shirt.p_sel_price);
        assertEquals("37", shirt.p_discount);
        assertEquals("P-1", shirt.p_code);
        assertEquals("4.5", shirt.p_ratting);
        assertEquals("998", shirt.p_qty_price);
        assertEquals("80", shirt.p_qty_ship);
        assertEquals("11", shirt.getP_ID());
        assertEquals("Red", shirt.pcolor);
        assertEquals("5", shirt.pcolorvId);
        assertEquals("M", shirt.psize);
        assertEquals("7", shirt.psizevId);

        // Quantity and a null colour are written back through the model read from the table; the
        // null must come back as null, and the jeans row must keep its quantity 1.
        shirt.p_qty = 3;
        shirt.pcolor = null;
        Cart_Product_DB.updateCartData(shirt);
        rows = Cart_Product_DB.getAllCarts();
        assertEquals(3, rows[0].p_qty);
        assertNull(rows[0].pcolor);
        assertEquals(1, rows[1].p_qty);

        // The row read after the update is deleted, and only the jeans remain.
        Cart_Product_DB.deleteCartData(rows[0]);
        rows = Cart_Product_DB.getAllCarts();
        assertEquals(1, rows.length);
        assertEquals("Jeans", rows[0].p_name);
    }

    @Test
    public void wishlistAndRecentRowsReadBackInTableOrder() {
        Wishlist_model wish = new Wishlist_model();
        wish.setProductName("Watch");
        wish.setProductPrice("1499");
        wish.setProductSellingPrice("1999");
        wish.setProductDiscount("25");
        wish.setProductAvgRates("4");
        wish.setProductImage("w.png");
        wish.setProductSlug("watch-3");
        wish.setProductID("13");
        Cart_Product_DB.insertWishList(wish);
        // Inserting the same model twice gives two rows; duplicates are not merged.
        Cart_Product_DB.insertWishList(wish);

        Wishlist_model[] wishes = Cart_Product_DB.getWishItems();
        assertEquals(2, wishes.length);
        assertEquals("Watch", wishes[0].getProductName());
        assertEquals("1499", wishes[0].getProductPrice());
        assertEquals("1999", wishes[0].getProductSellingPrice());
        assertEquals("25", wishes[0].getProductDiscount());
        assertEquals("4", wishes[0].getProductAvgRates());
        assertEquals("w.png", wishes[0].getProductImage());
        assertEquals("watch-3", wishes[0].getProductSlug());
        assertEquals("13", wishes[0].getProductID());

        // Both rows carry product id "13", so an update or delete keyed by that id would hit both;
        // one row left, priced 1399, shows each call acts on a single row.
        wishes[1].setProductPrice("1399");
        Cart_Product_DB.updatewishlistData(wishes[1]);
        Cart_Product_DB.deletewishlistData(wishes[0]);
        wishes = Cart_Product_DB.getWishItems();
        assertEquals(1, wishes.length);
        assertEquals("1399", wishes[0].getProductPrice());

        // Arguments run name, four values, image, slug and id; "Old" is inserted first.
        Cart_Product_DB.insertRecentList("Old", "1", "2", "3", "4", "o.png", "old-1", "1");
        Cart_Product_DB.insertRecentList("New", "5", "6", "7", "8", "n.png", "new-2", "2");
        RecentViewModel[] recent = Cart_Product_DB.getRecentItems();
        assertEquals("Old", recent[0].getProductName());
        assertEquals("new-2", recent[1].getProductSlug());
        assertEquals("2", recent[1].getProductID());
        // Deleting the oldest recent row leaves only "New".
        Cart_Product_DB.deleterecentlistData(recent[0]);
        recent = Cart_Product_DB.getRecentItems();
        assertEquals(1, recent.length);
        assertEquals("New", recent[0].getProductName());
    }

    @Test
    public void searchHistoryStoresListsUpdatesAndDeletes() {
        // Search texts come back in insertion order, starting with "red shirt".
        Search_DB.insertSearch("red shirt");
        Search_DB.insertSearch("watch");
        SearchModel[] searches = Search_DB.getallSearchData();
        assertEquals(2, searches.length);
        assertEquals("red shirt", searches[0].getText());

        // The first entry is renamed and the second deleted through the models read back; one row,
        // "blue shirt", must remain.
        searches[0].setText("blue shirt");
        Search_DB.updateSearch(searches[0]);
        Search_DB.deleteSearch(searches[1]);
        searches = Search_DB.getallSearchData();
        assertEquals(1, searches.length);
        assertEquals("blue shirt", searches[0].getText());
    }
}
