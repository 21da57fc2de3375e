/*
 * Follows a checkout from end to end. A logged-in cart with one shirt row is checked out, which
 * starts Payment_Webpage with a pay_url. The WebView then steps from the server's payment page to
 * thanks.php, and the home screen opens My Orders afterwards. Robolectric's WebView fetches
 * nothing, so load fetches the last loaded URL from the test server and extracts the page's first
 * link. tap then feeds that link to the page's WebViewClient as a user tap would. Two more tests
 * check that an address with special characters reaches the shipping page intact, and that a
 * failed profile request starts nothing.
 */
package priretro.in.search_productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.ShopTest;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.WebView_All;
import priretro.in.productresult.MyCart;
import priretro.in.productresult.MyCartTest;

/** Checkout: MyCart's checkout button, the server's pages in Payment_Webpage, thanks.php and My Orders. */
public class Payment_WebpageTest extends ShopTest {

    /** A tap on a link: the WebView asks its client, as API 24+ does. */
    static boolean tap(WebViewClient client, WebView view, String url) {
        // The request overload of shouldOverrideUrlLoading needs a WebResourceRequest, so an
        // anonymous one reports a GET in the main frame, with a gesture and no redirect. The
        // client's return value is passed back unchanged, and true means the client handled the
        // URL itself.
        return client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    /** The page the WebView was told to load, fetched from the server; returns the absolute URL of its first link. */
    String load(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        // The path is found by cutting the site prefix off the loaded URL, so this works only for
        // URLs under that prefix. The regex takes only the first double-quoted href.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(server.get(url.substring("https://www.shop.example".length())));
        // A relative href is made absolute with the same prefix, and a page with no link yields
        // null.
        return m.find() ? "https://www.shop.example" + m.group(1) : null;
    }

    @Test
    public void checkoutPlacesTheOrderEmptiesTheCartAndShowsMyOrders() throws Exception {
        MyCartTest.login();
        MyCartTest.addRow("Slim Fit Cotton Shirt - Blue", 2, 799, 0, "1", "Blue", "100", "M", "102");
        MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
        // Two shirts at 799 give the 1598 footer total. Waiting for that total means the cart has
        // loaded before checkout is clicked.
        idleUntil(() -> "1598 Rs.".equals(((TextView) cart.findViewById(R.id.footerTotal)).getText().toString()));
        cart.findViewById(R.id.checkout).performClick();
        idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent pay = shadowOf(cart).getNextStartedActivity();
        assertEquals(Payment_Webpage.class.getName(), pay.getComponent().getClassName());
        // The data3 query parameter must hold JSON that contains the first shipping address line.
        assertTrue(Uri.parse(pay.getStringExtra("pay_url")).getQueryParameter("data3").contains("\"shipping-address-1\":\"12 MG Road\""));

        Payment_Webpage page = Robolectric.buildActivity(Payment_Webpage.class, pay).setup().get();
        WebView web = page.findViewById(R.id.webView_blog);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Payment_Webpage must load pay_url exactly as it was given.
        assertEquals(pay.getStringExtra("pay_url"), shadowOf(web).getLastLoadedUrl());
        String payment = load(web);
        assertEquals("https://www.shop.example/payment-option-webpages.php", payment);
        // The client must claim the tap on the payment link by returning true, which by
        // WebViewClient's contract keeps the WebView from loading the link itself.
        assertTrue(tap(client, web, payment));
        String thanks = load(web);
        assertEquals("https://www.shop.example/thanks.php", thanks);

        page.onBackPressed();   // on the payment page back asks first; "No" stays
        assertEquals("Do you want to cancel this transaction..?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(page.isFinishing());

        tap(client, web, thanks);
        load(web);
        // Robolectric's WebView never finishes a page, so onPageFinished is called by hand with
        // the thanks URL. The assertions below expect this call to produce the toast, empty the
        // cart, finish the page and start HomeNew.
        client.onPageFinished(web, thanks);
        assertEquals("Your order has been placed successfully.\nWe hope you had a great shopping experience, Thank You!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Cart_Product_DB.getAllCarts().length);
        assertTrue(page.isFinishing());
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeNew.class.getName(), home.getComponent().getClassName());

        // Only create runs, yet HomeNew must start WebView_All with the "My Orders" title from the
        // intent that Payment_Webpage gave it.
        HomeNew homeNew = Robolectric.buildActivity(HomeNew.class, home).create().get();
        Intent orders = shadowOf(homeNew).getNextStartedActivity();
        assertEquals(WebView_All.class.getName(), orders.getComponent().getClassName());
        assertEquals("My Orders", orders.getStringExtra("title"));
        WebView_All all = Robolectric.buildActivity(WebView_All.class, orders).setup().get();
        String shown = shadowOf((WebView) all.findViewById(R.id.webView_blog)).getLastLoadedUrl();
        // The order list page, fetched from the server, must contain the placed order line with
        // its quantity, size and total.
        assertTrue(server.get(shown.substring("https://www.shop.example".length())).contains("2 x Slim Fit Cotton Shirt - Blue (M) - 1598 Rs., Placed"));
    }

    /** The cart with the shirt, once its stock request is done. */
    static MyCart cart() throws Exception {
        // This uses the same login and cart row as the first test. Waiting for the latest dialog
        // to close means the stock request has returned before the caller clicks checkout.
        MyCartTest.login();
        MyCartTest.addRow("Slim Fit Cotton Shirt - Blue", 2, 799, 0, "1", "Blue", "100", "M", "102");
        MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return cart;
    }

    @Test
    public void anAddressWithAmpersandHashAndPlusReachesTheShippingPage() throws Exception {
        // This call updates the profile address on the test server before the cart opens.
        // URLEncoder encodes the ampersand, hash and plus, so the server stores them as typed.
        server.get("/api.php?apiname=edit_profile&USER_PK_ID=1&userfirstname=Asha&userlastname=Rao&user_address="
                + URLEncoder.encode("Flat 4 & 5, #12 A+B Road", "UTF-8"));
        MyCart cart = cart();
        cart.findViewById(R.id.checkout).performClick();
        idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        String page = server.get(shadowOf(cart).getNextStartedActivity().getStringExtra("pay_url").substring("https://www.shop.example".length()));
        // The shipping page must show the whole address with only the ampersand escaped as an HTML
        // entity. That means the text was not cut at & or #, and + did not become a space, on the
        // way through pay_url.
        assertTrue(page, page.contains("Ship to: Asha Rao, Flat 4 &amp; 5, #12 A+B Road"));
    }

    @Test
    public void aFailedProfileRequestOpensNoPaymentPage() throws Exception {
        MyCart cart = cart();
        // The server is stopped after the cart has loaded, so the checkout click is the first
        // request that meets it down. toastAfter returns the toast that the click produced.
        server.stop();
        assertEquals("Please try again.", toastAfter(() -> cart.findViewById(R.id.checkout).performClick()));
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
