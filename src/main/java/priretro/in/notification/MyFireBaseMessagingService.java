/*
 * Turns each incoming push data message into a system notification and reports refreshed push
 * tokens to a server. onMessageReceived reads the "Title", "Sub-Title", "Slider" and "Link" keys
 * and passes them to generateNotification. That method parses the link into a type and a slug,
 * picks the activity a tap opens from MainActivity.isLaunch, downloads the optional picture, and
 * posts the notification under id 0 on a high-importance channel. onNewToken hands a non-empty
 * token to DeviceToken, which posts it with the stored customer id and the device's ANDROID_ID.
 * Because every notification uses id 0, a new message replaces one still on screen.
 */
package priretro.in.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import priretro.in.MainActivity;
import priretro.in.Product_List_View_All;
import priretro.in.R;
import priretro.in.search_productresult.Banner_Tester;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Map;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * Overwritten by each message that carries data and read only within that same
     * onMessageReceived call.
     */
    private Map<String, String> data;

    @Override
    public void onNewToken(String s) {
        // A null or empty token is dropped. Any other token is sent to the server by DeviceToken
        // off the main thread.
        super.onNewToken(s);
        String refreshedToken = s;
        Log.d("@Priretro", "Refreshed token received");
        if (!(refreshedToken == null || refreshedToken.isEmpty()))
            new DeviceToken().execute(refreshedToken);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver. DeviceToken sends
     * this value as the "imei" field.
     */
    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Prints the whole payload, link and image URL included, to standard output before any
        // check.
        System.out.println(remoteMessage.getData().toString());

        // A message with an empty data map produces nothing here. A missing key yields null, which
        // generateNotification accepts for the link and the image URL.
        if (remoteMessage.getData().size() > 0) {
            data = remoteMessage.getData();
            String title = data.get("Title");
            String message = data.get("Sub-Title");
            String imgURL = data.get("Slider");
            String link = data.get("Link");

            // A malformed "Slider" value throws MalformedURLException, a subclass of IOException,
            // so it also lands in this catch and is only printed.
            try {
                generateNotification(getApplicationContext(), title, message, imgURL, link);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a simpler notification titled with the app name that opens MainActivity with the
     * extra "notification" set to "0". It posts under the same id 0, so it replaces whatever
     * generateNotification last showed.
     */
    private void sendNotification(String msg) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Pass the intent to switch to the MainActivity

        Intent intent = new Intent(this, MainActivity.class);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        //Pass the notification id & the intent

        intent.putExtra("notification", "0");

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        //Build the notification

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);


        mBuilder.setSmallIcon(R.drawable.ic_stat_priretro).setColor(ContextCompat.getColor(getApplicationContext(), R.color.ColorPrimary))

                .setContentTitle(getString(R.string.app_name))

                .setContentText(msg)

                .setLargeIcon(icon)

                .setAutoCancel(true)

                .setContentIntent(contentIntent)
        ;

        Notification mNotification = mBuilder.build();


        // Hides the view whose framework id is "right_icon" in each of the three RemoteViews that
        // the built notification may carry.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            // Removing the expand arrow

            int smallIconViewId = getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

            // getIdentifier returns 0 when the framework has no such id, and 0 cannot be passed to
            // setViewVisibility as a real view id.
            if (smallIconViewId != 0) {

                if (mNotification.contentView != null)

                    mNotification.contentView.setViewVisibility(smallIconViewId, View.INVISIBLE);

                if (mNotification.headsUpContentView != null)

                    mNotification.headsUpContentView.setViewVisibility(smallIconViewId, View.INVISIBLE);

                if (mNotification.bigContentView != null)

                    mNotification.bigContentView.setViewVisibility(smallIconViewId, View.INVISIBLE);

            }
        }
        //Set Sound and Vibrate on Default Settings

        mNotification.defaults |= Notification.DEFAULT_SOUND;

        mNotification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotification.defaults |= Notification.DEFAULT_LIGHTS;

        // DEFAULT_ALL already includes sound, vibration and lights, so after this line the
        // defaults are the same whatever the three lines above set.
        mNotification.defaults |= Notification.DEFAULT_ALL;

        mNotificationManager.notify(0, mNotification);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on. The 15000 ms timeout
        // only bounds the lock, because release follows immediately.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |

                PowerManager.ACQUIRE_CAUSES_WAKEUP, "priretro:TAG");
        //Acquire the lock

        wl.acquire(15000);

        //Release the lock

        wl.release();
    }

    /**
     * With MainActivity.isLaunch set, every link opens MainActivity with "title", "cat" and "slug"
     * extras. Otherwise "category" opens Product_List_View_All, "product" opens Banner_Tester, and
     * any other type keeps the bare MainActivity intent created first.
     */
    private void generateNotification(Context context, String title, String message, String imgURL, String Link) throws IOException {

        // Stays the tap target, with no extras, when isLaunch is false and the type is neither
        // "category" nor "product".
        Intent intent = new Intent(context, MainActivity.class);
        String type;
        // A message without a link is read as an empty one.
        if (Link == null) Link = "";
        // For ".../category/shoes", lastSlashIndex points just past the last '/', giving type
        // "category" and slug "shoes".
        int lastSlashIndex = Link.lastIndexOf('/') + 1;
        // With no '/' in Link, lastSlashIndex is 0 and the type is empty, so the tap opens the app.
        int secondLastSlashIndex = Link.substring(0, Math.max(lastSlashIndex - 1, 0)).lastIndexOf('/') + 1;
        // With a single '/', as in "product/shirt", secondLastSlashIndex is 0, giving type
        // "product" and slug "shirt". A trailing '/' as in "product/" gives type "product" and an
        // empty slug.
        type = Link.substring(secondLastSlashIndex, Math.max(lastSlashIndex - 1, 0));
        Log.e("link", type);
        if (MainActivity.isLaunch) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("cat", type);
            intent.putExtra("slug", Link.substring(lastSlashIndex, Link.length()));
        } else if (!MainActivity.isLaunch) {
            if ("category".equals(type)) {
                intent = new Intent(context, Product_List_View_All.class);
                intent.putExtra("title", title);
                intent.putExtra("cat", type);
                intent.putExtra("slug", Link.substring(lastSlashIndex, Link.length()));
            } else if ("product".equals(type)) {
                intent = new Intent(context, Banner_Tester.class);
                intent.putExtra("title", title);
                intent.putExtra("cat", type);
                intent.putExtra("slug", Link.substring(lastSlashIndex, Link.length()));
            }
        }
        // PendingIntents are matched by request code and intent, ignoring extras. So for the same
        // target activity, FLAG_UPDATE_CURRENT overwrites the extras of an earlier pending intent
        // instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        );
        Bitmap image = null;
        // The image is fetched on the calling thread before anything is posted. A failed fetch
        // throws IOException up to onMessageReceived, and no notification is shown. A message
        // without "Slider" gets no picture.
        if (imgURL != null && !"".equals(imgURL)) {
            URL url = new URL(imgURL);
            InputStream input = url.openConnection().getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, and the big
            // picture is then null.
            image = BitmapFactory.decodeStream(input);


        }

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);

        // The same string serves as the channel id here and as the channel's visible name below.
        String CHANNEL_ID = getString(R.string.app_name);

        // The expanded view shows the downloaded picture, or none when image is null, with the
        // message repeated as its summary. The launcher icon is the large icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_priretro)
                .setTicker("Shop.example")
                .setContentTitle(title)
                .setContentText(message)

                .setVibrate(new long[]{500, 500})

                .setFullScreenIntent(null, true)
                .setContentIntent(pendingIntent)
                .setColor(context.getResources().getColor(R.color.ColorPrimary))
                .setLights(Color.GRAY, 1000, 1000)
                .setLargeIcon(icon)

                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .setSummaryText(message)
                )
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Building before the channel exists is fine. Only notify needs the channel, and on Oreo
        // and later it is created just before that call.
        Notification mNotification = builder.build();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Removing the expand arrow

            int smallIconViewId = getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

            if (smallIconViewId != 0) {

                if (mNotification.contentView != null)

                    mNotification.contentView.setViewVisibility(smallIconViewId, View.INVISIBLE);

                if (mNotification.headsUpContentView != null)

                    mNotification.headsUpContentView.setViewVisibility(smallIconViewId, View.INVISIBLE);

                if (mNotification.bigContentView != null)

                    mNotification.bigContentView.setViewVisibility(smallIconViewId, View.INVISIBLE);

            }
        }
        //Set Sound and Vibrate on Default Settings

        mNotification.defaults |= Notification.DEFAULT_SOUND;

        mNotification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotification.defaults |= Notification.DEFAULT_LIGHTS;

        mNotification.defaults |= Notification.DEFAULT_ALL;

        // Checks if we're on Oreo or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel
            if (notificationManager != null) {
                // Creating a channel whose id already exists leaves any settings the user changed
                // in place, so repeating this on every message does not reset them.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setShowBadge(true);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Show the notification
        if (notificationManager != null) {
            // The fixed id 0 makes this notification replace any earlier one from this service.
            notificationManager.notify(0, mNotification);
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Same wake-up as in sendNotification: the screen is turned on when the lock is acquired,
        // and the lock is released right away.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |

                PowerManager.ACQUIRE_CAUSES_WAKEUP, "priretro:TAG");
        //Acquire the lock

        wl.acquire(15000);

        //Release the lock

        wl.release();
    }

    /**
     * SyncHttpClient runs the POST on doInBackground's own thread rather than spawning another
     * one. Both callbacks are empty and the task returns null, so the outcome is neither recorded
     * nor retried here.
     */
    private class DeviceToken extends AsyncTask<String, String, String> {
        /**
         * This initializer runs when onNewToken constructs the task, before doInBackground starts.
         */
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        @Override
        protected String doInBackground(String... params) {

            String URL = "https://www.shop.example/admin/gcm/register.php";

            RequestParams rp = new RequestParams();

            rp.put("regId", params[0]);
            // Taken from the "id" entry in "MyPrefs", and null when that key is absent.
            rp.put("customer_id", sharedPreferences.getString("id", null));
            rp.put("imei", getUniqueId(getApplicationContext()));

            AsyncHttpClient client = new SyncHttpClient();

            client.post(URL, rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });

            return null;
        }
    }
}
