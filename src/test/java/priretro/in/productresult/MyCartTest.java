/*
 * Tests the cart activity under Robolectric against the test server that ShopTest supplies as
 * server. Each test seeds the local cart table with addRow, which stores prices and shipping as
 * they stood when a row was added. Some tests then log in through shared preferences. The activity
 * is opened through open(), which waits until its server refresh has run. Row buttons and
 * confirmation dialogs are driven through row() and confirm(), which idle the main looper so list
 * children and dialog results exist before the assertions on the note, footer sums, row texts,
 * toasts and stored rows.
 */
package priretro.in.productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.ShopTest;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.CommonUtils;

/** The cart (MyCart): rows refreshed by the server, quantities, removal, move to the wishlist, continue shopping. */
public class MyCartTest extends ShopTest {

    /** A cart row as ProductDetailsNew stores it, with the prices of when it was added. */
    public static void addRow(String name, int qty, int price, int ship, String id, String color, String colorId, String size, String sizeId) {
        // Prices and shipping are stored as strings, with line totals precomputed from the
        // quantity: qty 2, price 700 and ship 40 store "1400" and "80". The actual price is stored
        // as price plus 100, the slug as "slug-" plus id and the product code as "PR" plus id.
        Cart_Product_DB.insertProductCart(name, qty, "" + price, "2 days", "" + ship, "Fashion Hub", "https://www.shop.example/p.jpg",
                "slug-" + id, "" + (price + 100), "10", "PR" + id, "4.0", "" + price * qty, "" + ship * qty, id, color, colorId, size, sizeId);
    }

    /** Logged in as the seed's user 1, who has seen the tutorial. */
    public static void login() {
        // commit() writes synchronously, so an activity built after this call already finds user
        // id "1" and the other keys.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("id", "1")
                .putString("email", "asha@shop.example").putString("name", "Asha Rao").putString("cradit", "150").putString("tour", "tour").commit();
    }

    /** Opens the cart and waits until the server's refresh has been applied. */
    MyCart open() throws InterruptedException {
        // setup() carries the activity through create, start and resume before the wait below.
        MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
        // The refresh counts as done once the latest dialog is gone or hidden; a null dialog also
        // passes, so the wait ends when no dialog was ever shown.
        idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return cart;
    }

    static String text(View v, int id) {
        // Throws ClassCastException if id names a view that is not a TextView, and
        // NullPointerException if v has no such child.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(MyCart cart, int i) throws InterruptedException {
        // ListView creates its child views during layout, so this waits until there is a child for
        // every adapter item; only then does getChildAt(i), which counts attached children, match
        // adapter position i in these short lists.
        idleUntil(() -> cart.cart_list.getChildCount() == cart.cart_list.getAdapter().getCount());
        return cart.cart_list.getChildAt(i);
    }

    /** Answers the open dialog, which must ask this, with its positive button. */
    static void confirm(String question) {
        // Reads the most recent AlertDialog, so this must follow the click that opened it; a
        // different message fails the test before anything is clicked.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, such as the local
        // removal, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheRowsTheServerStillSellsAtItsPrices() throws Exception {
        // Four rows are stored, but only two survive the refresh: product 44 is out of stock and
        // 999 is unknown to the server, so both are dropped and the kept rows stay in stored
        // order. The shirt is repriced from 700 to 799, so two make 1598; with the headphones'
        // 2499 the sum is 4097, and the stored shipping of 40 each becomes the server's zero,
        // hence FREE.
        addRow("Slim Fit Cotton Shirt - Blue", 2, 700, 40, "1", "Blue", "100", "M", "102");
        addRow("VoltMax Power Bank 20000 mAh", 1, 1599, 0, "44", "", "", "", "");   // out of stock
        addRow("Old product", 1, 100, 0, "999", "", "", "", "");                   // no longer sold
        addRow("Wireless Headphones - Black", 1, 2499, 0, "40", "Black", "4000", "", "");
        MyCart cart = open();

        assertEquals("Your shopping cart contains: 2 products", cart.note.getText().toString());
        assertEquals("4097 Rs.", cart.footerPrice.getText().toString());
        assertEquals("FREE", cart.sheeping.getText().toString());
        assertEquals("4097 Rs.", cart.footerTotal.getText().toString());
        View shirt = row(cart, 0);
        assertEquals("Slim Fit Cotton Shirt - Blue", text(shirt, R.id.tvCartProductName));
        assertEquals("1598 Rs.", text(shirt, R.id.tvCartProductPrice));
        assertEquals("1299 Rs.", text(shirt, R.id.productActualPrice));
        // (1299 - 799) / 1299 is about 0.385, shown as 38 percent.
        assertEquals("38  % Off", text(shirt, R.id.offPrice));
        assertEquals("Free Shipping", text(shirt, R.id.tvShipping));
        assertEquals("By Store : Fashion Hub", text(shirt, R.id.tvCartStoreTitle));
        assertEquals("Color : Blue | Size : M ", text(shirt, R.id.tvCartColorSize));
        assertEquals("Deliver within 3-5 days Days", text(shirt, R.id.tvDeliveryTime));
        assertEquals("Wireless Headphones - Black", text(row(cart, 1), R.id.tvCartProductName));

        // The refresh rewrites the table as well as the display: the dropped rows are gone and the
        // shirt's stored price, line total and shipping carry the server's figures.
        Cart_Model[] db = Cart_Product_DB.getAllCarts();
        assertEquals(2, db.length);
        assertEquals("799", db[0].getP_price());
        assertEquals("1598", db[0].getP_qty_price());
        assertEquals("0", db[0].getP_qty_ship());
        assertEquals("40", db[1].getP_ID());
    }

    @Test
    public void quantityStaysBetweenOneAndTheStock() throws Exception {
        addRow("Leather Tote Bag - Tan", 5, 2499, 0, "33", "Tan", "3300", "", "");   // the server has 6
        MyCart cart = open();
        View tote = row(cart, 0);
        // Stored quantity 5 against a stock of 6: one plus reaches 6, so the total is 6 × 2499 =
        // 14994, and a second plus is refused with a toast and leaves 6.
        tote.findViewById(R.id.pluse).performClick();
        // The row is looked up again after every click because the list may rebind its children
        // when a quantity changes.
        assertEquals("6", text(row(cart, 0), R.id.tvQuantity));
        assertEquals("14994 Rs.", cart.footerTotal.getText().toString());
        row(cart, 0).findViewById(R.id.pluse).performClick();
        assertEquals("Product reached at maximum quantity available in stock", ShadowToast.getTextOfLatestToast());
        assertEquals("6", text(row(cart, 0), R.id.tvQuantity));
        // Six minus clicks from 6 would reach 0, but the quantity stops at 1, and the stored
        // quantity and line total follow the displayed ones.
        for (int i = 0; i < 6; i++) row(cart, 0).findViewById(R.id.minus).performClick();
        assertEquals("1", text(row(cart, 0), R.id.tvQuantity));
        assertEquals("2499 Rs.", cart.footerPrice.getText().toString());
        assertEquals(1, Cart_Product_DB.getAllCarts()[0].getP_qty());
        assertEquals("2499", Cart_Product_DB.getAllCarts()[0].getP_qty_price());
    }

    @Test
    public void removesMovesToTheWishlistAndContinuesShopping() throws Exception {
        login();
        // The earbuds are in the local wishlist before the cart opens, so moving them is refused
        // further down.
        CommonUtils.AddtoWishList("Earbuds Pro - White", "1999", "3999", "50", "4.0", "https://www.shop.example/e.jpg", "earbuds-pro-white", "42");
        addRow("Earbuds Pro - White", 1, 1999, 0, "42", "White", "4200", "", "");
        addRow("Wireless Headphones - White", 1, 2499, 0, "41", "White", "4100", "", "");
        addRow("Leather Tote Bag - Tan", 1, 2499, 0, "33", "Tan", "3300", "", "");           // the server has 6
        addRow("Slim Fit Cotton Shirt - White", 6, 799, 0, "2", "White", "200", "L", "203");  // and 25
        MyCart cart = open();

        row(cart, 0).findViewById(R.id.addTowish).performClick();
        confirm("Would you like to add this product in your Wishlist..?");
        // The refused move leaves the earbuds in the cart, as the count of 3 products below
        // confirms.
        assertEquals("Product is already in your Wishlist", ShadowToast.getTextOfLatestToast());

        row(cart, 1).findViewById(R.id.addTowish).performClick();
        confirm("Would you like to add this product in your Wishlist..?");
        // The move completes only after the server answers, so the wait is on its toast; the
        // headphones then leave the cart, follow the earbuds in the local wishlist at the
        // refreshed price, and appear on the server's list for user 1.
        idleUntil(() -> "Product Added to wish list..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your shopping cart contains: 3 products", cart.note.getText().toString());
        assertEquals("41", CommonUtils.GetAllWish().get(1).getProductID());
        assertEquals("2499", CommonUtils.GetAllWish().get(1).getProductPrice());
        assertTrue(server.get("/api.php?apiname=all_whishlist&USER_PK_ID=1").contains("\"product_id\":\"41\""));
        // the shirt has moved up a row; its limit is still its own stock
        row(cart, 2).findViewById(R.id.pluse).performClick();
        // From 6, one plus gives 7; had the tote's limit of 6 applied, it would have been refused.
        assertEquals("7", text(row(cart, 2), R.id.tvQuantity));

        // Row 0 is still the earbuds, whose move was refused; removing them leaves the tote first
        // and two stored rows.
        row(cart, 0).findViewById(R.id.remove).performClick();
        confirm("Do you want to remove this product from your Cart..?");
        assertEquals("Your shopping cart contains: 2 products", cart.note.getText().toString());
        assertEquals("Leather Tote Bag - Tan", text(row(cart, 0), R.id.tvCartProductName));
        assertEquals(2, Cart_Product_DB.getAllCarts().length);

        cart.findViewById(R.id.Continue).performClick();
        // Continue starts the home screen and finishes the cart.
        assertEquals(HomeNew.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void aFailedStockRequestKeepsTheRowsAsStored() throws Exception {
        addRow("Slim Fit Cotton Shirt - Blue", 2, 700, 40, "1", "Blue", "100", "M", "102");
        addRow("Leather Tote Bag - Tan", 1, 2499, 0, "33", "Tan", "3300", "", "");
        // With the server stopped before the cart opens, the refresh fails with a toast and the
        // rows are kept as stored, prices and shipping included.
        server.stop();
        MyCart cart = open();
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Your shopping cart contains: 2 products", cart.note.getText().toString());
        // Stored line totals are summed unchanged: 1400 plus 80 shipping for two shirts plus 2499
        // for the tote gives 3979.
        assertEquals("3979 Rs.", cart.footerTotal.getText().toString());
        // Removal still works locally while the server is down.
        row(cart, 0).findViewById(R.id.remove).performClick();
        confirm("Do you want to remove this product from your Cart..?");
        assertEquals("Leather Tote Bag - Tan", text(row(cart, 0), R.id.tvCartProductName));
        assertEquals(1, Cart_Product_DB.getAllCarts().length);
    }

    @Test
    public void aFailedWishlistRequestKeepsTheProductInTheCart() throws Exception {
        login();
        addRow("Wireless Headphones - White", 1, 2499, 0, "41", "White", "4100", "", "");
        MyCart cart = open();
        // Stopping the server only after the refresh succeeded makes just the wishlist request
        // fail.
        server.stop();
        row(cart, 0).findViewById(R.id.addTowish).performClick();
        // toastAfter yields the toast shown while confirming; the failed move leaves the cart and
        // the local wishlist unchanged, and the note uses the singular.
        assertEquals("Please try again.", toastAfter(() -> confirm("Would you like to add this product in your Wishlist..?")));
        assertEquals("Your shopping cart contains: 1 product", cart.note.getText().toString());
        assertEquals(1, Cart_Product_DB.getAllCarts().length);
        assertEquals(0, CommonUtils.GetAllWish().size());
    }

    @Test
    public void anEmptyCartShowsTheEmptyView() throws Exception {
        // No rows were added, so the empty view replaces the main layout.
        MyCart cart = open();
        assertEquals(View.VISIBLE, cart.no_data.getVisibility());
        assertEquals(View.GONE, cart.main.getVisibility());
    }
}
