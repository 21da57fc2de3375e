package priretro.in.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.RecentViewModel;
import priretro.in.db.Wishlist_model;

/**
 * Helpers shared by the screens: the local cart, wishlist and recent lists (Cart_Product_DB must
 * be open), text, phone and package helpers, and a receiver that reloads a screen when the
 * network comes back.
 */
public class CommonUtils {

    Activity activity;
    private boolean registered = false;

    /**
     * Built in field initialisers, before the activity is attached, so it only keeps the activity.
     */
    public CommonUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Once connected again, the screen is restarted with its own intent and loads afresh.
     */
    public BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (new ConnectionDetector(activity).isConnected_done() && !activity.isFinishing()) {
                activity.finish();
                activity.startActivity(activity.getIntent());
            }
        }
    };

    /**
     * Listens for the network to return. Screens call it from each part that found no
     * connection, so only the first call registers.
     */
    public void registerReciver() {
        if (!registered) {
            registered = true;
            activity.registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * All cart rows in table order, as new models.
     */
    public static ArrayList<Cart_Model> GetCartData() {
        return new ArrayList<>(Arrays.asList(Cart_Product_DB.getAllCarts()));
    }

    /**
     * All wishlist rows in table order, as new models.
     */
    public static ArrayList<Wishlist_model> GetAllWish() {
        return new ArrayList<>(Arrays.asList(Cart_Product_DB.getWishItems()));
    }

    /**
     * All recently viewed rows in table order: index 0 is the oldest.
     */
    public static ArrayList<RecentViewModel> GetAllRecent() {
        return new ArrayList<>(Arrays.asList(Cart_Product_DB.getRecentItems()));
    }

    /**
     * Adds one row to the wishlist. The arguments follow the wishlist columns: productPrice is
     * the price paid, productSellingPrice the struck price.
     */
    public static void AddtoWishList(String productName, String productPrice, String productSellingPrice,
                                     String productDiscount, String productAvgRates, String productImage,
                                     String productSlug, String productID) {
        Wishlist_model wishlist_model = new Wishlist_model();
        wishlist_model.setProductName(productName);
        wishlist_model.setProductPrice(productPrice);
        wishlist_model.setProductSellingPrice(productSellingPrice);
        wishlist_model.setProductDiscount(productDiscount);
        wishlist_model.setProductAvgRates(productAvgRates);
        wishlist_model.setProductImage(productImage);
        wishlist_model.setProductSlug(productSlug);
        wishlist_model.setProductID(productID);
        Cart_Product_DB.insertWishList(wishlist_model);
    }

    /**
     * Server texts carry HTML tags and entities. null gives an empty text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Sent as rnd, so that every page of one list comes in the same order.
     */
    public static int getRandomNumber() {
        return new Random().nextInt(10000) + 1;
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not say.
     */
    public static int getStatus(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Dials customer care; the caller holds CALL_PHONE.
     */
    public static void CallCustomerCare(Activity activity) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:+910000000000"));
        activity.startActivity(callIntent);
    }

    public static boolean appInstalledOrNot(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
