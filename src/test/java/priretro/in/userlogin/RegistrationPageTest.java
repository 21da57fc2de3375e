/*
 * Drives RegistrationPage under Robolectric through its three steps: email, mobile number and
 * password. All three are submitted with the same btReg button. The helpers open a fresh page with
 * a bare intent, type into a field and press btReg. toMobileStep waits for the mobile row because
 * the email check answers from the test server that ShopTest provides, not at once. Each test then
 * asserts on dialog text, toasts, view visibility, saved preferences and the next started
 * activity.
 */
package priretro.in.userlogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static priretro.in.userlogin.LogInPageTest.dialog;
import static priretro.in.userlogin.LogInPageTest.prefs;
import static priretro.in.userlogin.LogInPageTest.type;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.ShopTest;

/** RegistrationPage: email, mobile and password steps, their checks, change email/number, resend OTP, links. */
public class RegistrationPageTest extends ShopTest {

    /** Started as SplashScreen starts it on the first launch (and LogInPage's sign-up link): no extras. */
    private static RegistrationPage open() {
        // setup() creates, starts and resumes the activity in one call, so its views are laid out
        // and clickable once this returns.
        return Robolectric.buildActivity(RegistrationPage.class, new Intent(RuntimeEnvironment.getApplication(), RegistrationPage.class))
                .setup().get();
    }

    /**
     * Typing and then pressing btReg is how a test advances a step or triggers that step's checks,
     * since no step has its own button.
     */
    private static void next(RegistrationPage page, int field, String text) {
        type(page, field, text);
        page.findViewById(R.id.btReg).performClick();
    }

    private static RegistrationPage toMobileStep(String email) throws InterruptedException {
        RegistrationPage page = open();
        next(page, R.id.etReg_Email_id, email);
        // The mobile row shows only after the server's reply is handled, so checking right after
        // the click would find it hidden.
        idleUntil(() -> page.findViewById(R.id.RegMobileno).isShown());
        return page;
    }

    @Test
    public void registersStepByStep() throws Exception {
        RegistrationPage page = toMobileStep("ravi@shop.example");
        assertEquals("Continue", ((Button) page.findViewById(R.id.btReg)).getText().toString());
        assertTrue(page.findViewById(R.id.change_email).isShown());
        assertFalse(page.findViewById(R.id.etReg_Email_id).isEnabled());
        next(page, R.id.etRegMobileno, "9123456780");
        idleUntil(() -> page.findViewById(R.id.llTest1).isShown());
        assertFalse(page.findViewById(R.id.change_number).isShown());
        next(page, R.id.etReg_Password, "ravi1234");
        // A finished registration closes the page, so the result code and preferences are read
        // only after isFinishing turns true.
        idleUntil(page::isFinishing);
        // 13 is the result code expected after a successful registration.
        assertEquals(13, shadowOf(page).getResultCode());
        SharedPreferences p = prefs();
        // the password travels in the form body and is not kept: "password" only marks a chosen account
        assertEquals("ravi@shop.example|2|9123456780|password|0", p.getString("email", "") + "|" + p.getString("id", "") + "|"
                + p.getString("mobile", "") + "|" + p.getString("password", "") + "|" + p.getString("cradit", ""));
        // Logging in with the new mobile number and password returns USER_PK_ID 2, the same id
        // stored in preferences, so the server holds the account this flow created.
        assertTrue(server.get("/api.php?apiname=login&useremail=9123456780&userpassword=ravi1234").contains("\"USER_PK_ID\":\"2\""));
    }

    @Test
    public void eachStepsChecksAndTheServersRefusals() throws Exception {
        // Shared opening of every missing or invalid field dialog; the field's own line follows
        // the last newline.
        String more = "Almost there: We just need a little more info.\nPlease enter : \n";
        RegistrationPage page = open();
        next(page, R.id.etReg_Email_id, "");
        assertEquals(more + "Email Id", dialog());
        next(page, R.id.etReg_Email_id, "ravi@shop");
        assertEquals(more + "Valid email format (e.g. example@email.com)", dialog());
        next(page, R.id.etReg_Email_id, "asha@shop.example");
        assertEquals("Error: This email id is already registered. Please login", dialog());

        // A new page is needed because the refused email left the old one on the email step.
        page = toMobileStep("ravi@shop.example");
        next(page, R.id.etRegMobileno, "");
        assertEquals(more + "Mobile Number", dialog());
        // Five digits fail the local format check; 9876543210 passes it and is refused by the
        // server as taken; 9123456780 is accepted.
        next(page, R.id.etRegMobileno, "91234");
        assertEquals(more + "Valid Mobile No.", dialog());
        next(page, R.id.etRegMobileno, "9876543210");
        assertEquals("Error: This mobile number is already registered", dialog());
        next(page, R.id.etRegMobileno, "9123456780");
        // page was reassigned above, so the lambda needs this effectively final copy.
        RegistrationPage last = page;
        idleUntil(() -> last.findViewById(R.id.llTest1).isShown());
        next(page, R.id.etReg_Password, "");
        assertEquals(more + "Password", dialog());
        // Five characters, one short of the six the message asks for.
        next(page, R.id.etReg_Password, "ravi1");
        assertEquals(more + "Valid Password (Password must be at least 6 characters)", dialog());
        // The short password was rejected, so the page is still open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void serverOutOfReachShowsTheError() throws Exception {
        // With the shared server stopped the email request fails, and the dialog shows the "Error:
        // " prefix with nothing after it.
        server.stop();
        RegistrationPage page = open();
        next(page, R.id.etReg_Email_id, "ravi@shop.example");
        assertEquals("Error: ", dialog());
        assertFalse(page.findViewById(R.id.RegMobileno).isShown());
    }

    @Test
    public void changeEmailOrNumberResendOtpAndTheLinks() throws Exception {
        RegistrationPage page = toMobileStep("ravi@shop.example");
        // Both links show as soon as the mobile step opens, before any number is entered.
        assertTrue(page.findViewById(R.id.resend_otp).isShown() && page.findViewById(R.id.change_number).isShown());
        type(page, R.id.etRegMobileno, "9123456780");
        // A number is typed first so that resend has one to use; it answers with both a toast and
        // a dialog.
        page.findViewById(R.id.resend_otp).performClick();
        assertEquals("Resending OTP to your Number", ShadowToast.getTextOfLatestToast());
        assertEquals("Dear User: OTP will be sent to your Mobile number", dialog());
        // Change number hides its own link and makes the number field editable again.
        page.findViewById(R.id.change_number).performClick();
        assertEquals("email done", ShadowToast.getTextOfLatestToast());
        assertFalse(page.findViewById(R.id.change_number).isShown());
        assertTrue(page.findViewById(R.id.etRegMobileno).isEnabled());
        // change email starts the screen over
        page.findViewById(R.id.change_email).performClick();
        // The email step is not reopened on this page: a new RegistrationPage is started and this
        // one finishes.
        assertEquals(RegistrationPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        RegistrationPage other = open();
        // cvRegister opens LogInPage and closes this page.
        other.findViewById(R.id.cvRegister).performClick();
        assertEquals(LogInPage.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());

        // skip on the first launch: guest markers, then Home
        RegistrationPage skipped = open();
        skipped.findViewById(R.id.skip).performClick();
        // Skipping stores the placeholder pair user_email and password in place of an account,
        // then opens HomeNew.
        assertEquals("user_email/password", prefs().getString("email", null) + "/" + prefs().getString("password", null));
        assertEquals(HomeNew.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }
}
