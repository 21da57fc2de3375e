package priretro.in;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import priretro.in.db.Cart_Product_DB;
import priretro.in.search_DB.Search_DB;
import priretro.in.server.ShopServer;

/**
 * Base of the shop tests. Before each test: the shop server (stubs/server) starts in this JVM with fresh
 * data (in @Before, so that it uses the TLS that Robolectric has set up for the test), CARTDB is opened
 * the way SplashScreen opens it, Picasso's provider is set up and the permissions the screens ask for
 * are granted. After each test the server stops and the database handles are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected ShopServer server;

    @Before
    public void startShop() throws Exception {
        server = ShopServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Cart_Product_DB.bDatabase = app.openOrCreateDatabase("CARTDB", Context.MODE_PRIVATE, null);
        Cart_Product_DB.CreateAllTable();
        Search_DB.mDatabase = Cart_Product_DB.bDatabase;
        Search_DB.createAllTable();
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
        // no browser here: binding the custom tabs service would call back with a client that can't warm up
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        resetStatics();
    }

    @After
    public void stopShop() throws Exception {
        // The screens' AsyncTasks (all on the serial executor) end here, against this test's server and
        // state, not in the next test's.
        for (int round = 0; round < 5; round++) {
            tasksDone();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (server != null) server.stop();
        Cart_Product_DB.bDatabase.close();
        Cart_Product_DB.bDatabase = null;
        Search_DB.mDatabase = null;
    }

    /** Waits until the AsyncTasks queued so far (all on the serial executor) have run their background part. */
    protected static void tasksDone() throws Exception {
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(60, TimeUnit.SECONDS);
    }

    /** The statics that outlive a screen (HomeNew's caches, Filter_Product's caches, MainActivity's) go back to their start values here. */
    private static void resetStatics() {
        HomeNew.bndata = HomeNew.bsdata = HomeNew.narrival = HomeNew.best = HomeNew.combo = HomeNew.recentIds = "";
        HomeNew.banners = HomeNew.Best_Seller = null;
        HomeNew.rnd_best = 0;
        MainActivity.position = MainActivity.selectedPos = 0;
        MainActivity.isLaunch = false;
        MainActivity.u_id = MainActivity.email = null;
        priretro.in.productresult.Filter_Product.jsonStr2 = priretro.in.productresult.Filter_Product.jsonStr_br_ps_2 = "";
    }

    /** What LogInPage saves for Asha, the seed's user 1 (two products in her wish list). */
    protected static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("id", "1")
                .putString("email", "asha@shop.example").putString("name", "Asha Rao").putString("password", "secret12").commit();
    }

    /** On Wi-Fi, or with no network at all. */
    protected static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The toast that action leads to, waited for. */
    protected static String toastAfter(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper, letting time pass, until done holds (AsyncTask and loopj finish on other threads). */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the main looper");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
