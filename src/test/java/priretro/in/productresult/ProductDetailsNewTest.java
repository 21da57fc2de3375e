/*
 * Drives the product details activity and the screens it starts, under Robolectric, against the
 * test server from ShopTest. fromList builds the launch Intent as a list row would, copying fields
 * of the first search hit into extras through the EXTRAS table. open starts the activity and waits
 * until the details are shown or the retry page is up. Each follow-up screen is checked through
 * the Intent the activity recorded (next, nextForResult), then started from a copy of that Intent
 * with start, one hop at a time. Flows that need a user call signIn before opening, or pass
 * through logInThrough, which completes the login screen and cycles the details screen back to
 * resumed.
 */
package priretro.in.productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import priretro.in.R;
import priretro.in.ShopTest;
import priretro.in.YoutubePlayerActivity;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.RecentViewModel;
import priretro.in.emi.EMIOption;
import priretro.in.model.WebView_All;
import priretro.in.server.ShopServer;
import priretro.in.userlogin.LogInPage;

/** The product details screen as a list row opens it, and the screens it opens. */
public class ProductDetailsNewTest extends ShopTest {
    /**
     * Each pair maps an Intent extra key to the search-result JSON field it is copied from;
     * getString throws JSONException when a field is missing, so every search used here must
     * return all eight.
     */
    static final String[][] EXTRAS = {{"f_image", "product_image"}, {"p_slug_id", "product_slug"}, {"p_name", "product_name"},
            {"p_price", "product_price"}, {"p_s_price", "product_selling_price"}, {"p_discount", "product_discount"},
            {"p_rate", "product_avg_rate"}, {"p_id", "product_id"}};

    Intent fromList(String keyword) throws Exception {
        return fromList(server, keyword);
    }

    /** The Intent a list screen builds from its row: here the first search hit of keyword. */
    static Intent fromList(ShopServer server, String keyword) throws Exception {
        // The keyword goes into the query unencoded, so callers write spaces as "+", as in
        // "nova+x5+black"; only product_list[0] is used, so the keyword must make the wanted
        // product the first hit.
        JSONObject p = new JSONObject(server.get("/api.php?apiname=search&keyword=" + keyword)).getJSONArray("product_list").getJSONObject(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsNew.class);
        for (String[] e : EXTRAS) i.putExtra(e[0], p.getString(e[1]));
        return i;
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // The copy constructor keeps setClass from changing the caller's Intent, so one recorded
        // Intent can start several screens, as the two enquiry forms built from i do.
        return Robolectric.buildActivity(c, new Intent(i).setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** Opens the screen and waits until the details (the last of its five calls) are shown or the no-connection page is up. */
    static ProductDetailsNew open(Intent i) throws Exception {
        ProductDetailsNew a = start(ProductDetailsNew.class, i);
        // The retry view is checked first, so loading_prod is read only when the retry page is not
        // up.
        idleUntil(() -> a.findViewById(R.id.retry) != null || a.findViewById(R.id.loading_prod).getVisibility() == View.GONE);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static int res(ImageView v) {
        // Robolectric records which resource a drawable was created from, which lets the heart
        // icon and the gallery dots be compared by id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static Intent next(Activity a) {
        // Removes and returns the oldest recorded start, or null when none is left, so consecutive
        // calls see consecutive starts.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next screen a started, which must be c. */
    static Intent next(Activity a, Class<?> c) {
        Intent i = next(a);
        // Fails if another screen was started; an implicit Intent such as the share chooser has no
        // component, and getClassName would throw on it.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static int nextForResult(Activity a, Class<?> c) {
        // Returns the request code for the caller to check: 0 for login, 12 for the cart and 14
        // for the wishlist in these tests.
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(c.getName(), i.intent.getComponent().getClassName());
        return i.requestCode;
    }

    /** Logs Asha in on the LogInPage that the screen of c has just opened for result 0, then goes back to that screen. */
    static void logInThrough(ActivityController<? extends Activity> c) throws Exception {
        // The login screen must have been requested with code 0, and it is started from that very
        // Intent.
        ShadowActivity.IntentForResult login = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(0, login.requestCode);
        LogInPage l = start(LogInPage.class, login.intent);
        type(l, R.id.etEmail_id, "asha@shop.example");
        type(l, R.id.etPassword, "secret12");
        // The login screen finishes only after the server accepts the credentials, so waiting on
        // isFinishing covers the request.
        click(l, R.id.btLogin);
        idleUntil(l::isFinishing);
        // Walking the controller through pause, stop, restart, start and resume gives the details
        // screen the callbacks of a real return from login; the caller then checks what changed,
        // such as the Logout label.
        c.pause().stop().restart().start().resume();
    }

    /** product_details[0] (or product_rating[0]) of product_detail as the screen's host answers it. */
    JSONObject detail(String slug, String part) throws Exception {
        // The server's answers name a different host from the one the screen uses, so the host is
        // rewritten before any comparison; part is the array name, product_details or
        // product_rating.
        return new JSONObject(server.get("/api.php?apiname=product_detail&product_slug=" + slug).replace("www.shop.example", "www.store.example"))
                .getJSONArray(part).getJSONObject(0);
    }

    boolean wished(String slug) {
        // A plain substring test on the raw answer for user 1, so a slug that is a prefix of
        // another listed slug also matches.
        return server.get("/api.php?apiname=all_whishlist&USER_PK_ID=1").contains(slug);
    }

    /** A page of the gallery with (or without) the play overlay. */
    static View page(ViewPager vp, boolean video) {
        // ViewPager attaches only the pages near the current one as children, so only those are
        // searched; the first whose overlay visibility matches is returned.
        for (int k = 0; k < vp.getChildCount(); k++) {
            View v = vp.getChildAt(k);
            if ((v.findViewById(R.id.video).getVisibility() == View.VISIBLE) == video) return v;
        }
        throw new AssertionError("no such page");
    }

    @Test
    public void detailsShowProductFromListRowAndJoinRecent() throws Exception {
        // The assertions mix literals with values read from the server's own answer (d and r), so
        // the latter follow the seed data.
        ProductDetailsNew a = open(fromList("nova+x5+black"));
        JSONObject d = detail("nova-x5-smartphone-black", "product_details"), r = detail("nova-x5-smartphone-black", "product_rating");
        assertEquals("Nova X5 Smartphone - Black", text(a, R.id.productTitle));
        assertEquals("Product Code : PR0036", text(a, R.id.productCode));
        assertEquals("15999 Rs.", text(a, R.id.productPrice));
        assertEquals("19999 Rs.", text(a, R.id.productActualPrice));
        // (19999 - 15999) / 19999 is 0.2, shown as 20% off.
        assertEquals("20% off", text(a, R.id.offPrice));
        // The bar is checked only to within half a star, while the heading carries the exact
        // average.
        assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.productRatingsDetails)).getRating(), 0.5f);
        assertEquals("4.2", text(a, R.id.RatingsHead)); // a fractional average
        assertEquals("Nova", text(a, R.id.by_brand));
        assertEquals("EMI starts at Rs." + d.getString("emi_start_with"), text(a, R.id.emi_tv));
        assertEquals("Gadget World", text(a, R.id.bystore));
        assertEquals("Delivery in 2-4 days\nFree home delivery", text(a, R.id.sdtext));
        assertEquals("Cash on delivery is Not available ", text(a, R.id.cash_d_avb));
        assertEquals(View.GONE, shown(a, R.id.DiliveryAvb));
        assertEquals(View.GONE, shown(a, R.id.sizechart));
        assertTrue(text(a, R.id.ProductDisc).contains("128 GB storage"));
        assertEquals(View.VISIBLE, shown(a, R.id.viewFeatures));
        int total = 0;
        // Sums the five star-count fields; the fourth is keyed "four_rating", not "fourth_rating".
        for (String k : new String[]{"first", "second", "third", "four", "five"}) total += r.getInt(k + "_rating");
        assertEquals("(Total " + total + " Ratings & Review)", text(a, R.id.totalRatings));
        assertEquals("(" + r.getString("five_rating") + ")", text(a, R.id.tvFiveStarTotal));
        // c_op shown and osp hidden mark the in-stock state; the out-of-stock test below expects
        // the reverse.
        assertEquals(View.VISIBLE, shown(a, R.id.c_op));
        assertEquals(View.GONE, shown(a, R.id.osp));
        // colours without sizes: the swatches show and the size row hides
        assertEquals(View.VISIBLE, shown(a, R.id.color_size));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvColors)).getAdapter().getItemCount());
        assertEquals(View.GONE, shown(a, R.id.productSize));
        // gallery: the video thumb first, the list image, the two product_image pictures; one dot each
        assertEquals(4, ((ViewPager) a.findViewById(R.id.productGallery)).getAdapter().getCount());
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.image_indicator)).getChildCount());
        // Opening the screen added this product to the recent list, which starts empty here.
        RecentViewModel[] recent = Cart_Product_DB.getRecentItems();
        assertEquals(1, recent.length);
        assertEquals("nova-x5-smartphone-black", recent[0].getProductSlug());
        // a related product opens its own details
        ((ViewGroup) a.findViewById(R.id.related_data)).getChildAt(0).findViewById(R.id.root_view).performClick();
        assertTrue(next(a, ProductDetailsNew.class).getStringExtra("p_slug_id").startsWith("pixelon-p2"));
    }

    @Test
    public void recentKeepsTenNewestWithoutRepeats() throws Exception {
        // Fills the recent list to ten with slug-1 to slug-10, oldest first.
        for (int i = 1; i <= 10; i++) Cart_Product_DB.insertRecentList("P" + i, "1", "2", "0", "4.0", "img", "slug-" + i, "" + (100 + i));
        open(fromList("earbuds"));
        RecentViewModel[] recent = Cart_Product_DB.getRecentItems();
        assertEquals(10, recent.length);
        // Adding the earbuds evicts the oldest, so the list runs from slug-2 to slug-10 and ends
        // with the earbuds.
        assertEquals("slug-2", recent[0].getProductSlug());
        assertEquals("earbuds-pro-white", recent[9].getProductSlug());
        open(fromList("ceramic+vase"));
        // The vase evicts slug-2; reopening the earbuds moves its entry to the end instead of
        // adding a second one, so the count stays ten and the vase sits at index 8.
        open(fromList("earbuds"));
        recent = Cart_Product_DB.getRecentItems();
        assertEquals(10, recent.length);
        assertEquals("slug-3", recent[0].getProductSlug());
        assertEquals("ceramic-vase-blue", recent[8].getProductSlug());
        assertEquals("earbuds-pro-white", recent[9].getProductSlug());
    }

    @Test
    public void outOfStockFailedAndOfflineDetails() throws Exception {
        ProductDetailsNew a = open(fromList("20000+mah"));
        // The power bank has no stock, so the out-of-stock notice replaces the in-stock controls.
        assertEquals(View.VISIBLE, shown(a, R.id.osp));
        assertEquals(View.GONE, shown(a, R.id.c_op));

        // An unknown slug makes the details request fail, which shows the retry page.
        assertNotNull(open(fromList("ceramic+vase").putExtra("p_slug_id", "no-such-product")).findViewById(R.id.retry));

        online(false);
        ProductDetailsNew off = open(fromList("ceramic+vase"));
        // Offline, the retry page takes the place of the details layout, so there is no title
        // view.
        assertNull(off.findViewById(R.id.productTitle));
        online(true);
        // Retry restarts the screen with the same slug and finishes the old one.
        click(off, R.id.retry);
        assertTrue(off.isFinishing());
        assertEquals("ceramic-vase-blue", next(off, ProductDetailsNew.class).getStringExtra("p_slug_id"));
    }

    @Test
    public void galleryOpensVideoAndFullImages() throws Exception {
        ProductDetailsNew a = open(fromList("nova+x5+black"));
        ViewPager vp = a.findViewById(R.id.productGallery);
        // The video page's tap starts the player with the video id as the "id" extra; the player's
        // WebView loads the embed address for that id with autoplay on.
        page(vp, true).performClick();
        Intent video = next(a, YoutubePlayerActivity.class);
        assertEquals("8FwzQLekl8M", video.getStringExtra("id"));
        YoutubePlayerActivity player = start(YoutubePlayerActivity.class, video);
        assertEquals("https://www.youtube.com/embed/8FwzQLekl8M?autoplay=1",
                shadowOf((WebView) player.findViewById(R.id.youtube_view)).getLastLoadedUrl());

        // A picture page opens the full-screen viewer with all four gallery entries and the tapped
        // position, which here points at a picture, not the video thumbnail.
        page(vp, false).performClick();
        Intent full = next(a, FullImageView.class);
        ArrayList<String> imgs = full.getStringArrayListExtra("imgs");
        assertEquals(4, imgs.size());
        assertFalse(imgs.get(full.getIntExtra("pos", -1)).contains("img.youtube.com"));
        FullImageView f = start(FullImageView.class, full);
        ViewGroup dots = f.findViewById(R.id.image_indicator);
        assertEquals(4, dots.getChildCount());
        ((ViewPager) f.findViewById(R.id.fullImage)).setCurrentItem(2);
        // Moving the viewer to page 2 gives dot 2 the selected drawable and dot 0 the unselected
        // one.
        assertEquals(R.drawable.selecteditem_dot, res((ImageView) dots.getChildAt(2)));
        assertEquals(R.drawable.nonselecteditem_dot, res((ImageView) dots.getChildAt(0)));
    }

    @Test
    public void fullImageFetchesTheRestAndPlaysThePagesVideo() throws Exception {
        // tapped before the gallery had loaded: only the list image comes in
        String vase = "https://www.shop.example/products/thumbs/ceramic-vase-blue.jpg";
        FullImageView f = start(FullImageView.class, new Intent().putExtra("p_slug_id", "ceramic-vase-blue")
                .putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList(vase))).putExtra("pos", 0));
        // Given only the list image and the slug, the viewer asks the server for the gallery; the
        // dots appear only once that answer is applied, hence the wait, and the result has three
        // pages.
        idleUntil(() -> ((ViewGroup) f.findViewById(R.id.image_indicator)).getChildCount() > 0);
        assertEquals(3, ((ViewPager) f.findViewById(R.id.fullImage)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) f.findViewById(R.id.image_indicator)).getChildCount());

        // a gallery that starts with the product's video thumb
        FullImageView g = start(FullImageView.class, new Intent().putExtra("p_slug_id", "ceramic-vase-blue").putExtra("pos", 1)
                .putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList("http://img.youtube.com/vi/Vid3oId42/0.jpg", vase))));
        // The id the player receives is the path segment between vi/ and /0.jpg of the thumbnail
        // address.
        page((ViewPager) g.findViewById(R.id.fullImage), true).performClick();
        assertEquals("Vid3oId42", next(g, YoutubePlayerActivity.class).getStringExtra("id"));
    }

    @Test
    public void productPickedOnWishListReloadsEverySection() throws Exception {
        ProductDetailsNew a = open(fromList("nova+x5+black"));
        // The wishlist is opened for a result; answering it with result code 14 and a list-row
        // Intent for the shirt makes the screen load that product in place.
        shadowOf(a).clickMenuItem(R.id.action_wish_list);
        Intent wl = shadowOf(a).peekNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(wl, 14, fromList("linen+beige"));
        // The reload shows the loading view again, so the wait is for it to hide.
        idleUntil(() -> shown(a, R.id.loading_prod) == View.GONE);
        assertEquals("Linen Casual Shirt - Beige", text(a, R.id.productTitle));
        // the shirt's sizes show, though the phone had none; its pictures and related products replace the phone's
        assertEquals(View.VISIBLE, shown(a, R.id.productSize));
        // The size list has the shirt's four entries and the gallery three pages, so both sections
        // were rebuilt for the new product.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rvSize)).getAdapter().getItemCount());
        assertEquals(3, ((ViewPager) a.findViewById(R.id.productGallery)).getAdapter().getCount());
        assertTrue(((ViewGroup) a.findViewById(R.id.related_data)).getChildCount() > 0);
    }

    @Test
    public void colourSwatchOpensVariant() throws Exception {
        ProductDetailsNew a = open(fromList("nova+x5+black"));
        RecyclerView rv = a.findViewById(R.id.rvColors);
        // Swatch 0 is the colour already shown, so tapping it starts nothing and keeps the screen
        // open.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvColor).performClick();
        assertNull(next(a));
        assertFalse(a.isFinishing());
        // Swatch 1 opens the silver variant with its own slug, id and name, and the current screen
        // finishes.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cvColor).performClick();
        Intent v = next(a, ProductDetailsNew.class);
        assertEquals("nova-x5-smartphone-silver", v.getStringExtra("p_slug_id"));
        assertEquals("37", v.getStringExtra("p_id"));
        assertEquals("Nova X5 Smartphone - Silver", v.getStringExtra("p_name"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pincodeCheck() throws Exception {
        ProductDetailsNew a = open(fromList("ceramic+vase"));
        TextView status = a.findViewById(R.id.tvcheckStatus);
        // A served pincode yields the delivery message in the primary colour.
        type(a, R.id.etCheckPin, "560001");
        click(a, R.id.btCheckPin);
        idleUntil(() -> status.getText().length() > 0);
        assertEquals("Delivery available at 560001 (Bengaluru) in 3 days", status.getText().toString());
        assertEquals(a.getResources().getColor(R.color.ColorPrimary), status.getCurrentTextColor());
        type(a, R.id.etCheckPin, "999999");
        ((EditText) a.findViewById(R.id.etCheckPin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the keyboard submits like the button; an unserved pincode is answered in red.
        idleUntil(() -> status.getText().toString().startsWith("Sorry"));
        assertEquals("Sorry, we do not deliver to 999999 yet", status.getText().toString());
        assertEquals(0xFFC62828, status.getCurrentTextColor());
        // A five-digit entry is refused with a toast.
        type(a, R.id.etCheckPin, "56000");
        assertEquals("Enter Valid Pincode", toastAfter(() -> click(a, R.id.btCheckPin)));
    }

    @Test
    public void addToCartLogsInFirstAsksSizeAndTellsServer() throws Exception {
        // The controller is kept, not just the activity, so logInThrough can walk it through the
        // return from login.
        ActivityController<ProductDetailsNew> c = Robolectric.buildActivity(ProductDetailsNew.class, fromList("linen+beige")).setup();
        ProductDetailsNew a = c.get();
        idleUntil(() -> shown(a, R.id.loading_prod) == View.GONE);
        // Adding to the cart while logged out opens the login screen for result 0.
        click(a, R.id.btAddtoCartList);
        logInThrough(c);
        assertEquals("Logout", text(a, R.id.login));

        // The shirt has sizes, so adding with none chosen only toasts and stores nothing.
        assertEquals("Select Size", toastAfter(() -> click(a, R.id.btAddtoCartList)));
        assertEquals(0, Cart_Product_DB.getAllCarts().length);
        ((RecyclerView) a.findViewById(R.id.rvSize)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radiosize).performClick();
        // Picking size M switches the price and the cash-on-delivery text to that size's values.
        assertEquals("1199 Rs.", text(a, R.id.productPrice));
        assertEquals("Cash on delivery is available ", text(a, R.id.cash_d_avb));
        assertEquals("Product is Added in your Cart", toastAfter(() -> click(a, R.id.btAddtoCartList)));
        // The stored row carries the chosen size and colour, the size's price and quantity 1.
        Cart_Model[] cart = Cart_Product_DB.getAllCarts();
        assertEquals(1, cart.length);
        assertEquals("M", cart[0].getPsize());
        assertEquals("Beige", cart[0].getPcolor());
        assertEquals("1199", cart[0].getP_price());
        assertEquals(1, cart[0].getP_qty());
        // The server copy arrives asynchronously; it repeats the stored row's product id and its
        // size and colour variant ids, with quantity 1.
        idleUntil(() -> !server.cart("1").isEmpty());
        JSONObject sent = server.cart("1").get(0);
        assertEquals(cart[0].getP_ID(), sent.getString("productid"));
        assertEquals(cart[0].getPsizevId(), sent.getString("size"));
        assertEquals(cart[0].getPcolorvId(), sent.getString("color"));
        assertEquals("1", sent.getString("quantity"));

        // the same size again: the cart opens instead
        click(a, R.id.btBuyNow);
        // Buy now, with that size already in the cart, opens the cart for request 12 and adds no
        // second row.
        assertEquals(12, nextForResult(a, MyCart.class));
        assertEquals(1, Cart_Product_DB.getAllCarts().length);
    }

    @Test
    public void wishlistHeartAddsRemovesAndRefusesCartProducts() throws Exception {
        ProductDetailsNew a = open(fromList("earbuds"));
        // Without a user, the heart opens login for result 0.
        click(a, R.id.addToWishList_product);
        assertEquals(0, nextForResult(a, LogInPage.class));

        // signIn logs in before a new screen opens, so that screen starts with a user.
        signIn();
        ProductDetailsNew b = open(fromList("earbuds"));
        ImageView heart = b.findViewById(R.id.addToWishList_product);
        // heart is the unwished icon and heartfade the wished one.
        assertEquals(R.drawable.heart, res(heart));
        online(false);
        // Offline, the toggle only toasts and the icon stays.
        assertEquals("Please check Internet Connection", toastAfter(() -> click(b, R.id.addToWishList_product)));
        online(true);
        assertEquals("Product Added to wish list..", toastAfter(() -> click(b, R.id.addToWishList_product)));
        assertEquals(R.drawable.heartfade, res(heart));
        assertEquals("earbuds-pro-white", Cart_Product_DB.getWishItems()[0].getProductSlug());
        // Adding writes to the local table and to the server's list for user 1; removing undoes
        // both.
        assertTrue(wished("earbuds-pro-white"));
        assertEquals("Product Removed from wish list..", toastAfter(() -> click(b, R.id.addToWishList_product)));
        assertEquals(R.drawable.heart, res(heart));
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        assertFalse(wished("earbuds-pro-white"));

        // Buy now moves a wished product into the cart and opens the cart; then it can't be wished
        assertEquals("Product Added to wish list..", toastAfter(() -> click(b, R.id.addToWishList_product)));
        click(b, R.id.btBuyNow);
        // The move into the cart completes asynchronously, hence the wait; the product then leaves
        // both wishlists and the cart opens for request 12.
        idleUntil(() -> Cart_Product_DB.getAllCarts().length == 1);
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        assertFalse(wished("earbuds-pro-white"));
        assertEquals(12, nextForResult(b, MyCart.class));
        // Once the product is in the cart, the heart refuses it and the wishlist stays empty.
        assertEquals("Product is already in cart", toastAfter(() -> click(b, R.id.addToWishList_product)));
        assertEquals(0, Cart_Product_DB.getWishItems().length);
    }

    @Test
    public void enquiryChecksInOrderThenThanksOrAlreadyEnquired() throws Exception {
        ProductDetailsNew a = open(fromList("ceramic+vase"));
        click(a, R.id.quickINQ);
        // The enquiry form receives the product's name.
        Intent i = next(a, Inqury.class);
        assertEquals("Ceramic Vase - Blue", i.getStringExtra("p_name"));
        // Each step names the field to fill next, its value, and the error the submit before it
        // must show; the incomplete address makes the following submit fail the format check
        // rather than the empty-email check.
        Object[][] steps = {{R.id.etname, "Ravi", "Please enter your Name"}, {R.id.etemail, "ravi@", "Please enter your Email Id"},
                {R.id.etemail, "ravi@mail.example", "Please enter valid Email Id"}, {R.id.etmessage, "Hand made?", "Please enter your some Message"}};
        Inqury q = start(Inqury.class, i);
        // Errors come in the order name, email, email format, message, so each round fixes exactly
        // the field whose error just appeared.
        for (Object[] s : steps) {
            click(q, R.id.btnSubmit);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Error", shadowOf(d).getTitle().toString());
            assertEquals(s[2], shadowOf(d).getMessage().toString());
            d.dismiss();
            type(q, (Integer) s[0], (String) s[1]);
        }
        // With every field filled, the submit succeeds with a toast and closes the form.
        assertEquals("Thank you for Enquiry.", toastAfter(() -> click(q, R.id.btnSubmit)));
        assertTrue(q.isFinishing());

        Inqury again = start(Inqury.class, i);
        type(again, R.id.etname, "Ravi");
        type(again, R.id.etemail, "ravi@mail.example");
        type(again, R.id.etmessage, "Any news?");
        // A second enquiry for the same product is answered as already made and also closes the
        // form.
        assertEquals("You Already Enquired This Product", toastAfter(() -> click(again, R.id.btnSubmit)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void enquiryThatFailsKeepsTheForm() throws Exception {
        ProductDetailsNew a = open(fromList("ceramic+vase"));
        click(a, R.id.quickINQ);
        Inqury q = start(Inqury.class, next(a, Inqury.class));
        type(q, R.id.etname, "Ravi");
        type(q, R.id.etemail, "ravi@mail.example");
        type(q, R.id.etmessage, "Hand made?");
        server.stop();
        // With the server stopped, the submit fails and the form stays open with its typed text.
        assertEquals("Your Enquiry could not be sent. Please try again.", toastAfter(() -> click(q, R.id.btnSubmit)));
        assertFalse(q.isFinishing());
        assertEquals("Hand made?", text(q, R.id.etmessage));
    }

    @Test
    public void enquiryOfLoggedInUserUsesHisEmail() throws Exception {
        signIn();
        ProductDetailsNew a = open(fromList("ceramic+vase"));
        click(a, R.id.quickINQ);
        Inqury q = start(Inqury.class, next(a, Inqury.class));
        // For a logged-in user the email field is filled from the account and disabled.
        assertEquals("asha@shop.example", text(q, R.id.etemail));
        assertFalse(q.findViewById(R.id.etemail).isEnabled());
        type(q, R.id.etname, "Asha");
        type(q, R.id.etmessage, "Gift wrap & card?");
        assertEquals("Thank you for Enquiry.", toastAfter(() -> click(q, R.id.btnSubmit)));
        // The user's enquiry page lists the product name and the message, HTML-escaped so that &
        // appears as &amp;.
        String mine = server.get("/myenquiries_webpage.php?USER_PK_ID=1");
        assertTrue(mine.contains("Ceramic Vase - Blue ("));
        assertTrue(mine.contains("Gift wrap &amp; card?"));

        // a tap outside the form closes it
        Inqury tapped = start(Inqury.class, q.getIntent());
        // An ACTION_UP handed to the activity's own onTouchEvent finishes the form.
        tapped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void reviewNeedsLoginChecksAndShowsServerMessage() throws Exception {
        ProductDetailsNew a = open(fromList("ceramic+vase"));
        click(a, R.id.rateProduct);
        // Rating while logged out opens login for result 0.
        assertEquals(0, nextForResult(a, LogInPage.class));

        signIn();
        ProductDetailsNew b = open(fromList("ceramic+vase"));
        click(b, R.id.rateProduct);
        Intent i = next(b, Write_User_Review.class);
        Write_User_Review w = start(Write_User_Review.class, i);
        click(w, R.id.btnSubmit);
        // An empty comment is reported first, then an empty message.
        assertEquals("Please enter your Comment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(w, R.id.etcomment, "Lovely blue");
        click(w, R.id.btnSubmit);
        assertEquals("Please enter your Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(w, R.id.etmessage, "Looks great on the shelf");
        ((RatingBar) w.findViewById(R.id.urRatings)).setRating(4);
        // With both texts and four stars the review is accepted; the product's review page then
        // shows 4/5 and the comment in bold, followed by the message.
        assertEquals("Thank you! Your review has been submitted.", toastAfter(() -> click(w, R.id.btnSubmit)));
        assertTrue(w.isFinishing());
        String page = server.get("/product-reviews-webpage.php?product_slug=ceramic-vase-blue");
        assertTrue(page.contains("<b>4/5 Lovely blue</b>"));
        assertTrue(page.contains("Looks great on the shelf"));

        // the server refuses a second review: the form says so and stays open
        Write_User_Review again = start(Write_User_Review.class, i);
        type(again, R.id.etcomment, "Again");
        type(again, R.id.etmessage, "Still great");
        ((RatingBar) again.findViewById(R.id.urRatings)).setRating(5);
        // The server refuses the second review, so the form toasts and stays open.
        assertEquals("Your Review could not be sent. Please try again.", toastAfter(() -> click(again, R.id.btnSubmit)));
        assertFalse(again.isFinishing());
    }

    @Test
    public void linksOpenFeaturesReviewsEmiStoreBrandShareAndSizeChart() throws Exception {
        ProductDetailsNew a = open(fromList("nova+x5+black"));
        JSONObject d = detail("nova-x5-smartphone-black", "product_details");
        // Features open in the shared web screen with the product_features URL and the title
        // Features; that screen loads the URL and titles its action bar.
        click(a, R.id.viewFeatures);
        Intent f = next(a, WebView_All.class);
        assertEquals(d.getString("product_features"), f.getStringExtra("feature_url"));
        assertEquals("Features", f.getStringExtra("title"));
        WebView_All web = start(WebView_All.class, f);
        WebView wv = web.findViewById(R.id.webView_blog);
        assertEquals(d.getString("product_features"), shadowOf(wv).getLastLoadedUrl());
        assertEquals("Features", web.getSupportActionBar().getTitle());
        // Calling the client's onPageFinished directly makes the screen hide its loader.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, f.getStringExtra("feature_url"));
        assertEquals(View.GONE, shown(web, R.id.loading));
        // Stripping the host leaves the path the test server answers, and that page lists the
        // battery feature.
        assertTrue(server.get(d.getString("product_features").replace("https://www.store.example", "")).contains("5000 mAh battery"));
        click(a, R.id.readReaview);
        Intent r = next(a, WebView_All.class);
        assertEquals(d.getString("product_all_review"), r.getStringExtra("feature_url"));
        assertEquals("Reviews", r.getStringExtra("title"));

        // EMI: the plans of the saved bank list for price and shipping; the cheapest is the one the details name
        click(a, R.id.option);
        EMIOption e = start(EMIOption.class, next(a, EMIOption.class));
        // The EMI screen is titled with the product's price.
        assertEquals("EMI plans for 15999 Rs.", text(e, R.id.emi_total));
        ViewGroup plans = e.findViewById(R.id.emi_plans);
        JSONObject bank = new JSONObject(server.get("/api.php?apiname=banklist")).getJSONArray("banklist").getJSONObject(0);
        // The first child is the first bank's name as the bank list returns it.
        assertEquals(bank.getString("bank_name"), ((TextView) plans.getChildAt(0)).getText().toString());
        int cheapest = Integer.MAX_VALUE;
        for (int k = 0; k < plans.getChildCount(); k++) {
            // Plan rows carry the monthly amount as " : N Rs. per month"; rows without it, such as
            // bank headings, are skipped, and the smallest amount must equal the details'
            // emi_start_with.
            Matcher m = Pattern.compile(" : (\\d+) Rs\\. per month").matcher(((TextView) plans.getChildAt(k)).getText());
            if (m.find()) cheapest = Math.min(cheapest, Integer.parseInt(m.group(1)));
        }
        assertEquals(d.getInt("emi_start_with"), cheapest);

        click(a, R.id.view_store);
        // The store and brand links pass their ids and names.
        Intent s = next(a, Product_Store_List.class);
        assertEquals("2", s.getStringExtra("store_id"));
        assertEquals("Gadget World", s.getStringExtra("store_name"));
        // Float.valueOf throws NumberFormatException unless the store rating extra is a number.
        Float.valueOf(s.getStringExtra("st_rate"));
        click(a, R.id.viewBrands);
        Intent b = next(a, Product_Brand_List.class);
        assertEquals("8", b.getStringExtra("brand_id"));
        assertEquals("Nova", b.getStringExtra("brand_name"));

        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent share = next(a);
        // Share starts a chooser wrapping an ACTION_SEND whose text is the product's URL.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(d.getString("product_url"), send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).clickMenuItem(R.id.action_wish_list);
        // The wishlist menu item opens the wishlist for request 14, and the cart item starts the
        // cart.
        assertEquals(14, nextForResult(a, WishList.class));
        shadowOf(a).clickMenuItem(R.id.action_cart_view);
        next(a, MyCart.class);

        ProductDetailsNew shirt = open(fromList("linen+beige"));
        // The shirt has a chart image, so the size-chart link shows; the chart screen gets that
        // image URL and the title Size Chart, and its image loads asynchronously, hence the wait.
        assertEquals(View.VISIBLE, shown(shirt, R.id.sizechart));
        click(shirt, R.id.sizechart);
        Intent chart = next(shirt, SizeChart.class);
        assertEquals(detail("linen-casual-shirt-beige", "product_details").getString("chart_image"), chart.getStringExtra("chart"));
        SizeChart sc = start(SizeChart.class, chart);
        assertEquals("Size Chart", sc.getSupportActionBar().getTitle());
        idleUntil(() -> ((ImageView) sc.findViewById(R.id.chart)).getDrawable() != null);
    }
}
