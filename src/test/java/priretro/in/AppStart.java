package priretro.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import priretro.in.server.ShopServer;

/**
 * Starts the app as a user would: the shop server stand-in (stubs/server), then the launcher activity that
 * the manifest names, under Robolectric, which is the app's host here (no phone or emulator). It follows the
 * screens that the app opens on its own and prints each one: the activity and the texts it shows. It answers
 * a permission dialog with Allow, as the user would. A first run ends on the registration page; with
 * -Dguest=true the app starts as for a guest who skipped registration before (splash, home, and the tour).
 * Not a test (surefire's default includes leave it out):
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(PicassoProvider.class);
            // no browser app here to warm up custom tabs
            shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
            if (Boolean.getBoolean("guest")) {
                app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("email", "user_email").putString("password", "password").commit();
            }
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (next != null) {
                Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                next = null;
                // its timers and server calls run until it opens another screen, or for 6 s of its time
                for (int t = 0; t < 60 && next == null; t++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(50);
                    next = shadowOf(a).getNextStartedActivity();
                    if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                        String[] asked = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                        System.out.println("  [permission dialog] " + Arrays.toString(asked) + ": Allow");
                        shadowOf(app).grantPermissions(asked);
                        int[] granted = new int[asked.length];
                        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, granted);
                        next = null;
                    }
                }
                List<String> texts = new ArrayList<>();
                collect(a.getWindow().getDecorView(), texts);
                System.out.println("Screen " + a.getClass().getSimpleName() + ": " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
            }
        } finally {
            server.stop();
        }
    }

    /** The texts of the views that show, in layout order. */
    static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            texts.add(((TextView) v).getText().toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
