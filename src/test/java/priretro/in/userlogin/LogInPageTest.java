/*
 * Tests LogInPage's login, forgot-password, sign-up, guest skip and form controls, with the test
 * server answering its API calls. ChangePasswordTest also uses the helpers here: prefs opens the
 * MyPrefs store, type sets a field's text, and dialog waits for the next alert that is not a
 * progress dialog, returns its title and message joined by a colon, and taps OK. Successful paths
 * are checked through what they leave behind: stored preferences, wish list rows in
 * Cart_Product_DB, the result code and the next started activity.
 */
package priretro.in.userlogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import priretro.in.HomeNew;
import priretro.in.MainActivity;
import priretro.in.R;
import priretro.in.ShopTest;
import priretro.in.SplashScreen;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;

/** LogInPage: log in, forgot password, skip as guest, show/hide password, clear, sign-up link. */
public class LogInPageTest extends ShopTest {

    /**
     * Mode 0 is MODE_PRIVATE. The name must match the one the screens use, so that values seeded
     * here are the values they read.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0);
    }

    /** Started as the drawer and the product screens start it: startActivityForResult with no extras. */
    private static ActivityController<LogInPage> open() {
        // The controller is returned before setup, so a caller can first set a calling activity,
        // as the splash test does.
        return Robolectric.buildActivity(LogInPage.class, new Intent(RuntimeEnvironment.getApplication(), LogInPage.class));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits for a dialog other than a progress one; gives its title and message and taps its OK, as the user must before the next try. */
    static String dialog() throws InterruptedException {
        // Progress dialogs are alert dialogs too, so they are skipped; otherwise the wait would
        // end while the request is still running. isShowing skips a dialog that an earlier call
        // has already dismissed.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A title "Error" and a message X give "Error: X".
        String shown = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
        tapOk(d);
        return shown;
    }

    /** A dialog button's listener runs from the main looper. */
    static void tapOk(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the click posted, so the screen is ready for the next attempt
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logIn(LogInPage page, String user, String password) {
        type(page, R.id.etEmail_id, user);
        type(page, R.id.etPassword, password);
        page.findViewById(R.id.btLogin).performClick();
    }

    @Test
    public void logInStoresTheUserAndLoadsTheWishList() throws Exception {
        // The guest markers are seeded first, so this login replaces an earlier guest choice.
        prefs().edit().putString("email", "user_email").putString("password", "password").commit();
        LogInPage page = open().setup().get();
        logIn(page, "asha@shop.example", "secret12");
        idleUntil(page::isFinishing);
        assertEquals("Welcome back Asha Rao", ShadowToast.getTextOfLatestToast());
        assertEquals(13, shadowOf(page).getResultCode());
        // The fields are joined with | so that one assertion covers email, id, name, cradit and
        // the password marker together.
        SharedPreferences p = prefs();
        // the typed password is not kept: "password" only marks a chosen account, as for a guest
        assertEquals("asha@shop.example|1|Asha Rao|150|password", p.getString("email", "") + "|" + p.getString("id", "") + "|"
                + p.getString("name", "") + "|" + p.getString("cradit", "") + "|" + p.getString("password", ""));
        Wishlist_model[] wish = Cart_Product_DB.getWishItems();
        assertEquals(2, wish.length);
        // the price shown (selling) and the struck MRP, as the wish list screen reads them
        assertEquals("Slim Fit Cotton Shirt - Blue 799 1299", wish[0].getProductName() + " " + wish[0].getProductPrice()
                + " " + wish[0].getProductSellingPrice());
        // The raw wish list response is also kept under save_wish; only its all_whishlist key is
        // checked.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("save_wish", 0).getString("wish", "").contains("all_whishlist"));
        // the drawer of the main screens reads the stored user
        MainActivity drawer = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("Logout", ((TextView) drawer.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void mobileLoginStartedByTheSplashOpensHome() throws Exception {
        ActivityController<LogInPage> c = open();
        // With SplashScreen set as the caller before setup, a login must open HomeNew instead of
        // only returning a result.
        shadowOf(c.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), SplashScreen.class));
        LogInPage page = c.setup().get();
        // A 10-digit number is accepted in place of an email and logs into the same account, id 1.
        logIn(page, "9876543210", "secret12");
        idleUntil(page::isFinishing);
        assertEquals(HomeNew.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", prefs().getString("id", null));
    }

    @Test
    public void loginChecksAndTheServersRefusal() throws Exception {
        LogInPage page = open().setup().get();
        logIn(page, "", "");
        // Both empty fields are reported in one message, one per line.
        assertEquals("Error: Please enter Email Id\nPlease enter Password", dialog());
        logIn(page, "asha@shop", "12345");
        assertEquals("Error: Please enter valid email format (e.g. example@email.com)\n"
                + "Invalid Password (Password must be at least 6 characters)", dialog());
        // An entry of digits only is checked by the mobile rule, which requires exactly 10 digits.
        logIn(page, "98765", "secret12");
        assertEquals("Error: Please enter valid 10 Digits Mobile number", dialog());
        logIn(page, "asha@shop.example", "secret13");
        assertEquals("Error: Wrong password. Please try again", dialog());
        assertFalse(page.isFinishing());
        assertNull(prefs().getString("id", null));
    }

    @Test
    public void aRequestLostOnTheNetworkIsAnErrorNotTheLastAnswer() throws Exception {
        // Each of the three screens first completes one successful request. So when the server
        // stops, the next request cannot pass by reusing an earlier answer.
        LogInPage login = open().setup().get(), forgot = open().setup().get(), signUp = open().setup().get();
        for (LogInPage p : new LogInPage[]{login, forgot}) {
            type(p, R.id.etEmail_id, "asha@shop.example");
            p.findViewById(R.id.forgetPass).performClick();
            idleUntil(() -> p.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        }
        type(signUp, R.id.etFirstname, "Ravi Kumar");
        type(signUp, R.id.etReg_Email_id, "ravi@shop.example");
        type(signUp, R.id.etReg_Password, "ravi12345");
        type(signUp, R.id.etCon_Password, "ravi12345");
        signUp.findViewById(R.id.btReg).performClick();
        assertTrue(dialog().contains("Thank you for registering"));

        // After the stop, login, forgot password and sign-up must each show the try-again error.
        // Login must neither finish nor store an id.
        server.stop();
        logIn(login, "asha@shop.example", "secret12");
        assertEquals("Error: Please try again.", dialog());
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("id", null));
        forgot.findViewById(R.id.forgetPass).performClick();
        assertEquals("Error: Please try again.", dialog());
        signUp.findViewById(R.id.btReg).performClick();
        assertEquals("Error: Please try again.", dialog());
    }

    @Test
    public void forgotPassword() throws Exception {
        LogInPage page = open().setup().get();
        page.findViewById(R.id.forgetPass).performClick();
        // The cases run from an empty email to an unknown one and then a registered one. The
        // registered email gets a snackbar with a Done action instead of a dialog.
        assertEquals("Error: Please Enter Your Register Email id !", dialog());
        type(page, R.id.etEmail_id, "nobody@shop.example");
        page.findViewById(R.id.forgetPass).performClick();
        assertEquals("Error: This email id is not registered with us", dialog());
        type(page, R.id.etEmail_id, "asha@shop.example");
        page.findViewById(R.id.forgetPass).performClick();
        View root = page.getWindow().getDecorView();
        idleUntil(() -> root.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("A link to reset your password has been sent to asha@shop.example",
                ((TextView) root.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals("Done", ((TextView) root.findViewById(com.google.android.material.R.id.snackbar_action)).getText().toString());
    }

    @Test
    public void skipAsGuestAndTheFormsControls() throws Exception {
        LogInPage page = open().setup().get();
        EditText email = page.findViewById(R.id.etEmail_id), pass = page.findViewById(R.id.etPassword);
        View clear = page.findViewById(R.id.clear);
        email.setText("asha");
        // The clear button shows only while the email field has text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", email.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        page.findViewById(R.id.passVisibility).performClick();
        // A null transformation shows the password as plain text, and the second tap puts the
        // password mask back.
        assertNull(pass.getTransformationMethod());
        page.findViewById(R.id.passVisibility).performClick();
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        // first choice ever: skipping stores the guest markers and opens Home over this screen
        page.findViewById(R.id.rlSkip).performClick();
        assertEquals("user_email/password", prefs().getString("email", null) + "/" + prefs().getString("password", null));
        assertEquals(HomeNew.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(page.isFinishing());
        // once chosen, back only closes it
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // A fresh screen is needed because the first one has finished. The register card starts
        // RegistrationPage for a result and closes this screen.
        LogInPage other = open().setup().get();
        other.findViewById(R.id.cvRegister).performClick();
        assertEquals(RegistrationPage.class.getName(), shadowOf(other).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(other.isFinishing());
    }
}
