package priretro.in.analytics;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application (android:name in the manifest). Screens report themselves through
 * trackScreenView in onResume; the analytics service behind it is not part of this build, so the
 * screen name is only logged.
 */
public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void trackScreenView(String screenName) {
        Log.e(TAG, "Screen: " + screenName);
    }
}
