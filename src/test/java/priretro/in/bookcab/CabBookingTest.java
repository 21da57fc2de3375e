/*
 * Drives the cab booking screens under Robolectric. Setup stores user id "1", opens BookCab, taps
 * Book now and builds CabWebpages from the intent BookCab started. The shadow WebView fetches
 * nothing by itself, so load and follow do it: they take the last URL the screen loaded, or a link
 * found in the returned HTML, pass it through the screen's WebViewClient callbacks, and fetch the
 * page body from the test server by path. The tests then check the page titles, the cancel dialog
 * on back, the booking toast and return to BookCab, the enquiry form, and the call menu with and
 * without the phone permission.
 */
package priretro.in.bookcab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import priretro.in.R;
import priretro.in.ShopTest;

/** Cab booking: BookCab (from the drawer), the booking pages in CabWebpages, its enquiry and call menu. */
public class CabBookingTest extends ShopTest {
    /**
     * Set afresh by the setup before each test and shared by load and follow, so every simulated
     * page passes through the same screen and client.
     */
    CabWebpages cab;
    WebView web;
    WebViewClient client;

    @Before
    public void bookNow() {
        // The stored id is the value the first booking URL carries as USER_PK_ID=1, and the
        // enquiries page is later read for that same user.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("id", "1").commit();
        BookCab book = Robolectric.buildActivity(BookCab.class).setup().get();
        book.findViewById(R.id.book_now).performClick();
        // Book now both starts the booking screen and finishes BookCab; the started intent is
        // reused below so its extras reach CabWebpages.
        assertTrue(book.isFinishing());
        cab = Robolectric.buildActivity(CabWebpages.class, shadowOf(book).getNextStartedActivity()).setup().get();
        web = cab.findViewById(R.id.webView_blog);
        // The client the screen installed on its WebView; every navigation below goes through it,
        // as a tap in a real WebView would.
        client = shadowOf(web).getWebViewClient();
    }

    /** What the WebView would do with the page the screen loaded last: fetch it and report it started and finished. */
    private String load() {
        String url = shadowOf(web).getLastLoadedUrl();
        // Calling onPageStarted before the fetch and onPageFinished after it mirrors a real load,
        // so the screen reacts to a page that starts and then finishes.
        client.onPageStarted(web, url, null);
        String html = server.get(url.replaceFirst("^https://[^/]+", ""));
        client.onPageFinished(web, url);
        return html;
    }

    /** Taps the link whose text starts with label; returns the page it leads to. */
    private String follow(String html, String label) {
        // Group 1 is the double-quoted href of an anchor whose text begins with the label; quoting
        // the label makes any regex characters in it match literally.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(label)).matcher(html);
        assertTrue(label, m.find());
        // "&amp;" in the HTML is turned back into "&" before the host is prefixed, as a browser
        // would do; the client decides what the screen loads, and load then reads whatever URL was
        // loaded last.
        client.shouldOverrideUrlLoading(web, "https://www.cabshop.example" + m.group(1).replace("&amp;", "&"));
        return load();
    }

    @Test
    public void bookingACabPaysAndReturnsToBookCab() {
        assertEquals("https://www.cabshop.example/car-booking-webpage.php?USER_PK_ID=1", shadowOf(web).getLastLoadedUrl());
        String page = load();
        assertEquals("Pickup Details", cab.getSupportActionBar().getTitle());
        page = follow(follow(page, "Sedan"), "Continue to payment");
        assertEquals("Payment Details", cab.getSupportActionBar().getTitle());
        assertTrue(page, page.contains("Sedan at 12 Rs./km"));

        // On the payment page, back asks before leaving; the negative button must leave the screen
        // open.
        cab.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to cancel this transaction..?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's click is handled through the main looper, so it is drained before checking
        // whether the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cab.isFinishing());

        // A completed booking shows the success page and a toast, starts BookCab again and
        // finishes this screen.
        page = follow(page, "Book the car");
        assertTrue(page, page.contains("Your car has been booked (booking #1)"));
        assertEquals("Your car has been booked successfully.\nHapppy Journey!", ShadowToast.getTextOfLatestToast());
        assertEquals(BookCab.class.getName(), shadowOf(cab).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cab.isFinishing());
    }

    @Test
    public void leavingThePaymentPageWithYesClosesTheScreen() {
        follow(follow(load(), "SUV"), "Continue to payment");
        cab.onBackPressed();
        // The positive button on the same question closes the booking screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cab.isFinishing());
    }

    @Test
    public void enquiryOpensOverTheBlurredScreenChecksTheFormAndIsSent() throws Exception {
        shadowOf(cab).clickMenuItem(R.id.action_enquiry);
        CabInqury inq = Robolectric.buildActivity(CabInqury.class, shadowOf(cab).getNextStartedActivity()).setup().get();
        // The enquiry window's background is checked to be a LayerDrawable, the blurred screen it
        // opens over.
        assertTrue(inq.getWindow().getDecorView().getBackground() instanceof LayerDrawable);
        EditText name = inq.findViewById(R.id.etname), email = inq.findViewById(R.id.etemail), message = inq.findViewById(R.id.etmessage);
        // Each row holds name, email, message and the expected dialog text; the fields are checked
        // in that order, so the first empty or bad one names the error, and "asha@" is refused as
        // an email.
        String[][] steps = {{"", "", "", "Please enter your Name"}, {"Asha", "", "", "Please enter your Email Id"},
                {"Asha", "asha@", "", "Please enter valid Email Id"}, {"Asha", "asha@shop.example", "", "Please enter your some Message"}};
        for (String[] s : steps) {
            name.setText(s[0]);
            email.setText(s[1]);
            message.setText(s[2]);
            inq.findViewById(R.id.btnSubmit).performClick();
            assertEquals(s[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        message.setText("A cab to the airport at 6 am");
        // With the network off, the filled form is refused with a toast.
        online(false);
        inq.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

        online(true);
        inq.findViewById(R.id.btnSubmit).performClick();
        // Sending is asynchronous; the form finishes only once the server has accepted the
        // enquiry.
        idleUntil(inq::isFinishing);
        assertEquals("Thank you for Enquiry.", ShadowToast.getTextOfLatestToast());
        // The enquiry then appears on user 1's enquiries page with its message.
        String mine = server.get("/myenquiries_webpage.php?USER_PK_ID=1");
        assertTrue(mine, mine.contains("Cab enquiry") && mine.contains("A cab to the airport at 6 am"));
    }

    @Test
    public void callMenuDialsCustomerCareOrShowsTheNumberWhenRefused() {
        shadowOf(cab).clickMenuItem(R.id.action_call);
        Intent call = shadowOf(cab).getNextStartedActivity();
        // Before any denial the call menu dials customer care at once.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+910000000000", call.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(cab).clickMenuItem(R.id.action_call);
        // Once the permission is denied, the menu asks for it under request code 129 and places no
        // call; the same code is given back in the result below.
        assertEquals(129, shadowOf(cab).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(cab).getNextStartedActivity().getAction());
        cab.onRequestPermissionsResult(129, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Denied!!", shadowOf(denied).getTitle().toString());
        // The dialog shows the number spaced out for reading, unlike the tel: URI.
        assertTrue(shadowOf(denied).getMessage().toString().endsWith("+91 00000 00000"));
        // The permission request was already taken off the queue, so null here means the denial
        // started no call.
        assertNull(shadowOf(cab).getNextStartedActivity());
    }
}
