/*
 * Calls the push service's callbacks directly, as the messaging library would: onNewToken with a
 * user id and device id stored, and onMessageReceived with data messages. tap sends a message with
 * Title, Sub-Title, Slider and Link, reads the notification posted under id 0, checks its title
 * and text, fires its content intent and returns the activity it starts. The tests use it to check
 * which screen each kind of Link opens, which extras it carries, and whether a Slider image is
 * attached as the big picture. Category links open the list screen, or MainActivity once
 * MainActivity.isLaunch is set; product links open Banner_Tester; other links open MainActivity.
 */
package priretro.in.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import priretro.in.MainActivity;
import priretro.in.Product_List_View_All;
import priretro.in.ShopTest;
import priretro.in.search_productresult.Banner_Tester;

/** The push service as the messaging service calls it: a new token, then data messages. */
public class MyFireBaseMessagingServiceTest extends ShopTest {
    Application app;
    MyFireBaseMessagingService service;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // setupService creates the service, as the system would, before its callbacks are called.
        service = Robolectric.setupService(MyFireBaseMessagingService.class);
    }

    /** Posts a data message and taps the notification it shows; returns the screen the tap opens. */
    private Intent tap(String slider, String link) throws Exception {
        service.onMessageReceived(new RemoteMessage.Builder("shop@fcm.example").addData("Title", "Summer sale")
                .addData("Sub-Title", "Up to 50% off").addData("Slider", slider).addData("Link", link).build());
        // The notification posted under id 0 is the one checked.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Summer sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Up to 50% off", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent starts the screen; it is then taken from the application's
        // queue of started activities.
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newTokenIsRegisteredWithTheUserAndDevice() throws Exception {
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("id", "1").commit();
        // The expected registration value "1 a1b2c3d4" is the stored user id, a space, then this
        // device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // An empty token is offered first; the single entry expected shows it left no record.
        service.onNewToken("");
        service.onNewToken("fcm-token-1");
        // Registration goes out asynchronously, so the test waits until the server records a
        // token.
        idleUntil(() -> !server.tokens().isEmpty());
        assertEquals(Collections.singletonMap("fcm-token-1", "1 a1b2c3d4"), server.tokens());
    }

    @Test
    public void messageWithACategoryLinkOpensTheCategoryList() throws Exception {
        // The link path /category/men-shirts gives cat "category" and slug "men-shirts", and the
        // message title is passed on as the list title.
        Intent list = tap("https://www.shop.example/images/push-sale.png", "https://www.shopapp.example/category/men-shirts");
        assertEquals(Product_List_View_All.class.getName(), list.getComponent().getClassName());
        assertEquals("Summer sale", list.getStringExtra("title"));
        assertEquals("category", list.getStringExtra("cat"));
        assertEquals("men-shirts", list.getStringExtra("slug"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE)); // the Slider image, fetched from the server
        // The notification channel is named after the app name.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(app.getString(priretro.in.R.string.app_name)));
    }

    @Test
    public void otherLinksOpenTheProductOrTheAppAndNoSliderShowsNoPicture() throws Exception {
        // An empty Slider gives no picture; a /product/ link opens Banner_Tester with the last
        // path part as slug.
        Intent product = tap("", "https://www.shopapp.example/product/nova-x5-smartphone-black");
        assertEquals(Banner_Tester.class.getName(), product.getComponent().getClassName());
        assertEquals("nova-x5-smartphone-black", product.getStringExtra("slug"));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0)
                .extras.getParcelable(Notification.EXTRA_PICTURE));

        // A link whose first path part is neither category nor product opens MainActivity.
        assertEquals(MainActivity.class.getName(), tap("", "https://www.shopapp.example/offers/diwali").getComponent().getClassName());

        MainActivity.isLaunch = true; // the app was left by back on Home
        // With isLaunch set, a category link opens MainActivity instead, with the same title, cat
        // and slug extras the list screen would get.
        Intent main = tap("", "https://www.shopapp.example/category/women-sarees");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Summer sale", main.getStringExtra("title"));
        assertEquals("category", main.getStringExtra("cat"));
        assertEquals("women-sarees", main.getStringExtra("slug"));
    }

    @Test
    public void messageWithoutLinkOrSliderOrWithALinkWithoutSlashOpensTheApp() throws Exception {
        Intent main = tap(null, null); // neither key sent
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0)
                .extras.getParcelable(Notification.EXTRA_PICTURE));
        // "diwali" holds no slash, so there is no category or slug to take from it, and
        // MainActivity opens.
        assertEquals(MainActivity.class.getName(), tap("", "diwali").getComponent().getClassName());
    }
}
