/*
 * Shows the products of one brand, named and identified by intent extras, as a list that keeps
 * loading as it scrolls. After a 500 ms delay GetProducts loads page 1 into Product_List and
 * builds the adapter. Each idle scroll near the end runs GetProducts2 for the next page and
 * appends it; the two tasks share current_page and loadingData. The adapter draws each row with a
 * wish-list checkbox whose state comes from the local wish table, and ticking it runs Add_WishList
 * or Delete_WishList. Those tasks share pos, success and flagload, and touch the local tables only
 * after the server answers "true", while the filter bar slides out of view or back in with scroll
 * gestures.
 */
package priretro.in.productresult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.MainActivity;
import priretro.in.R;
import priretro.in.actionnotification.Utils;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.CommonUtils;
import priretro.in.model.ConnectionDetector;
import priretro.in.userlogin.LogInPage;

import in.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on fields it does not declare, such as frameLayout, mDrawerToggle, CartList, login,
 * mDrawerLayout, draw and selectedPos, which come from MainActivity; it is also the scroll
 * callback target of the list view.
 */
public class Product_Brand_List extends MainActivity implements ObservableScrollViewCallbacks {
    /**
     * The grid view is hidden in onCreate; onUpOrCancelMotionEvent reads its scroll position only
     * if it is visible.
     */
    ObservableGridView gv;
    ObservableListView lv;
    LinearLayout loading2;
    RelativeLayout filt,filtering;
    ImageView lala_icon;
    CircularProgressView loading;
    TextView no_prods;
    /**
     * Product_List holds every row loaded so far and is the list the adapter shows; Product_List2
     * holds only the latest page fetched by GetProducts2 until it is appended. Each map is keyed
     * by the TAG_ constants below.
     */
    ArrayList<HashMap<String, String>> Product_List, Product_List2;

    /**
     * Reply flag of the wish requests, written from inside the HTTP callback and returned by
     * doInBackground of Add_WishList and Delete_WishList.
     */
    String success = "";
    /**
     * Null when the preference has no "id"; it is concatenated into the wish request URLs.
     */
    String u_id = "";
    /**
     * Created in GetProducts.onPostExecute, so it is null until the first page is shown; onResume
     * checks Product_List before touching it.
     */
    public static CustomAdapter ca;
    Toolbar toolbar;
    /**
     * Index of the row whose wish checkbox changed last; the wish tasks read Product_List.get(pos)
     * when they finish, and getView compares every row's slug with that row.
     */
    int pos;
    /**
     * Passed to GetProducts.execute, but doInBackground builds its URL without reading its
     * arguments.
     */
    String load_product = "";
    /**
     * Row layout; the CustomAdapter constructor writes its own argument back into this field.
     */
    int layoutResourceId = R.layout.viewall_item_grid_new;

    /**
     * Keys read from each product object of the reply and used as keys of the row maps.
     */
    private static final String TAG_PRODUCT_ID = "product_id",
            TAG_PRODUCT_STOCK = "product_stock", TAG_PRODUCT_NAME = "product_name",
            TAG_PRODUCT_PRICE = "product_price", TAG_PRODUCT_SELLING_PRICE = "product_selling_price",
            TAG_PRODUCT_DISCOUNT = "product_discount", TAG_PRODUCT_IMAGE = "product_image",
            TAG_PRODUCT_AVG_RATE = "product_avg_rate", TAG_PRODUCT_SLUG = "product_slug";
    ArrayList<Wishlist_model> WishList;

    View status_view;
    // Network Connection
    ConnectionDetector ct;
    /**
     * Set to "L" when the status bar spacer is shown; onBackPressed then finishes with
     * finishAfterTransition.
     */
    String ver = "";

    /**
     * loadingData is true while a next-page request runs and stays true once paging has ended,
     * which blocks the scroll listener; flagload is true while a wish request runs, which makes
     * getView show a spinner and locks the checkboxes.
     */
    boolean loadingData = false, flagload = false;
    /**
     * Page of the last successful request; starts at 1 for GetProducts.
     */
    int current_page = 1;
    /**
     * Fixed once in onCreate and sent as the rnd parameter with every page request of this
     * activity.
     */
    int randome;

    /**
     * Returned by GetProducts.doInBackground and compared with "false" in its onPostExecute; it
     * keeps its initial "" unless set elsewhere.
     */
    String success1 = "";
    /**
     * Scroll offset at which the current drag began moving the header; reset to 0 when the finger
     * is lifted.
     */
    private int mBaseTranslationY;

    /**
     * Total product count taken from the first page reply and shown in the toolbar subtitle.
     */
    String count = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // The screen layout goes into the parent activity's frame, so the drawer and toolbar set
        // up by MainActivity stay around it.
        getLayoutInflater().inflate(R.layout.viewall, frameLayout);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Without a stored "id" the value is null.
        SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Retrieving Data from SharedPreferences Object
        u_id = pref.getString("id", null);

        ct = new ConnectionDetector(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setHomeButtonEnabled(true);
        // With the drawer indicator off, the home button shows as an up arrow, and
        // onOptionsItemSelected sends it to onBackPressed.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // The brand name extra becomes the toolbar title; a missing extra gives a null title.
        String title = getIntent().getStringExtra("brand_name");
        getSupportActionBar().setTitle(title);


        status_view = findViewById(R.id.status_view);

        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        loading = (CircularProgressView) findViewById(R.id.loading);
        no_prods = (TextView) findViewById(R.id.no_prods);

        int statusBarHeight = 0;
        // Looks up the platform dimension by name; if it is not found, resourceId is 0 and the
        // height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The spacer takes the status bar height so the content starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            status_view.getLayoutParams().height = statusBarHeight;
            status_view.setVisibility(View.VISIBLE);
            ver = "L";
        } else {
            status_view.setVisibility(View.INVISIBLE);
        }

        // selectedPos belongs to the parent activity; -1 marks no drawer entry as selected.
        selectedPos = -1;

        WishList = new ArrayList<Wishlist_model>();

        Product_List = new ArrayList<HashMap<String, String>>();
        filtering = (RelativeLayout) findViewById(R.id.filtering);

        filt = (RelativeLayout) findViewById(R.id.filt);
        // The filt layout is hidden and never shown again here.
        filt.setVisibility(View.GONE);

        Animation a = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
        // Each list child plays the up_from_bottom animation, and each row starts half an
        // animation length after the one before.
        LayoutAnimationController controller = new LayoutAnimationController(a, 0.5f);

        final float scale = getResources().getDisplayMetrics().density;
        int dps = 59;
        // Converts 59 dp to pixels, rounding to nearest: at density 2.0, 59 * 2 + 0.5 = 118.5,
        // cast to 118 px of top padding, so the first row starts below the top of the list.
        int pixels = (int) (dps * scale + 0.5f);
        // get list view
        gv = (ObservableGridView) findViewById(R.id.gvViewAll);
        gv.setVisibility(View.GONE);
        lv = (ObservableListView) findViewById(R.id.lvViewAll);
        lv.setScrollViewCallbacks(this);
        lv.setVisibility(View.VISIBLE);
        lv.setLayoutAnimation(controller);
        lv.setPadding(0, pixels, 0, 0);

// Attach the scroll listener to your listView

        View view = getLayoutInflater().inflate(R.layout.load_footer, null);
        lv.addFooterView(view);
        loading2 = (LinearLayout) view.findViewById(R.id.loading);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastInScreen = 0;
                // Includes the footer, so with 40 rows totalItem is 41.
                int totalItem = lv.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {

                    lastInScreen = lv.getLastVisiblePosition();

                    // load the next page when close to the end of the list
                    if (lastInScreen >= totalItem - 6 && !loadingData) {
                        if (ct.isConnected_done()) {
                            new GetProducts2().execute();
                        } else {
                            // When offline, getP2 waits for a connectivity broadcast and loads the
                            // next page once it arrives.
                            registerReceiver(getP2, new IntentFilter(
                                    "android.net.conn.CONNECTIVITY_CHANGE"));
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        randome = CommonUtils.getRandomNumber();
        Handler handler = new Handler();
        // The first load starts 500 ms after onCreate, on the main thread's looper.
        handler.postDelayed(new Runnable() {

            public void run() {

                if (ct.isConnected_done()) {
                    // load_product is "", and current_page is still 1, so page 1 is requested.
                    new GetProducts().execute(load_product);
                } else {
                    registerReceiver(mConnReceiver, new IntentFilter(
                            "android.net.conn.CONNECTIVITY_CHANGE"));

                    // Replaces the whole screen with the offline layout; its retry button restarts
                    // this activity with the same intent and extras.
                    setContentView(R.layout.no_connection_layout);

                    final Button retry = (Button) findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            startActivity(getIntent());
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });
                }
            }
        }, 500);

        // The local wish list must be loaded before rows are drawn, since getView ticks a row
        // whose slug is in WishList.
        GetAllWish();

        // CartList is read by the checkbox listener to refuse wishing a product already in the
        // cart.
        GetCartData();

    }

    /**
     * Clears the inherited CartList and refills it with a new Cart_Model copy of each cart row
     * from the local database, so repeated calls do not pile up entries.
     */
    private void GetCartData() {
        CartList.clear();
        final Cart_Model[] cartProducts = Cart_Product_DB.getAllCarts();
        for (int i = 0; i < cartProducts.length; i++) {
            Cart_Model cartModel = new Cart_Model();
            cartModel.setId(cartProducts[i].getId());
            cartModel.setP_name(cartProducts[i].getP_name());
            cartModel.setP_qty(cartProducts[i].getP_qty());
            cartModel.setP_price(cartProducts[i].getP_price());
            cartModel.setP_del_time(cartProducts[i].getP_del_time());
            cartModel.setP_ship(cartProducts[i].getP_ship());
            cartModel.setP_store(cartProducts[i].getP_store());
            cartModel.setP_image(cartProducts[i].getP_image());
            cartModel.setP_slug(cartProducts[i].getP_slug());
            cartModel.setP_sel_price(cartProducts[i].getP_sel_price());
            cartModel.setP_discount(cartProducts[i].getP_discount());
            cartModel.setP_code(cartProducts[i].getP_code());
            cartModel.setP_ratting(cartProducts[i].getP_ratting());
            cartModel.setP_qty_price(cartProducts[i].getP_qty_price());
            cartModel.setP_qty_ship(cartProducts[i].getP_qty_ship());
            cartModel.setP_ID(cartProducts[i].getP_ID());
            cartModel.setPcolor(cartProducts[i].getPcolor());
            cartModel.setPcolorvId(cartProducts[i].getPcolorvId());
            cartModel.setPsize(cartProducts[i].getPsize());
            cartModel.setPsizevId(cartProducts[i].getPsizevId());
            CartList.add(cartModel);
        }
    }

    /**
     * Clears WishList and refills it with a copy of each local wish row; getView calls it for
     * every row drawn, so each draw reads the table again.
     */
    private void GetAllWish() {
        WishList.clear();
        final Wishlist_model[] wishProducts = Cart_Product_DB.getWishItems();
        for (int i = 0; i < wishProducts.length; i++) {
            Wishlist_model wishModel = new Wishlist_model();
            wishModel.setID(wishProducts[i].getID());
            wishModel.setProductName(wishProducts[i].getProductName());
            wishModel.setProductPrice(wishProducts[i].getProductPrice());
            wishModel.setProductAvgRates(wishProducts[i].getProductAvgRates());
            wishModel.setProductDiscount(wishProducts[i].getProductDiscount());
            wishModel.setProductImage(wishProducts[i].getProductImage());
            wishModel.setProductSellingPrice(wishProducts[i].getProductSellingPrice());
            wishModel.setProductSlug(wishProducts[i].getProductSlug());
            wishModel.setProductID(wishProducts[i].getProductID());
            WishList.add(wishModel);
        }
    }

    /**
     * Runs on first start and on each return from another screen, such as the login page or the
     * wish list.
     */
    @Override
    protected void onResume() {
        MyApplication.getInstance().trackScreenView("Brands Listing Screen");
        // The user may have logged in from this screen, so the id is read again.
        u_id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("id", null);
        GetAllWish();
        // ca exists only after the first page has arrived; clearing checkBoxState makes getView
        // rebuild every tick from the fresh WishList, so changes made on other screens show here.
        if (Product_List.size() > 0) {
            ca.checkBoxState.clear();
            ca.notifyDataSetChanged();
        }
        // Rebuilds the menu so the cart and wish badges in onCreateOptionsMenu show the current
        // counts.
        invalidateOptionsMenu();
        // Reopens the shared database handle if it is null.
        if (Cart_Product_DB.bDatabase == null) {
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }
        // Both receivers are registered here for the same action and unregistered in onPause, so
        // the two calls must stay paired.
        final IntentFilter intentFilter = new IntentFilter(
                "priretro.in.search_productresult.New_Best_Products");

        registerReceiver(mConnReceiver, intentFilter);
        registerReceiver(getP2, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregister for connectivity broadcasts.
        unregisterReceiver(mConnReceiver);
        unregisterReceiver(getP2);

        super.onPause();
    }

    // Broadcast listener to check Internet connection
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (ct.isConnected_done()) {
                finish();
                startActivity(getIntent());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else {
                Toast.makeText(getApplicationContext(), "Not Connected", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Loads the next page when a broadcast arrives and the device is online.
     */
    private BroadcastReceiver getP2 = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (ct.isConnected_done()) {
                new GetProducts2().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Background Async Task to Load all product by making HTTP Request
     */
    private class GetProducts extends AsyncTask<String, String, String> {

        JSONArray category = null;
        JSONObject jsonObj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the logo and spinner until onPostExecute hides them.
            lala_icon.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
        }

        /**
         * getting All products from url
         */


        protected String doInBackground(String... args) {

            // Brand id from the intent extra, the fixed random value and the current page, which
            // is 1 here.
            String url = "https://www.store.example/api.php?apiname=brand&brand_id=" + getIntent().getStringExtra("brand_id") + "&rnd=" + randome + "&page=" + current_page;


            Log.e("url: >>", url);

            // SyncHttpClient runs the request and its callbacks on this background thread before
            // post returns, so Product_List and count are filled when doInBackground returns.
            AsyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e("Response: ", "> " + response);
                    if (response != null) {
                        try {

                            jsonObj = new JSONObject(response);

                            // A reply without "branddata" throws JSONException, which is caught,
                            // and no rows are added.
                            category = jsonObj.getJSONArray("branddata");

                            for (int i = 0; i < category.length(); i++) {

                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject c = category.getJSONObject(i);
                                // getString throws if a key is missing, which ends the loop; rows
                                // added before that stay in the list.
                                map.put(TAG_PRODUCT_ID, c.getString(TAG_PRODUCT_ID));
                                map.put(TAG_PRODUCT_STOCK, c.getString(TAG_PRODUCT_STOCK));
                                map.put(TAG_PRODUCT_NAME, c.getString(TAG_PRODUCT_NAME));
                                map.put(TAG_PRODUCT_PRICE, c.getString(TAG_PRODUCT_PRICE));
                                map.put(TAG_PRODUCT_SELLING_PRICE, c.getString(TAG_PRODUCT_SELLING_PRICE));
                                map.put(TAG_PRODUCT_DISCOUNT, c.getString(TAG_PRODUCT_DISCOUNT));
                                map.put(TAG_PRODUCT_IMAGE, c.getString(TAG_PRODUCT_IMAGE));
                                map.put(TAG_PRODUCT_AVG_RATE, c.getString(TAG_PRODUCT_AVG_RATE));
                                map.put(TAG_PRODUCT_SLUG, c.getString(TAG_PRODUCT_SLUG));
                                Product_List.add(map);

                            }

                            // Read after the loop, so a parsing error in any product leaves count
                            // as "".
                            count = jsonObj.getString("count");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
            return success1;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // file_url is success1; only the exact text "false" shows the no-products message.
            // With "", the adapter is built, even over an empty list.
            if (file_url.equals("false")) {
                no_prods.setVisibility(View.VISIBLE);
            } else {
                // The adapter keeps this same list object, so rows GetProducts2 appends to
                // Product_List appear after notifyDataSetChanged.
                ca = new CustomAdapter(Product_Brand_List.this, layoutResourceId, Product_List);
                lv.setAdapter(ca);
                // With count "25" the subtitle reads "25  Products".
                toolbar.setSubtitle(count + "  Products");
            }

            lala_icon.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the next page into Product_List2 and, on the main thread, appends it to the shown
     * list or ends paging.
     */
    private class GetProducts2 extends AsyncTask<Void, Void, Void> {

        JSONArray category = null;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts, so further idle scrolls do not start another one.
            loadingData = true;
            loading2.setVisibility(View.VISIBLE);
        }

        /**
         * getting All products from url
         */
        protected Void doInBackground(Void... args) {
            // GetProducts fetches page 1, and each run here asks for the next page. If the request
            // fails, onPostExecute puts the counter back, so the next scroll asks for the same page.
            current_page = current_page + 1;

            String url = "https://www.store.example/api.php?apiname=brand&brand_id=" + getIntent().getStringExtra("brand_id") + "&rnd=" + randome + "&page=" + current_page;

            // A fresh list per run holds only this page.
            Product_List2 = new ArrayList<HashMap<String, String>>();

            Log.e("Urls", url);
            AsyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // called when response HTTP status is "200 OK"

                    Log.e("Response: ", "> " + response);
                    if (response != null) {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            // A reply without "branddata" throws, leaves Product_List2 empty and
                            // failed false, so onPostExecute treats it as the last page.
                            category = jObj.getJSONArray("branddata");

                            for (int i = 0; i < category.length(); i++) {

                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject c = category.getJSONObject(i);
                                map.put(TAG_PRODUCT_ID, c.getString(TAG_PRODUCT_ID));
                                map.put(TAG_PRODUCT_STOCK, c.getString(TAG_PRODUCT_STOCK));
                                map.put(TAG_PRODUCT_NAME, c.getString(TAG_PRODUCT_NAME));
                                map.put(TAG_PRODUCT_PRICE, c.getString(TAG_PRODUCT_PRICE));
                                map.put(TAG_PRODUCT_SELLING_PRICE, c.getString(TAG_PRODUCT_SELLING_PRICE));
                                map.put(TAG_PRODUCT_DISCOUNT, c.getString(TAG_PRODUCT_DISCOUNT));
                                map.put(TAG_PRODUCT_IMAGE, c.getString(TAG_PRODUCT_IMAGE));
                                map.put(TAG_PRODUCT_AVG_RATE, c.getString(TAG_PRODUCT_AVG_RATE));
                                map.put(TAG_PRODUCT_SLUG, c.getString(TAG_PRODUCT_SLUG));
                                Product_List2.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    // Only this callback sets failed, and onPostExecute then undoes the page
                    // increment.
                    failed = true;

                }
            });
            return null;
        }

        protected void onPostExecute(Void args) {
            // A failed request does not end paging: the page is asked for again on the next scroll.
            if (failed) {
                current_page = current_page - 1;
                loadingData = false;
                loading2.setVisibility(View.INVISIBLE);
                return;
            }

            // Example: 10 rows arrive, they are appended to Product_List, the adapter redraws, and
            // loadingData goes back to false so the next scroll can load more.
            if (Product_List2.size() > 0) {
                loading2.setVisibility(View.INVISIBLE);
                Product_List.addAll(Product_List2);
                ca.notifyDataSetChanged();
                loadingData = false;
            } else {
                // An empty page, including an unparsable reply, leaves loadingData true. This stops
                // paging for this activity instance.
                loadingData = true;
                loading2.setVisibility(View.GONE);
            }
            // a short page means there is nothing more to load
            if (Product_List2.size() < 10) {
                loadingData = true;
                loading2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter class extends with BaseAdapter
     */
    public class CustomAdapter extends BaseAdapter {
        // Declare Variables
        Context context;
        private LayoutInflater inflater = null;
        ArrayList<HashMap<String, String>> product_data;
        /**
         * Position to ticked map; cleared by onResume, keepWishList and RemoovetoWishList, and
         * filled again by getView from WishList.
         */
        public SparseBooleanArray checkBoxState;
        /**
         * Shared by all rows and set on each cart check before it is read.
         */
        boolean canAddToWish = false;

        /**
         * Also writes the layout id into the activity field that getView inflates.
         */
        public CustomAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> product_data) {
            this.context = context;
            this.product_data = product_data;
            Product_Brand_List.this.layoutResourceId = layoutResourceId;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The size only sets the starting capacity; the map grows as positions are put.
            checkBoxState = new SparseBooleanArray(Product_List.size());
        }

        public int getCount() {
            return product_data.size();
        }

        /**
         * Returns the position itself, not the row's map.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public class Holder {

            TextView title, oos, aPrice, off, price;
            CheckBox wish;
            FrameLayout clickme;
            CircularProgressView loadwish;
            ImageView mainImage;
            RatingBar ratings;

        }

        /**
         * Builds or reuses a row, binds the product fields, works out the wish tick and spinner,
         * and wires the checkbox and click handlers.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Declare Variables

            final Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(layoutResourceId, null);

                holder = new Holder();

                holder.title = (TextView) convertView.findViewById(R.id.productName);
                holder.oos = (TextView) convertView.findViewById(R.id.oos);
                holder.aPrice = (TextView) convertView.findViewById(R.id.productActualPrice);
                holder.off = (TextView) convertView.findViewById(R.id.offPrice);
                holder.price = (TextView) convertView.findViewById(R.id.productPrice);
                holder.mainImage = (ImageView) convertView.findViewById(R.id.productImage);
                holder.ratings = (RatingBar) convertView.findViewById(R.id.productRatings);
                holder.wish = (CheckBox) convertView.findViewById(R.id.addToWishList);
                holder.loadwish = (CircularProgressView) convertView.findViewById(R.id.loadwish);
                holder.clickme = (FrameLayout) convertView.findViewById(R.id.root_view);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
                // remove listener
                holder.wish.setOnCheckedChangeListener(null);
                holder.wish.setChecked(checkBoxState.get(position, false));
            }

            // Stock "0" shows the out-of-stock label and disables the checkbox; "1" undoes both;
            // any other value leaves whatever a reused view last had.
            if ("0".equals(product_data.get(position).get("product_stock"))) {
                holder.oos.setVisibility(View.VISIBLE);
                holder.wish.setEnabled(false);
            } else if ("1".equals(product_data.get(position).get("product_stock"))) {
                holder.oos.setVisibility(View.GONE);
                holder.wish.setEnabled(true);
            }

            // Discount "0" hides the struck price and percentage; any other value, null included,
            // shows them.
            if ("0".equals(product_data.get(position).get("product_discount"))) {

                holder.off.setVisibility(View.INVISIBLE);
                holder.aPrice.setVisibility(View.INVISIBLE);
            } else if (!"0".equals(product_data.get(position).get("product_discount"))) {

                holder.off.setVisibility(View.VISIBLE);
                holder.aPrice.setVisibility(View.VISIBLE);
            }

            holder.wish.setVisibility(View.VISIBLE);
            // Names can hold HTML entities, so they pass through Html.fromHtml.
            holder.title.setText(Html.fromHtml(product_data.get(position).get("product_name")));
            holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            // The struck-through original price is shown with a rupee sign in front.
            holder.aPrice.setText("\u20B9 " + Html.fromHtml(product_data.get(position).get("product_price")));
            holder.off.setText(Html.fromHtml(product_data.get(position).get("product_discount")) + "% off");
            holder.price.setText("\u20B9 " + Html.fromHtml(product_data.get(position).get("product_selling_price")));
            // Picasso loads the image, showing the placeholder until it arrives.
            Picasso.get().load(product_data.get(position).get("product_image")).placeholder(R.drawable.tsps).into(holder.mainImage);

            // Tints all layers of the stars orange, then tints layer 0, the empty-star background,
            // in the counter text colour.
            LayerDrawable stars = (LayerDrawable) holder.ratings.getProgressDrawable();
            stars.setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);

            Drawable stars2 = stars.getDrawable(0);
            stars2.setColorFilter(getResources().getColor(R.color.counter_text_color), PorterDuff.Mode.SRC_ATOP);
            // Float.valueOf throws NumberFormatException on a rating that is not a number.
            holder.ratings.setRating(Float.valueOf(product_data.get(position).get("product_avg_rate")));
            // Reloads the local wish table for every row drawn.
            GetAllWish();
            // Only sets true on a slug match; false entries come only from clearing the map
            // elsewhere.
            for (int i = 0; i < WishList.size(); i++) {

                if (product_data.get(position).get("product_slug")
                        .equals(WishList.get(i).getProductSlug())) {

                    checkBoxState.put(position, true);
                    break;

                }

            }
            holder.wish.setChecked(checkBoxState.get(position, false));

            // Attached after setChecked, so the tick set during binding does not fire it.
            holder.wish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The inherited login view reading "Login" means no one is logged in: the tick
                    // is undone and the login page opens with request code 0.
                    if (login.getText().toString().equals("Login")) {
                        holder.wish.setChecked(false);
                        Intent navigatetoLogIn = new Intent(Product_Brand_List.this, LogInPage.class);
                        startActivityForResult(navigatetoLogIn, 0);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    } else if (login.getText().toString().equals("Logout")) {
                        // While flagload is true, any change is reverted to the stored state, so
                        // only one wish request runs at a time.
                        if (!flagload) {
                            // Recorded before the task starts; Add_WishList and Delete_WishList
                            // read this row when they finish.
                            pos = position;

                            if (isChecked) {

                                // products already in the cart cannot be added to the wish list
                                if (CartList.size() != 0) {
                                    for (int i = 0; i < CartList.size(); i++) {
                                        if (product_data.get(position).get("product_slug")
                                                .equals(CartList.get(i).getP_slug())) {
                                            holder.wish.setChecked(false);

                                            Toast.makeText(getApplicationContext(), "Product is already in cart", Toast.LENGTH_SHORT).show();
                                            canAddToWish = false;
                                            break;
                                        } else {
                                            canAddToWish = true;
                                        }

                                    }
                                } else {
                                    canAddToWish = true;
                                }

                                if (canAddToWish) {
                                    if (ct.isConnected_done()) {

                                        // Stored before the request, so redraws while it runs keep
                                        // the box ticked; keepWishList undoes it if the server
                                        // refuses.
                                        checkBoxState.put(position, isChecked);
                                        new Add_WishList().execute(product_data.get(position).get("product_id"));
                                    } else {
                                        holder.wish.setChecked(false);
                                        Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Unticking removes the product from the wish list when online;
                                // offline the box is ticked again.
                                if (ct.isConnected_done()) {

                                    YoYo.with(Techniques.RubberBand).duration(550).playOn(holder.wish);
                                    checkBoxState.put(position, isChecked);
                                    new Delete_WishList().execute(product_data.get(position).get("product_id"));

                                } else {
                                    holder.wish.setChecked(true);
                                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                                }

                            }
                            // Reloads the wish table and rebuilds the menu badge after the click.
                            GetAllWish();
                            invalidateOptionsMenu();

                        } else {
                            holder.wish.setChecked(checkBoxState.get(position, false));
                        }

                    }

                }

            });
            // While a wish request runs, the row whose slug matches the row at pos swaps its
            // checkbox for a spinner and every other row shows the checkbox; with no request
            // running, both branches below show the checkbox.
            if (flagload) {
                if (Product_List.get(pos).get("product_slug")
                        .equals(product_data.get(position).get("product_slug"))) {

                    holder.wish.setVisibility(View.GONE);
                    holder.loadwish.setVisibility(View.VISIBLE);

                } else {
                    if (!Product_List.get(pos).get("product_slug")
                            .equals(product_data.get(position).get("product_slug"))) {

                        holder.wish.setVisibility(View.VISIBLE);
                        holder.loadwish.setVisibility(View.GONE);
                    }
                }

            } else {
                if (Product_List.get(pos).get("product_slug")
                        .equals(product_data.get(position).get("product_slug"))) {

                    holder.wish.setVisibility(View.VISIBLE);
                    holder.loadwish.setVisibility(View.GONE);
                } else {
                    if (!Product_List.get(pos).get("product_slug")
                            .equals(product_data.get(position).get("product_slug"))) {

                        holder.wish.setVisibility(View.VISIBLE);
                        holder.loadwish.setVisibility(View.GONE);
                    }
                }

            }

            // Opening a row passes its map fields to ProductDetailsNew as extras.
            holder.clickme.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(Product_Brand_List.this, ProductDetailsNew.class);
                    i.putExtra("f_image", product_data.get(position).get("product_image"));
                    i.putExtra("p_slug_id", product_data.get(position).get("product_slug"));
                    i.putExtra("p_name", product_data.get(position).get("product_name"));
                    i.putExtra("p_price", product_data.get(position).get("product_price"));
                    i.putExtra("p_s_price", product_data.get(position).get("product_selling_price"));
                    i.putExtra("p_discount", product_data.get(position).get("product_discount"));
                    i.putExtra("p_rate", product_data.get(position).get("product_avg_rate"));
                    i.putExtra("p_id", product_data.get(position).get("product_id"));
                    startActivity(i);
                    overridePendingTransition(R.anim.up_from_bottom, R.anim.stable);
                }

            });

            // Tags the checkbox with the row position.
            holder.wish.setTag(position);
            return convertView;
        }
    }

    /**
     * For a wish request that the server did not confirm: the local wish list stays, and the rows
     * are drawn again from it.
     */
    private void keepWishList() {
        ca.checkBoxState.clear();
        ca.notifyDataSetChanged();
        Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the product id to the server's wish list, then writes the local wish record for the
     * row at pos.
     */
    public class Add_WishList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute()

        {
            super.onPreExecute();
            // Setting flagload before notifying makes the row at pos show its spinner and locks
            // every checkbox.
            flagload = true;
            ca.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {

            String product_id = args[0];

            // A null u_id is concatenated as the text "null".
            String url = "https://www.store.example/api.php?apiname=whishlist&USER_PK_ID=" + u_id + "&product_id=" + product_id;

            success = "";
            AsyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e("Response: ", "> " + response);
                    if (response != null) {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            success = jObj.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }

                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
            // success is an activity field shared with Delete_WishList. It is reset before the
            // request, so a failed request or a reply that cannot be parsed leaves it "".
            return success;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String success) {
            super.onPostExecute(success);

            // The local wish list is written only once the server has added the product; else
            // it stays and the rows are drawn again from it.
            flagload = false;
            // Only the exact string "true" counts; "", "false" or anything else takes the
            // keepWishList path.
            if (!"true".equals(success)) {
                keepWishList();
                return;
            }
            ca.notifyDataSetChanged();
            Toast.makeText(Product_Brand_List.this, "Product Added to wish list..", Toast.LENGTH_SHORT).show();

            // Writes the local wish row from the product at pos, the row recorded when the box was
            // ticked.
            CommonUtils.AddtoWishList(
                    Product_List.get(pos).get("product_name"),
                    Product_List.get(pos).get("product_selling_price"),
                    Product_List.get(pos).get("product_price"), Product_List
                            .get(pos).get("product_discount"), Product_List
                            .get(pos).get("product_avg_rate"),
                    Product_List.get(pos).get("product_image"),
                    Product_List.get(pos).get("product_slug"),
                    Product_List.get(pos).get("product_id"));

            GetAllWish();
            invalidateOptionsMenu();

        }

    }

    /**
     * Asks the server to delete the product from the wish list, then removes the local wish rows
     * for the row at pos.
     */
    public class Delete_WishList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute()

        {
            super.onPreExecute();
            // Same locking and spinner as in Add_WishList.
            flagload = true;
            ca.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {

            String product_id = args[0];

            String url = "https://www.store.example/api.php?apiname=whishlist_delete&USER_PK_ID=" + u_id + "&product_id=" + product_id;


            // Reset before each request, so a failure or unparsable reply returns "".
            success = "";
            AsyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e("Response: ", "> " + response);
                    if (response != null) {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            success = jObj.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }


                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });

            return success;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String success) {
            super.onPostExecute(success);
            flagload = false;
            // Unless the server removed it, the local wish list stays and the rows are drawn again
            // from it.
            if (!"true".equals(success)) {
                keepWishList();
                return;
            }
            ca.notifyDataSetChanged();
            Toast.makeText(Product_Brand_List.this, "Product Removed from wish list..", Toast.LENGTH_SHORT).show();

            // Deletes the local entries with the slug of the row at pos and rebuilds the tick
            // state.
            RemoovetoWishList(Product_List.get(pos).get("product_slug"), pos);
            GetAllWish();
            invalidateOptionsMenu();

        }

    }

    /**
     * Deletes every local wish entry whose slug matches, duplicates included, then clears the tick
     * map, reloads WishList and ticks the position again only if an entry with that slug remains.
     */
    private void RemoovetoWishList(String product_slug, int position) {

        for (int j = 0; j < WishList.size(); j++) {
            if (product_slug.equals(WishList.get(j).getProductSlug())) {
                // The model passed to the delete call carries only the ID of the matching entry.
                Wishlist_model wishModel = new Wishlist_model();
                wishModel.setID(WishList.get(j).getID());
                WishList.get(j).setID(WishList.get(j).getID());
                Cart_Product_DB.deletewishlistData(wishModel);
            }
        }
        ca.checkBoxState.clear();
        GetAllWish();

        for (int k = 0; k < WishList.size(); k++) {
            if (Product_List.get(position).get("product_slug")
                    .equals(WishList.get(k).getProductSlug())) {

                ca.checkBoxState.put(position, true);
                break;

            }

        }
    }

    /**
     * Adds the wish list item and sets the cart and wish badges from the current list sizes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Group 0, id 143, order 130; onOptionsItemSelected matches on the same id.
        MenuItem item = menu.add(0, 143, 130, "Wish List");
        item.setIcon(R.drawable.wish_notifications);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(false);
        // The menu icons must be LayerDrawables for the badge calls, or the cast throws.
        Utils.setBadgeCount(this, (LayerDrawable) menu.findItem(R.id.action_cart_view).getIcon(), CartList.size());
        Utils.setBadgeCount(this, (LayerDrawable) menu.findItem(143).getIcon(), WishList.size());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow goes through onBackPressed, which closes the drawer first if it is open.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Opens the wish list screen with request code 14.
        if (id == 143) {
            Intent navigateToWhish = new Intent(this, WishList.class);
            startActivityForResult(navigateToWhish, 14);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed instead of leaving the screen.
        if (mDrawerLayout.isDrawerOpen(draw)) {
            mDrawerLayout.closeDrawer(draw);
        } else {
            if (ver.equals("L")) {
                finishAfterTransition();
            } else finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * While dragging, the header moves with the finger and is clamped between fully hidden and
     * fully shown. Example: height 100, base 0, scrollY 40 gives -40; scrollY 150 gives -150,
     * clamped to -100.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {
            int toolbarHeight = filtering.getHeight();
            if (firstScroll) {
                float currentHeaderTranslationY = ViewHelper.getTranslationY(filtering);
                // A new base is taken only if the header is not already fully hidden, so the drag
                // is measured from where it started moving.
                if (-toolbarHeight < currentHeaderTranslationY) {
                    mBaseTranslationY = scrollY;
                }
            }
            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
            // Cancels any running slide so it does not fight the position set by hand.
            ViewPropertyAnimator.animate(filtering).cancel();
            ViewHelper.setTranslationY(filtering, headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * When the finger lifts, the header settles: fully shown after scrolling down, and after
     * scrolling up hidden or shown depending on how far the list has scrolled.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        mBaseTranslationY = 0;
        if (scrollState == ScrollState.DOWN) {
            showToolbar();
        } else if (scrollState == ScrollState.UP) {
            // Scroll offset of whichever list is visible; stays 0 if neither is.
            float delta = 0;
            float toolbarHeight = filtering.getHeight();
            if (lv.getVisibility() == View.VISIBLE) {
                delta = lv.getCurrentScrollY();
            } else if (gv.getVisibility() == View.VISIBLE) {
                delta = gv.getCurrentScrollY();
            }
            // Example: header height 100 and delta 80 hides it; delta 30 shows it; exactly 50
            // leaves it where it is.
            if (toolbarHeight / 2 < delta) {
                hideToolbar();
            } else if (toolbarHeight / 2 > delta) {
                showToolbar();
            }
        } else {
            // Even if onScrollChanged occurs without scrollY changing, toolbar should be adjusted
            if (!toolbarIsShown() && !toolbarIsHidden()) {
                // Toolbar is moving but doesn't know which to move
                showToolbar();
            }
        }
    }

    /**
     * True only when the header sits at translation 0.
     */
    private boolean toolbarIsShown() {
        return ViewHelper.getTranslationY(filtering) == 0;
    }

    /**
     * True only when the header is moved up by its full height.
     */
    private boolean toolbarIsHidden() {
        return ViewHelper.getTranslationY(filtering) == -filtering.getHeight();
    }

    /**
     * Cancels any running slide and animates the header back to 0 over 200 ms, unless its
     * translation equals the toolbar's height.
     */
    private void showToolbar() {
        float headerTranslationY = ViewHelper.getTranslationY(filtering);
        if (headerTranslationY != toolbar.getHeight()) {
            ViewPropertyAnimator.animate(filtering).cancel();
            ViewPropertyAnimator.animate(filtering).translationY(0).setDuration(200).start();
        }
    }

    /**
     * Cancels any running slide and animates the header up by its full height over 200 ms, unless
     * it is already there.
     */
    private void hideToolbar() {
        float headerTranslationY = ViewHelper.getTranslationY(filtering);
        int toolbarHeight = filtering.getHeight();
        if (headerTranslationY != -toolbarHeight) {
            ViewPropertyAnimator.animate(filtering).cancel();

            ViewPropertyAnimator.animate(filtering).translationY(-toolbarHeight).setDuration(200).start();
        }
    }

}
