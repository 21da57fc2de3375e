/*
 * Robolectric tests exercise the wishlist screen over rows written straight into the local
 * Cart_Product_DB wish table, with a test server answering the popup's size, cart, checkout and
 * remove requests. wish writes a row, open builds and sets up the activity, row waits until every
 * adapter item has a child view, and popup taps a row's menu button and then calls the menu's
 * listener with a chosen item. Tests that need the server to know a wish also call its whishlist
 * API for user 1 after logging in. settle waits for the activity's progress dialogs to close
 * before results are read.
 */
package priretro.in.productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.ShopTest;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;

/** The wishlist (WishList): its rows, the empty view, a row's product, and the popup's cart, checkout and remove. */
public class WishListTest extends ShopTest {

    /** A wishlist row as ProductDetailsNew stores it (productPrice is the price paid, productSellingPrice the MRP). */
    static void wish(String name, int price, int mrp, int discount, String slug, String id) {
        Wishlist_model m = new Wishlist_model();
        m.setProductName(name);
        m.setProductPrice("" + price);
        m.setProductSellingPrice("" + mrp);
        m.setProductDiscount("" + discount);
        m.setProductAvgRates("4.0");
        m.setProductImage("https://www.shop.example/products/thumbs/" + slug + ".jpg");
        m.setProductSlug(slug);
        m.setProductID(id);
        Cart_Product_DB.insertWishList(m);
    }

    WishList open() {
        return Robolectric.buildActivity(WishList.class).setup().get();
    }

    /** Waits until the popup's requests are all done. */
    static void settle(WishList w) throws InterruptedException {
        // pcart is checked for null first because no cart request may have started yet; both
        // pDialog and pcart must be hidden.
        idleUntil(() -> !w.pDialog.isShowing() && (w.pcart == null || !w.pcart.isShowing()));
    }

    static View row(WishList w, int i) throws InterruptedException {
        ListView list = w.findViewById(R.id.wishlist);
        // Waits until the ListView has a child for every item, so getChildAt(i) returns row i only
        // while all rows fit on screen.
        idleUntil(() -> list.getChildCount() == list.getAdapter().getCount());
        return list.getChildAt(i);
    }

    /** Taps the row's popup and one of its items. */
    static void popup(WishList w, int i, int item) throws InterruptedException {
        row(w, i).findViewById(R.id.popupdata).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // The latest popup is the one just opened; its listener is called directly with the item
        // found by id, instead of tapping the menu on screen.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
    }

    @Test
    public void showsNewestFirstAndOpensTheProduct() throws Exception {
        wish("Analog Steel Watch", 2999, 4999, 40, "analog-steel-watch", "21");
        wish("Slim Fit Cotton Shirt - Blue", 799, 1299, 38, "slim-fit-cotton-shirt-blue", "1");
        WishList w = open();

        // The shirt was inserted last yet shows at row 0, so the list puts the newest wish first.
        View shirt = row(w, 0);
        assertEquals("Slim Fit Cotton Shirt - Blue", MyCartTest.text(shirt, R.id.productName));
        assertEquals("799 Rs.", MyCartTest.text(shirt, R.id.productPrice));
        assertEquals("1299 Rs.", MyCartTest.text(shirt, R.id.productActualPrice));
        assertEquals("38 % off", MyCartTest.text(shirt, R.id.offPrice));
        assertEquals(4.0f, ((RatingBar) shirt.findViewById(R.id.productRatings)).getRating(), 0);
        assertEquals("Analog Steel Watch", MyCartTest.text(row(w, 1), R.id.productName));

        row(w, 0).findViewById(R.id.root_view).performClick();
        Intent p = shadowOf(w).getNextStartedActivity();
        assertEquals(ProductDetailsNew.class.getName(), p.getComponent().getClassName());
        assertEquals("slim-fit-cotton-shirt-blue", p.getStringExtra("p_slug_id"));
        assertEquals("1299", p.getStringExtra("p_price"));
        // p_price carries the MRP 1299 and p_s_price the price paid 799, the reverse of the wish
        // row's field names.
        assertEquals("799", p.getStringExtra("p_s_price"));
        assertEquals("1", p.getStringExtra("p_id"));
    }

    @Test
    public void anEmptyWishlistOffersHome() {
        WishList w = open();
        assertEquals(View.VISIBLE, w.findViewById(R.id.emptyWishlist).getVisibility());
        w.findViewById(R.id.btNoData).performClick();
        assertEquals(HomeNew.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProductWishedElsewhereShowsOnReturn() throws Exception {
        ActivityController<WishList> c = Robolectric.buildActivity(WishList.class).setup();
        wish("Analog Steel Watch", 2999, 4999, 40, "analog-steel-watch", "21");
        // The row is added after the activity is set up, and it appears only once the activity is
        // paused and resumed.
        c.pause().resume();
        assertEquals("Analog Steel Watch", MyCartTest.text(row(c.get(), 0), R.id.productName));
    }

    @Test
    public void addToCartAsksTheSizeAndLeavesTheWishlist() throws Exception {
        MyCartTest.login();
        MyCartTest.addRow("Slim Fit Cotton Shirt - Blue", 1, 799, 0, "1", "Blue", "100", "M", "102");
        wish("Analog Steel Watch", 2999, 4999, 40, "analog-steel-watch", "21");
        // The watch is also wished on the server for user 1; the shirt is stored locally only.
        server.get("/api.php?apiname=whishlist&USER_PK_ID=1&product_id=21");
        wish("Slim Fit Cotton Shirt - Blue", 799, 1299, 38, "slim-fit-cotton-shirt-blue", "1");
        WishList w = open();

        popup(w, 0, R.id.add_cart);
        // The progress dialog is skipped because ProgressDialog is itself an AlertDialog; the wait
        // ends only when the size picker is the latest dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select size", shadowOf(sizes).getTitle().toString());
        shadowOf(sizes).clickOnItem(1);   // M is in the cart already
        assertEquals("Same size is alredy exist in your Cart", ShadowToast.getTextOfLatestToast());
        shadowOf(sizes).clickOnItem(2);   // L
        settle(w);
        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());

        Cart_Model[] cart = Cart_Product_DB.getAllCarts();
        assertEquals(2, cart.length);
        assertEquals("L", cart[1].getPsize());
        // Choosing L adds a second cart row with size variant 103 and the shirt's color and
        // prices.
        assertEquals("103", cart[1].getPsizevId());
        assertEquals("Blue", cart[1].getPcolor());
        assertEquals("799", cart[1].getP_price());
        assertEquals("1299", cart[1].getP_sel_price());
        // Only the watch remains in the wishlist, so adding the shirt to the cart took it out of
        // the wishlist.
        assertEquals(1, Cart_Product_DB.getWishItems().length);
        assertFalse(server.get("/api.php?apiname=all_whishlist&USER_PK_ID=1").contains("\"product_id\":\"1\""));

        popup(w, 0, R.id.add_cart);   // the watch has no size or color, and its own prices
        // Adding the watch, the last row, empties the wishlist and shows the empty view.
        idleUntil(() -> w.findViewById(R.id.emptyWishlist).getVisibility() == View.VISIBLE);
        Cart_Model watch = Cart_Product_DB.getAllCarts()[2];
        assertEquals("21", watch.getP_ID());
        // Joining size, size id, color and color id checks that all four are empty at once.
        assertEquals("", watch.getPsize() + watch.getPsizevId() + watch.getPcolor() + watch.getPcolorvId());
        assertEquals("2999", watch.getP_price());
        assertEquals("4999", watch.getP_sel_price());
    }

    @Test
    public void checkoutOpensTheCartOnceAndOutOfStockStaysOut() throws Exception {
        MyCartTest.login();
        wish("VoltMax Power Bank 20000 mAh", 1599, 2999, 47, "voltmax-power-bank-20000-mah", "44");
        wish("Earbuds Pro - White", 1999, 3999, 50, "earbuds-pro-white", "42");
        wish("Analog Steel Watch", 2999, 4999, 40, "analog-steel-watch", "21");
        // All three products are also wished on the server for user 1.
        for (String id : new String[] {"44", "42", "21"}) server.get("/api.php?apiname=whishlist&USER_PK_ID=1&product_id=" + id);
        WishList w = open();

        popup(w, 0, R.id.checkout);
        idleUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals(12, shadowOf(w).getNextStartedActivityForResult().requestCode);
        assertEquals(MyCart.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        // Row 0 is the watch, inserted last; checkout adds it to the cart and starts MyCart for a
        // result with request code 12.
        assertEquals("21", Cart_Product_DB.getAllCarts()[0].getP_ID());

        popup(w, 0, R.id.add_cart);   // a later add stays on the wishlist
        // Row 0 is now the earbuds; adding them leaves one wish row, and no further activity
        // starts after the delay.
        idleUntil(() -> Cart_Product_DB.getWishItems().length == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // past the cart's 1.5 s delay
        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(w).getNextStartedActivity());
        assertEquals("1999", Cart_Product_DB.getAllCarts()[1].getP_price());   // the earbuds' price, not the watch's

        popup(w, 0, R.id.add_cart);   // out of stock: it stays in the wishlist
        settle(w);
        assertEquals("We apologize that product VoltMax Power Bank 20000 mAh is no longer available.\n Please continue shopping",
                ShadowToast.getTextOfLatestToast());
        // The cart still holds only the watch and the earbuds.
        assertEquals(2, Cart_Product_DB.getAllCarts().length);
        assertEquals(1, Cart_Product_DB.getWishItems().length);
    }

    @Test
    public void failedRequestsKeepTheRow() throws Exception {
        MyCartTest.login();
        wish("Slim Fit Cotton Shirt - Blue", 799, 1299, 38, "slim-fit-cotton-shirt-blue", "1");
        WishList w = open();
        server.stop();
        // Toasts are cleared before each popup, so the wait ends only on the toast that request
        // shows.
        ShadowToast.reset();
        popup(w, 0, R.id.add_cart);   // its sizes can't be read
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        popup(w, 0, R.id.removefromwl);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Cart_Product_DB.getWishItems().length);
        // Both failures leave the wish row in place and add nothing to the cart.
        assertEquals(0, Cart_Product_DB.getAllCarts().length);
    }

    @Test
    public void removeLeavesTheServerWishlistToo() throws Exception {
        MyCartTest.login();
        wish("Wireless Headphones - Black", 2499, 4999, 50, "wireless-headphones-black", "40");
        WishList w = open();
        popup(w, 0, R.id.removefromwl);
        idleUntil(() -> w.findViewById(R.id.emptyWishlist).getVisibility() == View.VISIBLE);
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        // Product 40 must also be absent from user 1's server wish list after the removal.
        assertFalse(server.get("/api.php?apiname=all_whishlist&USER_PK_ID=1").contains("\"product_id\":\"40\""));
    }
}
