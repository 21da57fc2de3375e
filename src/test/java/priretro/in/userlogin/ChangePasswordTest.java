/*
 * Checks ChangePassword against the test server. A valid change finishes the screen with a toast
 * and changes which password the login API accepts. Each invalid form shows an error dialog in a
 * fixed order of checks and leaves the old password working. open stores the email and id that the
 * screen reads, change fills the three fields and clicks the button, and login asks the server
 * directly, so the outcome is checked where the password is stored.
 */
package priretro.in.userlogin;

import static org.junit.Assert.*;
import static priretro.in.userlogin.LogInPageTest.dialog;
import static priretro.in.userlogin.LogInPageTest.prefs;
import static priretro.in.userlogin.LogInPageTest.type;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import priretro.in.R;
import priretro.in.ShopTest;

/** ChangePassword, as the profile menu's "Change Password" starts it. */
public class ChangePasswordTest extends ShopTest {

    private static ChangePassword open() {
        prefs().edit().putString("email", "asha@shop.example").putString("id", "1").commit();
        return Robolectric.buildActivity(ChangePassword.class, new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class))
                .setup().get();
    }

    private static void change(ChangePassword page, String old, String pass, String confirm) {
        type(page, R.id.etOldPassword, old);
        type(page, R.id.etChangePassword, pass);
        type(page, R.id.etConfirmPassword, confirm);
        page.findViewById(R.id.btChangePassword).performClick();
    }

    /**
     * This bypasses the app and calls the login API, so the reply shows which password the server
     * now holds.
     */
    private String login(String password) {
        return server.get("/api.php?apiname=login&useremail=asha@shop.example&userpassword=" + password);
    }

    /** The server takes passwords from the form body only, never from the URL. */
    @Test
    public void changesThePasswordAndTheNewOneLogsIn() throws Exception {
        ChangePassword page = open();
        change(page, "secret12", "newpass9", "newpass9");
        // The screen finishes after a successful update, so this wait means the request has
        // completed before the toast is read.
        idleUntil(page::isFinishing);
        assertEquals("Your password has been updated successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(login("newpass9").contains("\"success\":\"true\""));
        assertTrue(login("secret12").contains("\"success\":\"false\""));
    }

    @Test
    public void checksInTheirOrderAndAWrongOldPassword() throws Exception {
        ChangePassword page = open();
        // Each step fixes the field that the previous error named, so every dialog shows the first
        // check that fails. dialog taps OK, so the next click can run.
        change(page, "", "", "");
        assertEquals("Error: Old password Should not be blank", dialog());
        change(page, "secret12", "", "");
        assertEquals("Error: The password Should not be blank", dialog());
        change(page, "secret12", "new12", "");
        assertEquals("Error: The password must be at least 6 characters", dialog());
        change(page, "secret12", "newpass9", "");
        assertEquals("Error: Confirm password Should not be blank", dialog());
        change(page, "secret12", "newpass9", "newpass8");
        assertEquals("Error: The specified passwords do not match", dialog());
        // Every field passes the local checks here, so this error must come from the server
        // refusing the old password.
        change(page, "secret13", "newpass9", "newpass9");
        assertEquals("Error: Your old password is incorrect", dialog());
        assertFalse(page.isFinishing());
        assertTrue(login("secret12").contains("\"success\":\"true\""));
    }
}
