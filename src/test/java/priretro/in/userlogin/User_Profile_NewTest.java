/*
 * Exercises User_Profile_New against the test server from ShopTest, logged in as user 1 through
 * preferences written before each launch. loaded waits until get_profile_new has filled the form
 * and the loading view is gone. Tests then drive the form, the date picker, the pincode field and
 * the options menu by item id, and read back what the server stored through profile(). Menu item 1
 * saves. The other items open the account web pages, the wish list, password change or home, or
 * log out. online toggles connectivity to reach the offline paths.
 */
package priretro.in.userlogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static priretro.in.userlogin.LogInPageTest.dialog;
import static priretro.in.userlogin.LogInPageTest.prefs;
import static priretro.in.userlogin.LogInPageTest.tapOk;
import static priretro.in.userlogin.LogInPageTest.type;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.ShopTest;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.WebView_All;
import priretro.in.productresult.WishList;

/** User_Profile_New: load, edit and save, pincode check, date picker, offline page, the account menu and logout. */
public class User_Profile_NewTest extends ShopTest {

    /** Logged in as LogInPage leaves it; started as the drawer's "My Profile" starts it: no extras. */
    private static User_Profile_New open() {
        // These preferences match a LogInPage login. commit writes them at once, so they are in
        // place before the activity is built.
        prefs().edit().putString("email", "asha@shop.example").putString("id", "1").putString("name", "Asha Rao")
                .putString("password", "secret12").commit();
        return Robolectric.buildActivity(User_Profile_New.class, new Intent(RuntimeEnvironment.getApplication(), User_Profile_New.class))
                .setup().get();
    }

    private static User_Profile_New loaded() throws InterruptedException {
        User_Profile_New page = open();
        // The first name proves the server's data arrived, and the hidden loading view marks the
        // end of that load; the test waits on both.
        idleUntil(() -> text(page, R.id.etfName).equals("Asha") && page.findViewById(R.id.loading).getVisibility() == View.GONE);
        return page;
    }

    private static String text(User_Profile_New page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private JSONObject profile() throws Exception {
        // Reads user 1's stored profile straight from the test server, not from the page, so the
        // assertions see what a save really sent.
        return new JSONObject(server.get("/api.php?apiname=get_profile_new&USER_PK_ID=1")).getJSONArray("edit_profile").getJSONObject(0);
    }


    @Test
    public void loadsEditsPicksTheBirthDateAndSaves() throws Exception {
        User_Profile_New page = loaded();
        // The date shows day first with leading zeros, 05/03/1990, as the picker values below
        // confirm.
        assertEquals("Rao|asha@shop.example|05/03/1990|9876543210|12 MG Road|560001|Bengaluru", text(page, R.id.etlName) + "|"
                + text(page, R.id.etEmail) + "|" + text(page, R.id.etDOB) + "|" + text(page, R.id.etPhone) + "|"
                + text(page, R.id.uetAddress) + "|" + text(page, R.id.uetPincode) + "|" + text(page, R.id.uetCity));
        assertEquals(R.id.radioFemale, ((RadioGroup) page.findViewById(R.id.radioSex)).getCheckedRadioButtonId());
        assertEquals(R.id.marriN, ((RadioGroup) page.findViewById(R.id.radioMarried)).getCheckedRadioButtonId());

        page.findViewById(R.id.etDOB).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker(); // months from 0
        // 05/03/1990 opens as day 5, month index 2, year 1990.
        assertEquals("5/2/1990", picker.getDayOfMonth() + "/" + picker.getMonth() + "/" + picker.getYear());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1992, 0, 7);
        // Choosing OK writes the date as day/month/year with no leading zeros and the month back
        // to 1-based, so updateDate(1992, 0, 7) becomes 7/1/1992.
        tapOk(ShadowDialog.getLatestDialog());
        assertEquals("7/1/1992", text(page, R.id.etDOB));
        type(page, R.id.etlName, "Rao Kumar");
        type(page, R.id.uetAddress, "45 Brigade Road");
        page.findViewById(R.id.marriY).performClick();

        // Item 1 saves. The success message is a Snackbar inside the decor view, not a dialog, so
        // it is found there by the Material library's view id.
        shadowOf(page).clickMenuItem(1);
        View root = page.getWindow().getDecorView();
        idleUntil(() -> root.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Your profile has been updated successfully!",
                ((TextView) root.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        JSONObject saved = profile();
        // The server gets gender 2 for the checked radioFemale and married status 1 after marriY
        // was pressed, and keeps the date as the form showed it.
        assertEquals("Rao Kumar|45 Brigade Road|7/1/1992|2|1", saved.getString("lastname") + "|" + saved.getString("user_address")
                + "|" + saved.getString("user_dob") + "|" + saved.getString("user_gender") + "|" + saved.getString("user_married_status"));
        // The Snackbar's action closes the page.
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(page.isFinishing());

        // the saved date, one-digit day and month, reads back into the form and the picker
        User_Profile_New again = loaded();
        assertEquals("7/1/1992", text(again, R.id.etDOB));
        again.findViewById(R.id.etDOB).performClick();
        picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // Without padding, 7/1/1992 still parses back as day 7, month index 0, year 1992.
        assertEquals("7/0/1992", picker.getDayOfMonth() + "/" + picker.getMonth() + "/" + picker.getYear());
    }

    @Test
    public void saveChecksInTheirOrder() throws Exception {
        User_Profile_New page = loaded();
        // Each row gives a field id as text, the value to type and the expected error. Fields are
        // broken one at a time, from the last checked to the first, and earlier breaks stay in
        // place. Each save must therefore name the newly broken field, which shows that field is
        // checked before all the ones broken before it. The phone rows show the empty check comes
        // before the length check.
        String[][] steps = {
                {"" + R.id.uetCity, "", "Please enter City"},
                {"" + R.id.uetPincode, "5600", "Please enter Valid Pincode"},
                {"" + R.id.uetAddress, "", "Please enter Address"},
                {"" + R.id.etDOB, "1/1/2999", "Please select appropriate date."},
                {"" + R.id.etPhone, "98765", "Please enter Valid Contact No."},
                {"" + R.id.etPhone, "", "Please enter Contact No."},
                {"" + R.id.etlName, "", "Please enter Last Name"},
                {"" + R.id.etfName, "", "Please enter First Name"}};
        for (String[] s : steps) {
            type(page, Integer.parseInt(s[0]), s[1]);
            shadowOf(page).clickMenuItem(1);
            assertEquals("Error: " + s[2], dialog());
        }
        // No save got through, so the server still has the original first name.
        assertEquals("Asha", profile().getString("firstname"));
    }

    @Test
    public void pincodeIsCheckedOnItsSixthDigit() throws Exception {
        User_Profile_New page = loaded();
        View spinner = page.findViewById(R.id.loading_pn);
        // Five digits start no lookup. The sixth shows loading_pn at once, before any reply
        // arrives.
        type(page, R.id.uetPincode, "11000");
        assertEquals(View.GONE, spinner.getVisibility());
        type(page, R.id.uetPincode, "110001");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        idleUntil(() -> spinner.getVisibility() == View.GONE);
        // A known pincode, 110001, stays in the field.
        assertEquals("110001", text(page, R.id.uetPincode));
        // A pincode the server does not know is cleared from the field, with a toast.
        type(page, R.id.uetPincode, "999999");
        idleUntil(() -> spinner.getVisibility() == View.GONE);
        assertEquals("", text(page, R.id.uetPincode));
        assertEquals("Enter Valid Pincode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineSaveAndTheRetryPage() throws Exception {
        User_Profile_New page = loaded();
        online(false);
        // With the connection off, save stops at a toast.
        shadowOf(page).clickMenuItem(1);
        assertEquals("Not Connected", ShadowToast.getTextOfLatestToast());

        // Opened offline, the page shows a retry layout in place of the form, so etfName is not
        // found.
        User_Profile_New offline = open();
        idleUntil(() -> offline.findViewById(R.id.retry) != null);
        assertNull(offline.findViewById(R.id.etfName));
        online(true);
        // Retry finishes this page and starts a new User_Profile_New.
        offline.findViewById(R.id.retry).performClick();
        assertTrue(offline.isFinishing());
        assertEquals(User_Profile_New.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountMenuAndLogout() throws Exception {
        // The same model is inserted twice and the menu title counts 2, so duplicates are counted.
        // The cart row is added only so that logout can be seen clearing it.
        Wishlist_model w = new Wishlist_model();
        w.setProductName("Slim Fit Cotton Shirt - Blue");
        Cart_Product_DB.insertWishList(w);
        Cart_Product_DB.insertWishList(w);
        Cart_Product_DB.insertProductCart("Slim Fit Cotton Shirt - Blue", 1, "1299", "3", "0", "Style Hub", "", "slim-fit-cotton-shirt-blue",
                "799", "38", "PR0001", "4.2", "799", "0", "1", "", "", "", "");
        User_Profile_New page = loaded();
        // Item 5's title carries the local wish list count.
        assertEquals("My Wish List (2)", ((Toolbar) page.findViewById(R.id.toolbar_one)).getMenu().findItem(5).getTitle().toString());

        // Each row gives a menu item id, the page name in the URL and the title extra. Each item
        // opens WebView_All on that page for user 1.
        String[][] pages = {{"3", "myorder_webpage", "My Orders"}, {"4", "myenquiries_webpage", "My Inquiries"},
                {"6", "myreviews_webpage", "My Reviews"}, {"8", "ewallet_webpage", "My Wallet"}};
        Intent started = null;
        for (String[] p : pages) {
            shadowOf(page).clickMenuItem(Integer.parseInt(p[0]));
            started = shadowOf(page).getNextStartedActivity();
            assertEquals(WebView_All.class.getName(), started.getComponent().getClassName());
            assertEquals("https://www.shop.example/" + p[1] + ".php?USER_PK_ID=1", started.getStringExtra("feature_url"));
            assertEquals(p[2], started.getStringExtra("title"));
        }
        // Only the last intent, My Wallet, is launched, to check that the WebView loads the URL
        // from its feature_url extra. The balance text is read from the server, not from the
        // WebView.
        WebView_All wallet = Robolectric.buildActivity(WebView_All.class, started).setup().get();
        assertEquals(started.getStringExtra("feature_url"), shadowOf((WebView) wallet.findViewById(R.id.webView_blog)).getLastLoadedUrl());
        assertTrue(server.get("/ewallet_webpage.php?USER_PK_ID=1").contains("Wallet balance: 150 Rs."));

        shadowOf(page).clickMenuItem(5);
        // The wish list, unlike the other pages, is started for a result with request code 14.
        ShadowActivity.IntentForResult wish = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WishList.class.getName() + " 14", wish.intent.getComponent().getClassName() + " " + wish.requestCode);
        shadowOf(page).clickMenuItem(9);
        assertEquals(ChangePassword.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shadowOf(page).clickMenuItem(2);
        assertEquals(HomeNew.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Item 10 logs out and opens HomeNew.
        shadowOf(page).clickMenuItem(10);
        assertEquals(HomeNew.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // logged out as the drawer logs out: without the id, the next start does not sync that user's wish list again
        assertEquals("user_email/password/null", prefs().getString("email", null) + "/" + prefs().getString("password", null)
                + "/" + prefs().getString("id", null));
        // Logout also empties the local wish list and cart tables filled at the start.
        assertEquals(0, Cart_Product_DB.getWishItems().length);
        assertEquals(0, Cart_Product_DB.getAllCarts().length);
    }
}
