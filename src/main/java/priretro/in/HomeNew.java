/*
 * Builds a shopping home screen inside the inherited drawer layout: a looping banner pager,
 * product rails, single-image ad cards, four fixed category grids and a recently viewed list. Each
 * remote section reuses a static JSON string when it holds data. Otherwise it fetches on an
 * AsyncTask through a blocking SyncHttpClient, stores the reply in the save_home preferences,
 * parses it into HashMap rows and hands them to an adapter. Offline it falls back to the stored
 * reply, and with none it calls cu.registerReciver. A first run opens the tutorial instead, and
 * onResume then restarts the activity to build the sections.
 */
package priretro.in;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.RecentViewModel;
import priretro.in.model.CommonUtils;
import priretro.in.model.ConnectionDetector;
import priretro.in.model.SquareImageView;
import priretro.in.model.Utility;
import priretro.in.model.WebView_All;
import priretro.in.productresult.ProductDetailsNew;
import priretro.in.search_productresult.Banner_Tester;
import priretro.in.search_productresult.New_Best_Products;

import in.CircularProgressView;
import in.DynamicImageView;
import in.MyNestedScrollView;
import in.NonScrollGridView;
import in.NonScrollListView;
import in.infinitepager.InfinitePagerAdapter;
import in.infinitepager.InfiniteViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited members of MainActivity such as mDrawerLayout, draw, frameLayout, toolbar,
 * mDrawerList1, position, selectedPos, isLaunch and check. The permission callback interface
 * brings the camera request from the barcode button back to onRequestPermissionsResult.
 */
public class HomeNew extends MainActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Name of the preferences file that holds the tour flag the tutorial writes and the intro flag
     * that limits the showcase to one run.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Name of the preferences file used as an offline cache. Each section's last server reply is
     * kept under its own key: banner, new_arrival, best_deal, como_offers, best_seller, and
     * offersN for ad id N.
     */
    public static final String SAVE_HOME = "save_home";
    /**
     * Parsed banner rows, cleared and refilled by Read_Banner and handed to MyBannerPager. Being
     * static, one list is shared by every instance of this screen in the process.
     */
    public static ArrayList<HashMap<String, String>> banners;
    public static int rnd_best;
    /**
     * Raw JSON replies kept for the life of the process. An empty string means no reply is held,
     * so onCreate fetches or falls back to the saved copy. A recreated instance reuses a filled
     * string without any request. bndata holds banners, bsdata best seller and narrival new
     * arrivals.
     */
    public static String bndata = "", bsdata = "", narrival = "";
    /**
     * recentIds is the comma-joined list of product IDs that GetAllRecent rebuilds and checkRecent
     * sends to the server.
     */
    public static String recentIds = "", kekOffer1 = "", kekOffer2 = "", kekOffer3 = "", kekOffer4 = "", offers1 = "", offers2 = "", offers3 = "", offers4 = "", offers5 = "";
    /**
     * Best seller rows. Each onCreate replaces the list with an empty one, and ReadLoad appends to
     * it for the best_seller section only.
     */
    public static ArrayList<HashMap<String, String>> Best_Seller;
    /**
     * Raw replies for the best deal and combo rails. getNewArrival fills them, and onCreate and
     * getNewArrival.onPostExecute read them back.
     */
    public static String best = "", combo = "";
    /**
     * Keys of each product object in the product replies. ReadLoad and ReadLoad1 reuse them as the
     * HashMap keys that the adapters and the details extras read.
     */
    private static final String TAG_PRODUCT_ID = "product_id";
    private static final String TAG_PRODUCT_NAME = "product_name";
    private static final String TAG_PRODUCT_SLUG = "product_slug";
    private static final String TAG_PRODUCT_PRICE = "product_price";
    private static final String TAG_PRODUCT_SELLING_PRICE = "product_selling_price";
    private static final String TAG_PRODUCT_IMAGE = "product_image";
    private static final String TAG_PRODUCT_AVG_RATE = "product_avg_rate";
    private static final String TAG_PRODUCT_DISCOUNT = "product_discount";
    private static final String TAG_PRODUCT_STOCK = "product_stock";
    FrameLayout mobile_more, men_more, women_more, home_more;
    View status_view;
    InfiniteViewPager bannerPager;
    /**
     * One editor shared by all fetch tasks. Each successful reply writes one key and commits at
     * once, so the value is on disk before that task's onPostExecute reads it back.
     */
    SharedPreferences.Editor edit;
    /**
     * Stays null until the tutorial stores a value under tour. onCreate uses it to choose between
     * the tutorial and the sections, and onResume compares it with the stored value.
     */
    String tour = "";
    NonScrollGridView mobile_fation, men_fation, women_fation, home_fation;
    View toolbarView;
    /**
     * Built during field initialisation with this activity. Its mConnReceiver is registered in
     * onResume and removed in onPause, and registerReciver is the last resort for a section with
     * no network and no saved copy.
     */
    CommonUtils cu = new CommonUtils(HomeNew.this);
    ImageView offer, offer2, offer3, offer4, offer69, OfferWOW, barcode_scan;
    NonScrollGridView combo_offer_slider, best_seller_slider, best_deal_slider;
    SquareImageView offerImage1, offerImage2, offerImage3, offerImage4;
    MyNestedScrollView scroll;
    RelativeLayout loading1;
    NonScrollListView recentview_slider;
    FrameLayout Kekoffer1, Kekoffer2, Kekoffer3, Kekoffer4;
    RecyclerView new_arrival_slider;
    CardView cvOffer2, combo_offer_more, new_arrival_more, cvOffer3, cvOffer4, bookCab, best_deal_more, cvSearch, cvOfferWOW, ARVideo, cvOffer, cvOffer69, best_seller_more;
    LinearLayout recentview;
    /**
     * True until the first banner load has shown the showcase. GetBanner.onPostExecute then stores
     * false so later runs skip it.
     */
    boolean intro;
    protected SharedPreferences sharedPreferences;
    /**
     * Opened on SAVE_HOME in onCreate. Every offline fallback and every task's onPostExecute read
     * section replies from here.
     */
    protected SharedPreferences saveHome;
    /**
     * Custom Tabs state. The service connection stores the client and opens a session when it
     * connects. mCustomTabsIntent is built once in onCreate and reused by every banner or ad link
     * that is neither a category nor a product.
     */
    CustomTabsClient mCustomTabsClient;
    CustomTabsIntent mCustomTabsIntent;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    /**
     * Rows from the local recently viewed table. GetAllRecent rebuilds it, and checkRecent prunes
     * it and shows it reversed.
     */
    ArrayList<RecentViewModel> RecentList;
    ConnectionDetector ct = new ConnectionDetector(HomeNew.this);

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does back leave
        // the app.
        if (mDrawerLayout.isDrawerOpen(draw)) {
            mDrawerLayout.closeDrawer(draw);
        } else {
            // isLaunch is set before finishAffinity, which finishes this activity and the ones
            // below it in the task that share its affinity.
            isLaunch = true;
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows vector drawables to be used from resources on older platforms through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Inflates this screen's layout into the inherited frameLayout, so every findViewById
        // below searches the drawer's content area.
        getLayoutInflater().inflate(R.layout.home_new, frameLayout);
        sharedPreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // A null tour means the tutorial has not stored its flag yet. intro defaults to true, so
        // the first banner load shows the showcase.
        tour = sharedPreferences.getString("tour", null);
        intro = sharedPreferences.getBoolean("intro", true);
        // Both static lists get fresh instances here, which drops any rows left by an earlier
        // instance.
        banners = new ArrayList<>();
        Best_Seller = new ArrayList<>();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // px is the screen width in dp, not in pixels. A 1080 px wide screen at density 3 gives
        // 360, and the card heights below are derived from it.
        float px = metrics.widthPixels / metrics.density;
        toolbar = findViewById(R.id.toolbar);
        status_view = findViewById(R.id.status_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerList1.setItemChecked(0, true);
        // A single space leaves the action bar title blank. The layout's own title TextView gets
        // the custom typeface just below.
        getSupportActionBar().setTitle(" ");
        TextView tv = findViewById(R.id.title);
        Typeface tf = Typeface.createFromAsset(getAssets(), "AndikaNewBasic-B.ttf");
        tv.setTypeface(tf);
        // selectedPos and the checked drawer row both point at entry 0.
        selectedPos = 0;
        // Looks up the platform status_bar_height dimension by name. result stays 0 when the
        // lookup returns no ID, which gives status_view zero height on newer versions.
        int resourceId = this.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        // From Lollipop on, status_view is sized to the status bar height and shown. Earlier
        // versions hide it with GONE, so it takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            status_view.getLayoutParams().height = result;
            status_view.setVisibility(View.VISIBLE);
        } else {
            status_view.setVisibility(View.GONE);
        }
        float dpi = getResources().getDisplayMetrics().density;
        // dp is a negative side padding. Density 3 gives -3 + 0.5 = -2.5, which the int cast
        // truncates toward zero to -2. Density 1 gives -0.5, truncated to 0. It is applied to both
        // sides of the new arrivals list.
        int dp = (int) (-1 * dpi + 0.5f);
        // On connect the client is warmed up and a session is opened. On disconnect only the
        // client is cleared, and mCustomTabsSession keeps its last value.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mCustomTabsClient = client;
                mCustomTabsClient.warmup(0L);
                mCustomTabsSession = mCustomTabsClient.newSession(null);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCustomTabsClient = null;
            }
        };

        // Binds to the Custom Tabs service of the named browser package. The callbacks above run
        // when that binding connects or drops.
        CustomTabsClient.bindCustomTabsService(HomeNew.this, "com.android.chrome", mCustomTabsServiceConnection);
        // The intent built from this builder shows the page title, colours the toolbar with
        // ColorPrimary and fades on entry and exit. It is built once here and reused for every
        // browser link.
        CustomTabsIntent.Builder mBuilder = new CustomTabsIntent.Builder(mCustomTabsSession).setShowTitle(true);
        mBuilder.setToolbarColor(ContextCompat.getColor(HomeNew.this, R.color.ColorPrimary));
        mBuilder.setStartAnimations(HomeNew.this, R.anim.fadein, R.anim.fadeout);
        mBuilder.setExitAnimations(HomeNew.this, R.anim.fadein, R.anim.fadeout);
        mCustomTabsIntent = mBuilder.build();
        // edit is taken here and again in GetBanner.onPreExecute. All fetch tasks write their
        // replies through this one editor.
        saveHome = getSharedPreferences(SAVE_HOME, Context.MODE_PRIVATE);
        edit = saveHome.edit();
        toolbarView = findViewById(R.id.toolbarView);
        scroll = findViewById(R.id.scroll);
        loading1 = findViewById(R.id.loading1);
        // A first run opens the tutorial and skips every section below, so those views and
        // listeners stay unset. onResume restarts the activity once the tutorial has stored tour.
        if (tour == null) {
            Intent t = new Intent(HomeNew.this, Tutorial_ViewPager.class);
            startActivity(t);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            cvSearch = findViewById(R.id.cvSearch);
            cvSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeNew.this, Search_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });

            barcode_scan = findViewById(R.id.barcode_scan);
            barcode_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the scanner only when Utility.checkPermissionCAMERA returns true.
                    // onRequestPermissionsResult handles the camera request code and opens the
                    // scanner when the permission turns out granted.
                    if (Utility.checkPermissionCAMERA(HomeNew.this)) {
                        Intent intent = new Intent(HomeNew.this, SimpleScannerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                }
            });
            //Banner
            bannerPager = findViewById(R.id.infinite_anim_circle);
            // The cast requires the pager's parent in the layout to be a RelativeLayout. The
            // height is fixed at dp_150 whatever the XML says.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
            params.height = getResources().getDimensionPixelOffset(R.dimen.dp_150);
            bannerPager.setLayoutParams(params);
            // Uses the page margin from dp_m5. With setClipToPadding(false), children may be drawn
            // into the pager's padding.
            int marginPixels = getResources().getDimensionPixelOffset(R.dimen.dp_m5);
            bannerPager.setPageMargin(marginPixels);
            bannerPager.setClipToPadding(false);

            // Source order for banners: a non-empty bndata is parsed directly. Otherwise a
            // connected device fetches, an offline one reads the saved banner reply, and with no
            // saved reply cu.registerReciver is called. Every remote section below follows this
            // order.
            if (bndata.equals("")) {
                if (ct.isConnected_done()) {
                    // Besides fetching, GetBanner hides the scroll view behind loading1 and locks
                    // the drawer until the reply is handled.
                    new GetBanner().execute();
                } else {
                    if (!saveHome.getString("banner", "").equals("")) {
                        Read_Banner(saveHome.getString("banner", ""));
                    } else {
                        cu.registerReciver();
                    }
                }
            } else {
                Read_Banner(bndata);
            }

            TextView kek = findViewById(R.id.kek);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "AndikaNewBasic-B.ttf");
            kek.setTypeface(typeface);


            //AR
            ARVideo = findViewById(R.id.ARVideo);
            ARVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeNew.this, ARActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });

            // New Arrivals

            int rnd_new = CommonUtils.getRandomNumber();
            // Makes new arrivals a horizontal strip. rnd_new, drawn just above, goes into both the
            // first request and the loadingurl of the more screen, so both carry the same value.
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(HomeNew.this, LinearLayoutManager.HORIZONTAL, false);
            new_arrival_slider = findViewById(R.id.new_arrives);
            new_arrival_slider.setItemAnimator(new DefaultItemAnimator());
            new_arrival_slider.setLayoutManager(layoutManager);
            new_arrival_slider.setPadding(dp, 0, dp, 0);
            // Clipping is turned off so items can be drawn into the negative side padding set just
            // above.
            new_arrival_slider.setClipToPadding(false);
            new_arrival_slider.setFocusable(false);
            new_arrival_more = findViewById(R.id.new_arrival_more);
            new_arrival_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The more screen gets the request URL and the raw reply held in narrival at
                    // click time. That reply is still empty if no reply has arrived yet.
                    Intent intent = new Intent(HomeNew.this, New_Best_Products.class);
                    intent.putExtra("position", position);
                    intent.putExtra("loadingurl", "https://www.shop.example/api.php?apiname=new_arrival&rnd=" + rnd_new);
                    intent.putExtra("url", narrival);
                    intent.putExtra("title", "New Arrivals");
                    intent.putExtra("array", "new_arrival");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });
            if (narrival.equals("")) {
                if (ct.isConnected_done()) {
                    // args[0] is the URL and args[1] the type that getNewArrival switches on to
                    // choose the static string, the saved key and the list to fill.
                    new getNewArrival().execute("https://www.shop.example/api.php?apiname=new_arrival&rnd=" + rnd_new, "new");
                } else {
                    if (!saveHome.getString("new_arrival", "").equals("")) {
                        ReadLoad1(saveHome.getString("new_arrival", ""), "new_arrival", new_arrival_slider);
                    } else {
                        cu.registerReciver();
                    }
                }
            } else {
                // narrival already holds a reply from an earlier instance, so the rail is built
                // without a request.
                ReadLoad1(narrival, "new_arrival", new_arrival_slider);
            }
            //OfferWOW
            cvOfferWOW = findViewById(R.id.cvOfferWOW);
            LinearLayout.LayoutParams paramsoffers = (LinearLayout.LayoutParams) cvOfferWOW.getLayoutParams();
            // Height is a third of the width in dp, converted to pixels. With 360 dp at density 3:
            // 360 / 3 = 120 dp, and 120 × 3 + 0.5 = 360.5, giving 360 px.
            paramsoffers.height = (int) (px / 3.0f * dpi + 0.5f);
            cvOfferWOW.setLayoutParams(
                    paramsoffers);
            OfferWOW = findViewById(R.id.OfferWOW);
            // Picasso loads the fixed banner image asynchronously into OfferWOW. The card opens
            // the discounts page in WebView_All rather than a Custom Tab.
            Picasso.get().load("https://www.shop.example/images/skim-banner1.png").into(OfferWOW);
            cvOfferWOW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeNew.this, WebView_All.class);
                    intent.putExtra("feature_url", "https://www.shop.example/deal-offer-webpage.php");
                    intent.putExtra("title", "Additional Discounts");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            //men_fation
            men_fation = findViewById(R.id.men_fation);
            // Each CatAdapter pairs a title array, an icon TypedArray and a slug array from
            // resources by index, so the three arrays of one grid must list items in the same
            // order. The title array sets the cell count.
            CatAdapter adapter = new CatAdapter(getResources().getStringArray(R.array.men_fation_title), getResources().obtainTypedArray(R.array.men_fation_icon),
                    getResources().getStringArray(R.array.men_fation_slugs));
            men_fation.setAdapter(adapter);
            men_fation.setFocusable(false);

            men_more = findViewById(R.id.men_more);
            men_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each section's more button opens the full product list with the inherited
                    // position and a fixed title and slug, independent of the grid cells.
                    Intent intent = new Intent(HomeNew.this, Product_List_View_All.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", "Men's Fashion");
                    intent.putExtra("slug", "men-s-fashion");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });

            //women_fation
            women_fation = findViewById(R.id.women_fation);
            CatAdapter adapter1 = new CatAdapter(getResources().getStringArray(R.array.women_fation_title), getResources().obtainTypedArray(R.array.women_fation_icon),
                    getResources().getStringArray(R.array.women_fation_slugs));
            women_fation.setAdapter(adapter1);
            women_fation.setFocusable(false);

            women_more = findViewById(R.id.women_more);
            women_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeNew.this, Product_List_View_All.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", "Women's Fashion");
                    intent.putExtra("slug", "women-s-fashion");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });

            //mobile_fation
            mobile_fation = findViewById(R.id.mobile_fation);
            CatAdapter adapter2 = new CatAdapter(getResources().getStringArray(R.array.mobile_title), getResources().obtainTypedArray(R.array.mobile_icon),
                    getResources().getStringArray(R.array.mobile_slugs));
            mobile_fation.setAdapter(adapter2);
            mobile_fation.setFocusable(false);

            mobile_more = findViewById(R.id.mobile_more);
            mobile_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeNew.this, Product_List_View_All.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", "Mobiles & Tablets");
                    intent.putExtra("slug", "mobiles-tablets");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });

            //home_fation
            home_fation = findViewById(R.id.home_fation);
            CatAdapter adapter3 = new CatAdapter(getResources().getStringArray(R.array.home_title), getResources().obtainTypedArray(R.array.home_icon),
                    getResources().getStringArray(R.array.home_slugs));
            home_fation.setAdapter(adapter3);
            home_fation.setFocusable(false);

            home_more = findViewById(R.id.home_more);
            home_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeNew.this, Product_List_View_All.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", "Home & Living");
                    intent.putExtra("slug", "home-kitchen");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });

            //offer69
            cvOffer69 = findViewById(R.id.cvOffer69);
            RelativeLayout.LayoutParams layoutParams69 = (RelativeLayout.LayoutParams) cvOffer69.getLayoutParams();
            // Height is width / 4.5 in dp, converted to pixels. With 360 dp at density 3: 360 /
            // 4.5 = 80 dp, and 80 × 3 + 0.5 = 240.5, giving 240 px.
            layoutParams69.height = (int) (px / 4.5 * dpi + 0.5);
            cvOffer69.setLayoutParams(layoutParams69);
            offer69 = findViewById(R.id.offer69);
            // Ad slots are loaded after a 900 ms delay. The Handler is created on the main thread,
            // so the connectivity check and the task start run there once the delay ends. This
            // card uses ad id 2, cached as offers2.
            if (offers2.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            // GetADS stores the reply under offers2, and its onPostExecute routes
                            // id 2 to cvOffer69 and offer69.
                            new GetADS().execute("2");
                        } else {
                            if (!saveHome.getString("offers2", "").equals("")) {
                                Read_Offer_1(saveHome.getString("offers2", ""), cvOffer69, offer69);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_1(saveHome.getString("offers2", ""), cvOffer69, offer69);
            }

            //Best Deal
            int rnd_deal = CommonUtils.getRandomNumber();
            best_deal_slider = findViewById(R.id.best_deal_data);
            best_deal_slider.setExpanded(true);
            best_deal_slider.setFocusable(false);
            best_deal_more = findViewById(R.id.best_deal_more);
            best_deal_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeNew.this, New_Best_Products.class);
                    intent.putExtra("position", position);
                    intent.putExtra("loadingurl", "https://www.shop.example/api.php?apiname=best_deal&rnd=" + rnd_deal);
                    intent.putExtra("url", best);
                    intent.putExtra("title", "Best Deal");
                    intent.putExtra("array", "best_deal");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });
            if (best.equals("")) {
                if (ct.isConnected_done()) {
                    // Best deal and combo requests add page=1. The more screens receive the URL
                    // without it, together with the held reply.
                    new getNewArrival().execute("https://www.shop.example/api.php?apiname=best_deal&rnd=" + rnd_deal + "&page=" + 1, "best");
                } else {
                    if (!saveHome.getString("best_deal", "").equals("")) {
                        ReadLoad(saveHome.getString("best_deal", ""), "best_deal", best_deal_slider);
                    } else {
                        cu.registerReciver();
                    }
                }
            } else {
                ReadLoad(best, "best_deal", best_deal_slider);
            }

            //offer
            cvOffer = findViewById(R.id.cvOffer);
            // Height is width / 1.2 in dp: 360 / 1.2 = 300 dp and 300 × 3 + 0.5 = 900.5, giving
            // 900 px.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) cvOffer.getLayoutParams();
            layoutParams1.height = (int) (px / 1.2 * dpi + 0.5);
            cvOffer.setLayoutParams(layoutParams1);
            offer = findViewById(R.id.offer);
            if (offers1.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            // Ad id 1 fills cvOffer and offer. The id-to-card mapping lives in
                            // GetADS.onPostExecute, so a change here must be matched there.
                            new GetADS().execute("1");
                        } else {
                            if (!saveHome.getString("offers1", "").equals("")) {
                                Read_Offer_1(saveHome.getString("offers1", ""), cvOffer, offer);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_1(saveHome.getString("offers1", ""), cvOffer, offer);
            }

            //Combo Offer
            int rnd_combo = CommonUtils.getRandomNumber();
            combo_offer_slider = findViewById(R.id.combo_offer_data);
            combo_offer_slider.setExpanded(true);
            combo_offer_slider.setFocusable(false);
            combo_offer_more = findViewById(R.id.combo_offer_more);
            combo_offer_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeNew.this, New_Best_Products.class);
                    intent.putExtra("position", position);
                    intent.putExtra("loadingurl", "https://www.shop.example/api.php?apiname=combo_offer&rnd=" + rnd_combo);
                    intent.putExtra("url", combo);
                    intent.putExtra("title", "Combo Offers");
                    intent.putExtra("array", "combo_offer");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });
            if (combo.equals("")) {
                if (ct.isConnected_done()) {
                    new getNewArrival().execute("https://www.shop.example/api.php?apiname=combo_offer&rnd=" + rnd_combo + "&page=" + 1, "combo");
                } else {
                    // The combo reply is saved and read under the key como_offers, spelled the
                    // same way in getNewArrival. A reader and writer with different spellings
                    // would never find each other's data.
                    if (!saveHome.getString("como_offers", "").equals("")) {
                        ReadLoad(saveHome.getString("como_offers", ""), "combo_offer", combo_offer_slider);
                    } else {
                        cu.registerReciver();
                    }
                }
            } else {
                ReadLoad(combo, "combo_offer", combo_offer_slider);
            }


            //offer2
            cvOffer2 = findViewById(R.id.cvOffer2);
            // Height is width / 2.3 in dp: 360 / 2.3 ≈ 156.52 dp and 156.52 × 3 + 0.5 ≈ 470.07,
            // giving 470 px. offer3 and offer4 reuse offerCardHeight.
            int offerCardHeight = (int) (px / 2.3 * dpi + 0.5);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) cvOffer2.getLayoutParams();
            layoutParams2.height = offerCardHeight;
            cvOffer2.setLayoutParams(layoutParams2);
            offer2 = findViewById(R.id.offer2);
            if (offers3.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            // Ad ids 7, 8 and 9 fill cvOffer2, cvOffer3 and cvOffer4 and are
                            // cached as offers7, offers8 and offers9. All three cards share
                            // offerCardHeight.
                            new GetADS().execute("7");
                        } else {
                            if (!saveHome.getString("offers7", "").equals("")) {
                                Read_Offer_1(saveHome.getString("offers7", ""), cvOffer2, offer2);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_1(saveHome.getString("offers7", ""), cvOffer2, offer2);
            }

            //offer3
            cvOffer3 = findViewById(R.id.cvOffer3);
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) cvOffer3.getLayoutParams();
            layoutParams3.height = offerCardHeight;
            cvOffer3.setLayoutParams(layoutParams3);
            offer3 = findViewById(R.id.offer3);
            if (offers4.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            new GetADS().execute("8");
                        } else {
                            if (!saveHome.getString("offers8", "").equals("")) {
                                Read_Offer_1(saveHome.getString("offers8", ""), cvOffer3, offer3);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_1(saveHome.getString("offers8", ""), cvOffer3, offer3);
            }

            //offer4
            cvOffer4 = findViewById(R.id.cvOffer4);
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) cvOffer4.getLayoutParams();
            layoutParams4.height = offerCardHeight;
            cvOffer4.setLayoutParams(layoutParams4);
            offer4 = findViewById(R.id.offer4);
            if (offers5.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            new GetADS().execute("9");
                        } else {
                            if (!saveHome.getString("offers9", "").equals("")) {
                                Read_Offer_1(saveHome.getString("offers9", ""), cvOffer4, offer4);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_1(saveHome.getString("offers9", ""), cvOffer4, offer4);
            }


            //Best Seller

            int rnd_best = CommonUtils.getRandomNumber();
            // The local rnd_best declared just above hides the static field of the same name
            // inside onCreate. The request and the more listener both use the local value.
            best_seller_slider = findViewById(R.id.best_seller_data);
            best_seller_slider.setExpanded(true);
            best_seller_slider.setFocusable(false);
            best_seller_more = findViewById(R.id.best_seller_more);
            best_seller_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeNew.this, New_Best_Products.class);
                    intent.putExtra("position", position);
                    intent.putExtra("loadingurl", "https://www.shop.example/api.php?apiname=best_seller&rnd=" + rnd_best);
                    intent.putExtra("url", bsdata);
                    // count is passed, empty, only by the best seller more button.
                    intent.putExtra("count", "");
                    intent.putExtra("title", "Best Seller");
                    intent.putExtra("array", "best_seller");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });
            if (bsdata.equals("")) {
                if (ct.isConnected_done()) {
                    new getNewArrival().execute("https://www.shop.example/api.php?apiname=best_seller&rnd=" + rnd_best, "best_seller");
                } else {
                    if (!saveHome.getString("best_seller", "").equals("")) {
                        ReadLoad(saveHome.getString("best_seller", ""), "best_seller", best_seller_slider);
                    } else {
                        cu.registerReciver();
                    }
                }
            } else {
                ReadLoad(bsdata, "best_seller", best_seller_slider);
            }

            //Offer New

            //offer
            Kekoffer1 = findViewById(R.id.kekoffer1);
            // The four image offers use ad ids 3 to 6 with Read_Offer_2, which targets a
            // FrameLayout and a SquareImageView instead of a CardView. Each waits 900 ms like the
            // card ads.
            offerImage1 = findViewById(R.id.offerImage1);
            if (kekOffer1.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            new GetADS().execute("3");
                        } else {
                            if (!saveHome.getString("offers3", "").equals("")) {
                                Read_Offer_2(saveHome.getString("offers3", ""), Kekoffer1, offerImage1);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_2(saveHome.getString("offers3", ""), Kekoffer1, offerImage1);
            }

            //offer
            Kekoffer2 = findViewById(R.id.kekoffer2);
            offerImage2 = findViewById(R.id.offerImage2);
            if (kekOffer2.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            new GetADS().execute("4");
                        } else {
                            if (!saveHome.getString("offers4", "").equals("")) {
                                Read_Offer_2(saveHome.getString("offers4", ""), Kekoffer2, offerImage2);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_2(saveHome.getString("offers4", ""), Kekoffer2, offerImage2);
            }


            //offer
            Kekoffer3 = findViewById(R.id.kekoffer3);
            offerImage3 = findViewById(R.id.offerImage3);
            if (kekOffer3.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            new GetADS().execute("5");
                        } else {
                            if (!saveHome.getString("offers5", "").equals("")) {
                                Read_Offer_2(saveHome.getString("offers5", ""), Kekoffer3, offerImage3);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_2(saveHome.getString("offers5", ""), Kekoffer3, offerImage3);
            }


            //offer
            Kekoffer4 = findViewById(R.id.kekoffer4);
            offerImage4 = findViewById(R.id.offerImage4);
            if (kekOffer4.equals("")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ct.isConnected_done()) {
                            new GetADS().execute("6");
                        } else {
                            if (!saveHome.getString("offers6", "").equals("")) {
                                Read_Offer_2(saveHome.getString("offers6", ""), Kekoffer4, offerImage4);
                            } else {
                                cu.registerReciver();
                            }
                        }
                    }
                }, 900);
            } else {
                Read_Offer_2(saveHome.getString("offers6", ""), Kekoffer4, offerImage4);
            }

            //Recent view
            RecentList = new ArrayList<>();
            // GetAllRecent reads the local table first. The server check runs only when at least
            // one row exists, and an empty table hides the whole section.
            recentview = findViewById(R.id.Recently_View);
            recentview_slider = findViewById(R.id.recentview_data);
            recentview_slider.setFocusable(false);
            GetAllRecent();
            if (RecentList.size() > 0) {
                // checkRecent asks the server about every ID in recentIds and rebuilds the list in
                // its onPostExecute.
                new checkRecent().execute();
            } else {
                recentview.setVisibility(View.GONE);
            }
        }
    }

    // Banner Read .....
    private class GetBanner extends AsyncTask<String, String, String> {
        /**
         * Hides the scroll view, shows loading1 and locks the drawer closed while the banner
         * request runs. onPostExecute undoes all three.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scroll.setVisibility(View.GONE);
            loading1.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // check is cleared here and set back to true in onPostExecute, once the banner request
            // has finished.
            check = false;
            // GetADS and getNewArrival write their responses through this same editor. onCreate
            // assigns it too, for a start that reuses bndata and never runs this task.
            edit = saveHome.edit();
        }

        @Override
        protected String doInBackground(String... args) {
            // SyncHttpClient blocks this background thread until the reply has been handled. When
            // doInBackground returns, a successful reply is already in bndata and in the saved
            // copy.
            String url = "https://www.shop.example/api.php?apiname=banner";
            SyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    bndata = response;
                    edit.putString("banner", bndata);
                    // commit writes synchronously on this background thread, so the saved banner
                    // is in place before onPostExecute reads it.
                    edit.commit();
                }

                // A failed request leaves bndata and the saved copy as they were, so onPostExecute
                // falls back to the last saved reply.
                @Override
                public void onFailure(int statusCode, Header[] headers, String
                        responseString, Throwable
                                              throwable) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            loading1.setVisibility(View.GONE);
            scroll.setVisibility(View.VISIBLE);
            // The showcase runs once. intro is stored as false right after it, so later banner
            // loads skip it.
            if (intro) {
                showcase();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("intro", false);
                editor.apply();
            }
            check = true;
            // Prefers the fresh reply. When the request failed, the earlier saved copy is shown,
            // and if that is empty, Read_Banner adds no rows.
            if (!bndata.equals("")) {
                Read_Banner(bndata);
            } else {
                Read_Banner(saveHome.getString("banner", ""));
            }

        }
    }



    //Banner Json
    private void Read_Banner(String result) {
        // banners is cleared before parsing. A failed parse leaves it empty, and the pager then
        // keeps whatever adapter it had, because one is set only for a non-empty list.
        banners.clear();
        if (result != null) {
            JSONObject jsonObj = null;
            try {
                // An empty or malformed string throws JSONException here, which the catch below
                // absorbs with no rows added.
                jsonObj = new JSONObject(result);
                // Getting data JSON Array nodes
                JSONArray data = jsonObj.getJSONArray("banner");
                // looping through all banners
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    // getString throws when a key is missing. Banners parsed before that one stay
                    // in the list, because the catch sits outside the loop.
                    String BANNER_IMAGE = c.getString("banner_image");
                    String BANNER_LINK = c.getString("banner_link");
                    String BANNER_TITLE = c.getString("banner_title");

                    // temporary hash map for a single banner
                    HashMap<String, String> data_l = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    data_l.put("banner_image", BANNER_IMAGE);
                    data_l.put("banner_link", BANNER_LINK);
                    data_l.put("banner_title", BANNER_TITLE);
                    banners.add(data_l);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (banners.size() > 0) {
            // InfinitePagerAdapter wraps MyBannerPager, which supplies one page per banner row.
            InfinitePagerAdapter infinitePagerAdapter = new InfinitePagerAdapter(new MyBannerPager(banners));
            bannerPager.setAdapter(infinitePagerAdapter);
        }
    }

    //Offer ads

    public class GetADS extends AsyncTask<String, String, String> {
        /**
         * Ad id taken from args[0]. It forms the saved key offers plus id and chooses the target
         * card in onPostExecute.
         */
        String id;

        @Override
        protected String doInBackground(String... args) {
            id = args[0];
            // The request blocks this background thread, so a successful reply is saved under
            // offers plus id before onPostExecute runs.
            String url = "https://www.shop.example/api.php?apiname=all_advertiselist&id=" + id;
            SyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // Only the saved preferences are written; no static string is set.
                    // onPostExecute therefore always reads the ad from saveHome.
                    edit.putString("offers" + id, response);
                    edit.commit();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String
                        responseString, Throwable
                                              throwable) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Reads the saved reply whether or not the request succeeded, so a failure shows the
            // last saved ad for that id. Ids 1, 2, 7, 8 and 9 fill CardViews through Read_Offer_1,
            // ids 3 to 6 fill FrameLayouts through Read_Offer_2, and any other id does nothing.
            switch (id) {
                case "1":
                    Read_Offer_1(saveHome.getString("offers" + id, ""), cvOffer, offer);
                    break;
                case "2":
                    Read_Offer_1(saveHome.getString("offers" + id, ""), cvOffer69, offer69);
                    break;
                case "3":
                    Read_Offer_2(saveHome.getString("offers" + id, ""), Kekoffer1, offerImage1);
                    break;
                case "4":
                    Read_Offer_2(saveHome.getString("offers" + id, ""), Kekoffer2, offerImage2);
                    break;
                case "5":
                    Read_Offer_2(saveHome.getString("offers" + id, ""), Kekoffer3, offerImage3);
                    break;
                case "6":
                    Read_Offer_2(saveHome.getString("offers" + id, ""), Kekoffer4, offerImage4);
                    break;
                case "7":
                    Read_Offer_1(saveHome.getString("offers" + id, ""), cvOffer2, offer2);
                    break;
                case "8":
                    Read_Offer_1(saveHome.getString("offers" + id, ""), cvOffer3, offer3);
                    break;
                case "9":
                    Read_Offer_1(saveHome.getString("offers" + id, ""), cvOffer4, offer4);
                    break;
            }
        }
    }

    //Read Offer

    private void Read_Offer_1(String result, final CardView cv, ImageView offer_m2_img) {
        // offers is final because the click listener below reads it after this method has
        // returned.
        final ArrayList<HashMap<String, String>> offers = new ArrayList<>();
        if (result != null) {
            JSONObject jsonObj = null;
            try {
                // An empty saved value throws JSONException here. offers then stays empty and only
                // the card's visibility changes.
                jsonObj = new JSONObject(result);
                // Getting data JSON Array nodes
                JSONArray data = jsonObj.getJSONArray("all_advertiselist");
                // looping through all ads
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String Id = c.getString("ca_category_id");
                    String Title = c.getString("category_name");
                    String Link = c.getString("category_link");
                    String Image = c.getString("category_image");

                    // temporary hash map for a single ad
                    HashMap<String, String> data_l = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    data_l.put("id", Id);
                    data_l.put("name", Title);
                    data_l.put("link", Link);
                    data_l.put("image", Image);
                    offers.add(data_l);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The card is made visible even when nothing was parsed. The image and click handler are
        // set only when at least one ad was read, and only the first ad is ever used.
        cv.setVisibility(View.VISIBLE);
        if (offers.size() > 0) {
            Picasso.get().load(offers.get(0).get("image")).into(offer_m2_img);
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty category_name counts as no target and shows a toast instead of
                    // navigating.
                    if (offers.get(0).get("name").isEmpty()) {
                        Toast.makeText(getApplicationContext(), "No Product Available", Toast.LENGTH_SHORT).show();
                    } else {
                        // the second-to-last path segment of the link selects the target screen
                        String url = offers.get(0).get("link");
                        // Example: for ".../category/men-shirts", d is the index of the last '/',
                        // ss is "category" and the slug is "men-shirts". A trailing '/' gives an
                        // empty slug. A link with no '/' gives an empty ss.
                        int d = url.lastIndexOf('/');
                        String str = url.substring(0, Math.max(d, 0));
                        int h = str.lastIndexOf('/');
                        String ss = url.substring(h + 1, Math.max(d, 0));
                        int k = d + 1;
                        // A category segment opens the product list with the ad name as title. A
                        // product segment opens Banner_Tester with the slug. Any other segment
                        // opens the whole link in a Custom Tab.
                        if ("category".equals(ss)) {
                            Intent intent = new Intent(HomeNew.this, Product_List_View_All.class);
                            intent.putExtra("position", position);
                            intent.putExtra("title", offers.get(0).get("name"));
                            intent.putExtra("slug", url.substring(k, url.length()));
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                        } else if ("product".equals(ss)) {
                            Intent intent = new Intent(HomeNew.this, Banner_Tester.class);
                            intent.putExtra("slug", url.substring(k, url.length()));
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein, R.anim.fadein);
                        } else {
                            // The browser package is pinned only when appInstalledOrNot reports it
                            // installed. Otherwise launchUrl leaves the choice of browser to the
                            // system.
                            if (CommonUtils.appInstalledOrNot("com.android.chrome", HomeNew.this)) {
                                mCustomTabsIntent.intent.setPackage("com.android.chrome");
                            }
                            mCustomTabsIntent.launchUrl(HomeNew.this, Uri.parse(url));
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses and routes ads the same way as Read_Offer_1, but for the image offers held in a
     * FrameLayout with a SquareImageView. It also logs the raw reply and any parse error.
     */
    private void Read_Offer_2(String result, final FrameLayout cv, SquareImageView offer_m2_img) {
        final ArrayList<HashMap<String, String>> offers = new ArrayList<>();
        Log.e("Data", result);
        if (result != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);
                // Getting data JSON Array nodes
                JSONArray data = jsonObj.getJSONArray("all_advertiselist");
                // looping through all ads
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String Id = c.getString("ca_category_id");
                    String Title = c.getString("category_name");
                    String Link = c.getString("category_link");
                    String Image = c.getString("category_image");

                    // temporary hash map for a single ad
                    HashMap<String, String> data_l = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    data_l.put("id", Id);
                    data_l.put("name", Title);
                    data_l.put("link", Link);
                    data_l.put("image", Image);
                    offers.add(data_l);
                }
            } catch (JSONException e) {
                Log.e("Error_banner", e.toString());
                e.printStackTrace();
            }
        }
        cv.setVisibility(View.VISIBLE);
        if (offers.size() > 0) {
            Picasso.get().load(offers.get(0).get("image")).into(offer_m2_img);
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (offers.get(0).get("name").isEmpty()) {
                        Toast.makeText(getApplicationContext(), "No Product Available", Toast.LENGTH_SHORT).show();
                    } else {
                        // the second-to-last path segment of the link selects the target screen
                        String url = offers.get(0).get("link");
                        // Example: for a/product/abc, d is 9, str is a/product, h is 1 and ss is
                        // product, so Banner_Tester gets the slug abc from index 10 on.
                        int d = url.lastIndexOf('/');
                        String str = url.substring(0, Math.max(d, 0));
                        int h = str.lastIndexOf('/');
                        String ss = url.substring(h + 1, Math.max(d, 0));
                        int k = d + 1;
                        if ("category".equals(ss)) {
                            Intent intent = new Intent(HomeNew.this, Product_List_View_All.class);
                            intent.putExtra("position", position);
                            intent.putExtra("title", offers.get(0).get("name"));
                            intent.putExtra("slug", url.substring(k, url.length()));
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                        } else if ("product".equals(ss)) {
                            Intent intent = new Intent(HomeNew.this, Banner_Tester.class);
                            intent.putExtra("slug", url.substring(k, url.length()));
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein, R.anim.fadein);
                        } else {
                            if (CommonUtils.appInstalledOrNot("com.android.chrome", HomeNew.this)) {
                                mCustomTabsIntent.intent.setPackage("com.android.chrome");
                            }
                            mCustomTabsIntent.launchUrl(HomeNew.this, Uri.parse(url));
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches one product section. The type in args[1] (best, combo, best_seller or new) chooses
     * the static string and saved key for the reply and the list onPostExecute fills. Any other
     * type fetches but stores and shows nothing.
     */
    private class getNewArrival extends AsyncTask<String, String, String> {
        String type;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            // type is set on the background thread and read in onPostExecute, which AsyncTask runs
            // after doInBackground has returned.
            type = args[1];
            SyncHttpClient client = new SyncHttpClient();
            client.post(args[0], new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // Each success updates both the static string, which a later onCreate reuses,
                    // and the saved copy used when offline.
                    switch (type) {
                        case "best":
                            best = response;
                            edit.putString("best_deal", response);
                            edit.commit();
                            break;
                        case "combo":
                            combo = response;
                            edit.putString("como_offers", response);
                            edit.commit();
                            break;
                        case "best_seller":
                            bsdata = response;
                            edit.putString("best_seller", response);
                            edit.commit();
                            break;
                        case "new":
                            narrival = response;
                            edit.putString("new_arrival", response);
                            edit.commit();
                            break;
                    }
                }

                // A failure stores nothing. onPostExecute then finds the static string still empty
                // and shows the saved copy from an earlier run.
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable
                        throwable) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // New arrivals go to the horizontal RecyclerView through ReadLoad1. The other three
            // types go to grids through ReadLoad.
            switch (type) {
                case "best":
                    if (!best.equals("")) {
                        ReadLoad(best, "best_deal", best_deal_slider);
                    } else {
                        ReadLoad(saveHome.getString("best_deal", ""), "best_deal", best_deal_slider);
                    }
                    break;
                case "combo":
                    if (!combo.equals("")) {
                        ReadLoad(combo, "combo_offer", combo_offer_slider);
                    } else {
                        ReadLoad(saveHome.getString("como_offers", ""), "combo_offer", combo_offer_slider);
                    }
                    break;
                case "best_seller":
                    if (!bsdata.equals("")) {
                        ReadLoad(bsdata, "best_seller", best_seller_slider);
                    } else {
                        ReadLoad(saveHome.getString("best_seller", ""), "best_seller", best_seller_slider);
                    }
                    break;
                case "new":
                    if (!narrival.equals("")) {
                        ReadLoad1(narrival, "new_arrival", new_arrival_slider);
                    } else {
                        ReadLoad1(saveHome.getString("new_arrival", ""), "new_arrival", new_arrival_slider);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. The receiver listens for the
        // "priretro.in.HomeNew" action.
        unregisterReceiver(cu.mConnReceiver);
    }

    /**
     * Registers the connection receiver that onPause removes, records the screen view, and makes
     * sure the cart database is open before GetAllRecent or checkRecent use Cart_Product_DB.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("HomeNew");
        IntentFilter filter = new IntentFilter("priretro.in.HomeNew");
        registerReceiver(cu.mConnReceiver, filter);
        // The static database handle is opened only while it is null, so later resumes and other
        // screens reuse the same handle.
        if (Cart_Product_DB.bDatabase == null) {
            Cart_Product_DB.bDatabase = this.openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }
        // Back from the tutorial, which stored "tour": the screen starts again and sets up its sections.
        if (tour == null && sharedPreferences.getString("tour", null) != null) {
            finish();
            startActivity(getIntent());
        }
    }


    /**
     * Parses a product reply and shows the rows in a grid. bs is both the JSON array key and the
     * section name. A success value of false shows nothing. A missing key or bad JSON keeps the
     * products parsed so far, and with none the grid keeps its current adapter.
     */
    private void ReadLoad(String result, String bs, NonScrollGridView slider) {
        ArrayList<HashMap<String, String>> Best_Seller1 = new ArrayList<HashMap<String, String>>();
        if (result != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);
                // getString throws when success is absent, so a reply without that field adds no
                // rows.
                String data_error = jsonObj.getString("success");
                if (!data_error.equals("false")) {
                    // Getting data JSON Array nodes
                    JSONArray data = jsonObj.getJSONArray(bs);
                    // looping through all products
                    for (int i = 0; i < data.length(); i++) {
                        // temporary hash map for a single product
                        HashMap<String, String> data_l = new HashMap<String, String>();
                        JSONObject c = data.getJSONObject(i);
                        String Id = c.getString(TAG_PRODUCT_ID);
                        String Name = c.getString(TAG_PRODUCT_NAME);
                        // Each product needs all nine keys. The first missing one ends the loop
                        // through the catch below, and the earlier products are kept.
                        String Stock = c.getString(TAG_PRODUCT_STOCK);
                        String Slug = c.getString(TAG_PRODUCT_SLUG);
                        String Price = c.getString(TAG_PRODUCT_PRICE);
                        String SPrice = c.getString(TAG_PRODUCT_SELLING_PRICE);
                        String Discount = c.getString(TAG_PRODUCT_DISCOUNT);
                        String Image = c.getString(TAG_PRODUCT_IMAGE);
                        String Avg_Rates = c.getString(TAG_PRODUCT_AVG_RATE);
                        // adding each child node to HashMap key => value
                        data_l.put(TAG_PRODUCT_ID, Id);
                        data_l.put(TAG_PRODUCT_STOCK, Stock);
                        data_l.put(TAG_PRODUCT_NAME, Name);
                        data_l.put(TAG_PRODUCT_PRICE, Price);
                        data_l.put(TAG_PRODUCT_SELLING_PRICE, SPrice);
                        data_l.put(TAG_PRODUCT_DISCOUNT, Discount);
                        data_l.put(TAG_PRODUCT_IMAGE, Image);
                        data_l.put(TAG_PRODUCT_AVG_RATE, Avg_Rates);
                        data_l.put(TAG_PRODUCT_SLUG, Slug);
                        Best_Seller1.add(data_l);
                    }
                }
            } catch (JSONException e) {
                Log.e("error in " + bs, e.toString());
                e.printStackTrace();
            }
        }
        if (Best_Seller1.size() > 0) {
            // Only best seller rows also go into the static Best_Seller list, appended after
            // whatever it already held.
            if (bs.equals("best_seller")) {
                Best_Seller.addAll(Best_Seller1);
            }
            // The grid gets a new CustomAdapter on every call, which shows at most four of the
            // rows.
            slider.setAdapter(new CustomAdapter(Best_Seller1));
        }
    }

    /**
     * Grid adapter for product rows, capped at four. It reuses row views through a Holder kept in
     * the view tag and restores each wish box from checkBoxState.
     */
    public class CustomAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> product_data;
        /**
         * Checked state per position. Positions never stored read as false.
         */
        public SparseBooleanArray checkBoxState;

        public CustomAdapter(ArrayList<HashMap<String, String>> product_data) {
            this.product_data = product_data;
            checkBoxState = new SparseBooleanArray(product_data.size());
        }


        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row map. Rows are read straight from
            // product_data.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            // Ten rows show four; three rows show three.
            if (product_data.size() > 4) {
                return 4;
            } else {
                return product_data.size();
            }
        }

        public class Holder {
            TextView title;
            TextView oos;
            TextView aPrice;
            TextView off;
            TextView price;
            DynamicImageView mainImage;
            CheckBox wish;
            RatingBar ratings;
            CircularProgressView loadwish;
            FrameLayout root_view;
            RelativeLayout wishback;

        }


        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final Holder holder;
            // A new row is inflated and its views are cached in a Holder stored as the tag. A
            // recycled row takes its Holder back from the tag and skips the lookups.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.viewall_item_grid_new, null);
                holder = new Holder();
                holder.title = (TextView) convertView.findViewById(R.id.productName);
                holder.oos = (TextView) convertView.findViewById(R.id.oos);
                holder.aPrice = (TextView) convertView.findViewById(R.id.productActualPrice);
                holder.off = (TextView) convertView.findViewById(R.id.offPrice);
                holder.price = (TextView) convertView.findViewById(R.id.productPrice);
                holder.mainImage = (DynamicImageView) convertView.findViewById(R.id.productImage);
                holder.wish = (CheckBox) convertView.findViewById(R.id.addToWishList);
                holder.ratings = (RatingBar) convertView.findViewById(R.id.productRatings);
                holder.loadwish = (CircularProgressView) convertView.findViewById(R.id.loadwish);
                holder.root_view = (FrameLayout) convertView.findViewById(R.id.root_view);
                holder.wishback = (RelativeLayout) convertView.findViewById(R.id.wishback);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // The listener is removed before setChecked, so restoring the saved state of a
                // recycled box fires no listener.
                holder.wish.setOnCheckedChangeListener(null);
                holder.wish.setChecked(checkBoxState.get(i, false));
            }

            // Stock 0 shows the out-of-stock label and disables the wish box. Stock 1 hides the
            // label and enables the box. Any other value leaves whatever the recycled row last
            // showed.
            if ("0".equals(product_data.get(i).get(TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.VISIBLE);
                holder.wish.setEnabled(false);
            } else if ("1".equals(product_data.get(i).get(TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.GONE);
                holder.wish.setEnabled(true);
            }
            // A discount of 0 hides the struck-through price and the percent label with INVISIBLE,
            // which keeps their space so the rows stay aligned.
            if ("0".equals(product_data.get(i).get(TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.INVISIBLE);
                holder.aPrice.setVisibility(View.INVISIBLE);
            } else if (!"0".equals(product_data.get(i).get(TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.VISIBLE);
                holder.aPrice.setVisibility(View.VISIBLE);
            }
            holder.title.setText(CommonUtils.fromHtml(product_data.get(i).get(TAG_PRODUCT_NAME)));
            // The strike-through flag is ORed into the existing flags, so rebinding a recycled row
            // keeps it set without changing the other flags.
            holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.aPrice.setText(product_data.get(i).get(TAG_PRODUCT_PRICE) + " Rs.");
            holder.off.setText(CommonUtils.fromHtml(product_data.get(i).get(TAG_PRODUCT_DISCOUNT)) + "% off");
            holder.price.setText(product_data.get(i).get(TAG_PRODUCT_SELLING_PRICE) + " Rs.");
            // The placeholder shows while Picasso loads the image. Picasso replaces any earlier
            // load still pending for the same recycled view.
            Picasso.get()
                    .load(product_data.get(i).get(TAG_PRODUCT_IMAGE))
                    .placeholder(R.drawable.tsps)
                    .into(holder.mainImage);

            // Wish and rating views are hidden on the home grid, whatever the layout shows by
            // default.
            holder.wishback.setVisibility(View.GONE);
            holder.ratings.setVisibility(View.GONE);
            // Opens product details with the row's fields as extras. i is final, so the listener
            // reads the row bound in this call.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i_a = new Intent(HomeNew.this,
                            ProductDetailsNew.class);
                    i_a.putExtra("f_image", product_data.get(i).get(TAG_PRODUCT_IMAGE));
                    i_a.putExtra("p_slug_id", product_data.get(i).get(TAG_PRODUCT_SLUG));
                    i_a.putExtra("p_name", product_data.get(i).get(TAG_PRODUCT_NAME));
                    i_a.putExtra("p_price", product_data.get(i).get(TAG_PRODUCT_PRICE));
                    i_a.putExtra("p_s_price", product_data.get(i).get(TAG_PRODUCT_SELLING_PRICE));
                    i_a.putExtra("p_discount", product_data.get(i).get(TAG_PRODUCT_DISCOUNT));
                    i_a.putExtra("p_rate", product_data.get(i).get(TAG_PRODUCT_AVG_RATE));
                    i_a.putExtra("p_id", product_data.get(i).get(TAG_PRODUCT_ID));
                    startActivity(i_a);
                    overridePendingTransition(R.anim.up_from_bottom, R.anim.stable);
                }
            });
            holder.wish.setTag(i);

            return convertView;
        }
    }

    //Load Home
    private void ReadLoad1(String result, String bs, RecyclerView slider) {
        // Parses product replies the same way as ReadLoad, but feeds the horizontal RecyclerView
        // through NewArravesAdapter, with no four-row cap and no Best_Seller update.
        ArrayList<HashMap<String, String>> Best_Seller1 = new ArrayList<HashMap<String, String>>();
        if (result != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);
                String data_error = jsonObj.getString("success");
                if (!data_error.equals("false")) {
                    // Getting data JSON Array nodes
                    JSONArray data = jsonObj.getJSONArray(bs);
                    // looping through all products
                    for (int i = 0; i < data.length(); i++) {
                        // temporary hash map for a single product
                        HashMap<String, String> data_l = new HashMap<String, String>();
                        JSONObject c = data.getJSONObject(i);
                        String Id = c.getString(TAG_PRODUCT_ID);
                        String Name = c.getString(TAG_PRODUCT_NAME);
                        String Stock = c.getString(TAG_PRODUCT_STOCK);
                        String Slug = c.getString(TAG_PRODUCT_SLUG);
                        String Price = c.getString(TAG_PRODUCT_PRICE);
                        String SPrice = c.getString(TAG_PRODUCT_SELLING_PRICE);
                        String Discount = c.getString(TAG_PRODUCT_DISCOUNT);
                        String Image = c.getString(TAG_PRODUCT_IMAGE);
                        String Avg_Rates = c.getString(TAG_PRODUCT_AVG_RATE);
                        // adding each child node to HashMap key => value
                        data_l.put(TAG_PRODUCT_ID, Id);
                        data_l.put(TAG_PRODUCT_STOCK, Stock);
                        data_l.put(TAG_PRODUCT_NAME, Name);
                        data_l.put(TAG_PRODUCT_PRICE, Price);
                        data_l.put(TAG_PRODUCT_SELLING_PRICE, SPrice);
                        data_l.put(TAG_PRODUCT_DISCOUNT, Discount);
                        data_l.put(TAG_PRODUCT_IMAGE, Image);
                        data_l.put(TAG_PRODUCT_AVG_RATE, Avg_Rates);
                        data_l.put(TAG_PRODUCT_SLUG, Slug);
                        Best_Seller1.add(data_l);
                    }
                }
            } catch (JSONException e) {
                Log.e("error in " + bs, e.toString());
                e.printStackTrace();
            }
        }
        if (Best_Seller1.size() > 0) {
            slider.setAdapter(new NewArravesAdapter(Best_Seller1));
        }
    }

    /**
     * RecyclerView adapter for new arrivals. Its binding rules match CustomAdapter, but every row
     * is shown and each item gets a fixed width.
     */
    public class NewArravesAdapter extends RecyclerView.Adapter<NewArravesAdapter.ViewHolder> {

        ArrayList<HashMap<String, String>> product_data;

        public NewArravesAdapter(ArrayList<HashMap<String, String>> product_data) {
            this.product_data = product_data;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, oos, aPrice, off, price;
            DynamicImageView mainImage;
            CheckBox wish;
            RatingBar ratings;
            CircularProgressView loadwish;
            FrameLayout root_view;
            RelativeLayout wishback;

            public ViewHolder(final View convertView) {
                super(convertView);
                title = (TextView) convertView.findViewById(R.id.productName);
                oos = (TextView) convertView.findViewById(R.id.oos);
                aPrice = (TextView) convertView.findViewById(R.id.productActualPrice);
                off = (TextView) convertView.findViewById(R.id.offPrice);
                price = (TextView) convertView.findViewById(R.id.productPrice);
                mainImage = (DynamicImageView) convertView.findViewById(R.id.productImage);
                wish = (CheckBox) convertView.findViewById(R.id.addToWishList);
                ratings = (RatingBar) convertView.findViewById(R.id.productRatings);
                loadwish = (CircularProgressView) convertView.findViewById(R.id.loadwish);
                root_view = (FrameLayout) convertView.findViewById(R.id.root_view);
                wishback = (RelativeLayout) convertView.findViewById(R.id.wishback);
                // Each item is 160 dp wide with a quarter-dp side margin. At density 3 that is 160
                // × 3 + 0.5 = 480.5, so 480 px, and 0.75 + 0.5 = 1.25, so 1 px. At density 1 the
                // margin is 0.75, truncated to 0.
                float density = getResources().getDisplayMetrics().density;
                int sideMargin = (int) (density * 0.25 + 0.5);
                FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams((int) (160 * density + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(sideMargin, 0, sideMargin, 0);
                // The new FrameLayout params replace whatever the layout set on root_view, so the
                // width is fixed regardless of the XML.
                root_view.setLayoutParams(llp);
            }
        }

        @Override
        public NewArravesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the layout params of the item's root view from
            // XML. The ViewHolder sets root_view's params itself.
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewall_item_grid_new, null);
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final NewArravesAdapter.ViewHolder holder, final int i) {
            // There is no separate recycle branch: a reused holder goes through the same stock and
            // discount rules, and stock values other than 0 and 1 leave its previous state.
            if ("0".equals(product_data.get(i).get(TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.VISIBLE);
                holder.wish.setEnabled(false);
            } else if ("1".equals(product_data.get(i).get(TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.GONE);
                holder.wish.setEnabled(true);
            }
            if ("0".equals(product_data.get(i).get(TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.INVISIBLE);
                holder.aPrice.setVisibility(View.INVISIBLE);
            } else if (!"0".equals(product_data.get(i).get(TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.VISIBLE);
                holder.aPrice.setVisibility(View.VISIBLE);
            }
            holder.title.setText(CommonUtils.fromHtml(product_data.get(i).get(TAG_PRODUCT_NAME)));
            holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.aPrice.setText(product_data.get(i).get(TAG_PRODUCT_PRICE) + " Rs.");
            holder.off.setText(CommonUtils.fromHtml(product_data.get(i).get(TAG_PRODUCT_DISCOUNT)) + "% off");
            holder.price.setText(product_data.get(i).get(TAG_PRODUCT_SELLING_PRICE) + " Rs.");
            Picasso.get()
                    .load(product_data.get(i).get(TAG_PRODUCT_IMAGE))
                    .placeholder(R.drawable.tsps)
                    .into(holder.mainImage);

            holder.wishback.setVisibility(View.GONE);
            holder.ratings.setVisibility(View.GONE);
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i_a = new Intent(HomeNew.this,
                            ProductDetailsNew.class);
                    i_a.putExtra("f_image", product_data.get(i).get(TAG_PRODUCT_IMAGE));
                    i_a.putExtra("p_slug_id", product_data.get(i).get(TAG_PRODUCT_SLUG));
                    i_a.putExtra("p_name", product_data.get(i).get(TAG_PRODUCT_NAME));
                    i_a.putExtra("p_price", product_data.get(i).get(TAG_PRODUCT_PRICE));
                    i_a.putExtra("p_s_price", product_data.get(i).get(TAG_PRODUCT_SELLING_PRICE));
                    i_a.putExtra("p_discount", product_data.get(i).get(TAG_PRODUCT_DISCOUNT));
                    i_a.putExtra("p_rate", product_data.get(i).get(TAG_PRODUCT_AVG_RATE));
                    i_a.putExtra("p_id", product_data.get(i).get(TAG_PRODUCT_ID));
                    startActivity(i_a);
                    overridePendingTransition(R.anim.up_from_bottom, R.anim.stable);
                }
            });
            holder.wish.setTag(i);
        }

        @Override
        public int getItemCount() {
            return product_data.size();
        }
    }

    /**
     * Banner pages are built on demand. Each page inflates banner_item, loads its image and routes
     * clicks with the same path-segment rule as the ad cards.
     */
    private class MyBannerPager extends PagerAdapter {
        ArrayList<HashMap<String, String>> data;

        public MyBannerPager(ArrayList<HashMap<String, String>> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {

            // A fresh view is inflated for every page, added to the collection and returned as the
            // page key, which isViewFromObject compares by identity.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.banner_item, null);
            ImageView banner = layout.findViewById(R.id.banner);
            Picasso.get()
                    .load(data.get(position).get("banner_image"))
                    .into(banner);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the second-to-last path segment of the link selects the target screen
                    String url = data.get(position).get("banner_link");
                    // Example: for x/y with one slash, d is 1, str is x, h is -1 and ss is x, so
                    // the link opens in a Custom Tab.
                    int d = url.lastIndexOf('/');
                    String str = url.substring(0, Math.max(d, 0));
                    int h = str.lastIndexOf('/');
                    String ss = url.substring(h + 1, Math.max(d, 0));
                    int k = d + 1;
                    if ("category".equals(ss)) {
                        Intent intent = new Intent(HomeNew.this, Product_List_View_All.class);
                        // Here position is the page parameter, which hides the inherited position
                        // field inside this method, so the list screen receives the page index.
                        intent.putExtra("position", position);
                        intent.putExtra("title", data.get(position).get("banner_title"));
                        intent.putExtra("slug", url.substring(k, url.length()));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                    } else if ("product".equals(ss)) {
                        Intent intent = new Intent(HomeNew.this, Banner_Tester.class);
                        intent.putExtra("slug", url.substring(k, url.length()));
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    } else {
                        if (CommonUtils.appInstalledOrNot("com.android.chrome", HomeNew.this)) {
                            mCustomTabsIntent.intent.setPackage("com.android.chrome");
                        }
                        mCustomTabsIntent.launchUrl(HomeNew.this, Uri.parse(url));
                    }
                }
            });
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The cast requires the root view of banner_item to be a LinearLayout.
            collection.removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Fixed category grid built from resource arrays. Tapping a cell opens the product list for
     * the slug at the same index.
     */
    public class CatAdapter extends BaseAdapter {
        String[] title;
        String[] slugs;
        TypedArray icon;

        public CatAdapter(String[] title, TypedArray icon, String[] slugs) {
            this.title = title;
            this.icon = icon;
            this.slugs = slugs;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            // The count follows title, so icon and slugs need at least as many entries, or getView
            // and the click fail at the later indices.
            return title.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View row;
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is never reused here.
            row = inflater.inflate(R.layout.cat_list_item, null);
            ImageView titleIcon = (ImageView) row.findViewById(R.id.icon);
            TextView item = (TextView) row.findViewById(R.id.item);
            // getResourceId returns -1 when the entry at this index is not a resource reference.
            titleIcon.setImageResource(icon.getResourceId(position, -1));
            item.setText(title[position]);

            FrameLayout main = row.findViewById(R.id.main);
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent product_list = new Intent(HomeNew.this, Product_List_View_All.class);
                    // Category cells send no position extra, unlike the more buttons.
                    product_list.putExtra("title", title[position]);
                    product_list.putExtra("slug", slugs[position]);
                    startActivity(product_list);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                }
            });
            return row;
        }
    }

    // Recently Product...

    public class RecentviewItem extends BaseAdapter {

        /**
         * Recent rows from the local table, shown at most four at a time in the order handed in.
         * checkRecent reverses them before building this adapter.
         */
        ArrayList<RecentViewModel> product_data;
        public SparseBooleanArray checkBoxState;

        public RecentviewItem(ArrayList<RecentViewModel> product_data) {
            this.product_data = product_data;
            // Sized to the rows but only ever read. A position never stored restores as unchecked.
            checkBoxState = new SparseBooleanArray(product_data.size());
        }

        @Override
        public int getCount() {
            if (product_data.size() > 4) {
                return 4;
            } else {
                return product_data.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public class Holder {
            TextView title;
            TextView oos;
            TextView aPrice;
            TextView off;
            TextView price;
            ImageView mainImage;
            CheckBox wish;
            RatingBar ratings;
            CircularProgressView loadwish;
            FrameLayout root_view;
            ImageView popupdata;

        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final Holder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.wishlist_item_list_new, null);
                holder = new Holder();
                holder.title = (TextView) convertView.findViewById(R.id.productName);
                holder.oos = (TextView) convertView.findViewById(R.id.oos);
                holder.aPrice = (TextView) convertView.findViewById(R.id.productActualPrice);
                holder.off = (TextView) convertView.findViewById(R.id.offPrice);
                holder.price = (TextView) convertView.findViewById(R.id.productPrice);
                holder.mainImage = (ImageView) convertView.findViewById(R.id.productImage);
                holder.wish = (CheckBox) convertView.findViewById(R.id.addToWishList);
                holder.ratings = (RatingBar) convertView.findViewById(R.id.productRatings);
                holder.loadwish = (CircularProgressView) convertView.findViewById(R.id.loadwish);
                holder.root_view = (FrameLayout) convertView.findViewById(R.id.root_view);
                holder.popupdata = (ImageView) convertView.findViewById(R.id.popupdata);
                convertView.setTag(holder);
            } else {
                // Recycled rows take their Holder from the tag, and the listener is cleared before
                // restoring the checked state so no listener fires.
                holder = (Holder) convertView.getTag();
                holder.wish.setOnCheckedChangeListener(null);
                holder.wish.setChecked(checkBoxState.get(i, false));
            }

            // Only the discount drives visibility here. Stock is not checked, so oos keeps its
            // state from the layout or the recycled row.
            if ("0".equals(product_data.get(i).getProductDiscount())) {
                holder.off.setVisibility(View.INVISIBLE);
                holder.aPrice.setVisibility(View.INVISIBLE);
            } else if (!"0".equals(product_data.get(i).getProductDiscount())) {
                holder.off.setVisibility(View.VISIBLE);
                holder.aPrice.setVisibility(View.VISIBLE);
            }
            holder.title.setText(CommonUtils.fromHtml(product_data.get(i).getProductName()));
            holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.aPrice.setText(product_data.get(i).getProductSellingPrice() + " Rs.");
            holder.off.setText(CommonUtils.fromHtml(product_data.get(i).getProductDiscount()) + "% off");
            holder.price.setText(product_data.get(i).getProductPrice() + " Rs.");
            Picasso.get()
                    .load(product_data.get(i).getProductImage())
                    .placeholder(R.drawable.tsps)
                    .into(holder.mainImage);

            // The popup icon and the rating bar are hidden in the home list.
            holder.popupdata.setVisibility(View.GONE);
            holder.ratings.setVisibility(View.GONE);
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i_a = new Intent(HomeNew.this,
                            ProductDetailsNew.class);
                    i_a.putExtra("f_image", product_data.get(i).getProductImage());
                    i_a.putExtra("p_slug_id", product_data.get(i).getProductSlug());
                    i_a.putExtra("p_name", product_data.get(i).getProductName());
                    i_a.putExtra("p_price", product_data.get(i).getProductSellingPrice());
                    i_a.putExtra("p_s_price", product_data.get(i).getProductPrice());
                    i_a.putExtra("p_discount", product_data.get(i).getProductDiscount());
                    i_a.putExtra("p_rate", product_data.get(i).getProductAvgRates());
                    i_a.putExtra("p_id", product_data.get(i).getProductID());
                    startActivity(i_a);
                    overridePendingTransition(R.anim.up_from_bottom, R.anim.stable);
                }
            });
            holder.wish.setTag(i);

            return convertView;
        }
    }

    /**
     * Asks the server for the status of each recently viewed product, deletes the local rows it
     * flags and shows what remains.
     */
    private class checkRecent extends AsyncTask<String, String, String> {
        /**
         * Set to false only by onFailure. In that case onPostExecute leaves the table and the
         * section untouched.
         */
        String success = "";
        ArrayList<String> recentCheck;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // recentIds is the comma-joined list from GetAllRecent, for example 12,40 for two
            // rows.
            String url = "http://www.shop.example/api.php?apiname=recent_view&productid=" + recentIds;
            SyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // recentCheck is created inside onSuccess. Statuses are kept in reply order,
                    // and a parse error keeps the ones read before it.
                    recentCheck = new ArrayList<>();
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response);
                        // Getting the status of each recently viewed product
                        JSONArray data = jsonObj.getJSONArray("recent_view");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);
                            String data_status = c.getString("status");
                            recentCheck.add(data_status);
                        }
                    } catch (JSONException e) {
                        Log.e("recent Error", e.toString());
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String
                        responseString, Throwable
                                              throwable) {
                    success = "false";
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Status 0 keeps a row and any other value marks it for deletion. Statuses are matched
            // to RecentList by index, so the server's array must follow the order of recentIds.
            if (!success.equals("false")) {
                // Indices with no entry read back as 0, so products without a status in the reply
                // are kept. Example: statuses 0 and 1 for IDs 12,40 delete only the row for 40.
                SparseIntArray SparseStatus = new SparseIntArray(RecentList.size());
                for (int i = 0; i < recentCheck.size(); i++) {
                    if (recentCheck.get(i).equals("0")) {
                        SparseStatus.put(i, 0);
                    } else {
                        SparseStatus.put(i, 1);
                    }
                }

                for (int i = 0; i < RecentList.size(); i++) {
                    if (SparseStatus.get(i) == 1) {
                        RecentViewModel model = new RecentViewModel();
                        model.setID(RecentList.get(i).getID());
                        // Deletes by the row's database ID, not by the product ID.
                        Cart_Product_DB.deleterecentlistData(model);
                    }
                }
                // Reloads RecentList from the table after the deletions, so the adapter shows only
                // the rows that remain.
                GetAllRecent();
                if (RecentList.size() > 0) {
                    // Reverses the order returned by getRecentItems. Which end is the newest
                    // depends on that query.
                    Collections.reverse(RecentList);
                    recentview_slider.setAdapter(new RecentviewItem(RecentList));
                    recentview.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds RecentList from the local database as copies of its rows, and rebuilds the static
     * recentIds from their product IDs.
     */
    private void GetAllRecent() {

        RecentList.clear();
        recentIds = "";
        RecentViewModel[] RVM = Cart_Product_DB.getRecentItems();
        // Each row is copied field by field into a new model, so RecentList never holds the
        // objects returned by getRecentItems.
        for (int i = 0; i < RVM.length; i++) {
            RecentViewModel model = new RecentViewModel();
            model.setID(RVM[i].getID());
            model.setProductName(RVM[i].getProductName());
            model.setProductPrice(RVM[i].getProductPrice());
            model.setProductAvgRates(RVM[i].getProductAvgRates());
            model.setProductDiscount(RVM[i].getProductDiscount());
            model.setProductImage(RVM[i].getProductImage());
            model.setProductSellingPrice(RVM[i].getProductSellingPrice());
            model.setProductSlug(RVM[i].getProductSlug());
            model.setProductID(RVM[i].getProductID());
            RecentList.add(model);
            // The first ID starts the list and each later one is added after a comma: IDs 12 then
            // 40 give 12,40. An empty table leaves recentIds empty.
            if (recentIds.equals("")) {
                recentIds = RVM[i].getProductID();
            } else {
                recentIds = recentIds + "," + RVM[i].getProductID();
            }
        }
    }


    /**
     * Shows a one-step tap-target tour on the wv view. GetBanner calls it only while intro is
     * true, and all three listener callbacks do nothing.
     */
    public void showcase() {
        new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(findViewById(R.id.wv),
                                "Wind Virtuality", "Scan Shop Logo and convert your imaginations into reality")
                                .outerCircleColor(R.color.green1)
                                .targetCircleColor(R.color.white)
                                .textTypeface(Typeface.SANS_SERIF)
                                .titleTextSize(20)
                                .targetRadius(30)
                                .cancelable(false)
                                .titleTextColor(R.color.white)
                                .descriptionTextSize(12)
                                .tintTarget(false)
                                .targetRadius(60)
                                .id(2)
                                .dimColor(R.color.list_divider)
                                .drawShadow(true))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {

                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }
                })
                .start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For the camera request code, the permission is checked again with checkSelfPermission
        // rather than read from grantResults. Once granted, the scanner opens; otherwise a toast
        // explains that the camera is needed. Other codes go to MainActivity.
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_CAMERA:
                if (ContextCompat.checkSelfPermission(HomeNew.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(HomeNew.this, SimpleScannerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    Toast.makeText(getApplicationContext(), "Camera permission is required", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Opens a fixed deals list with position -1. It is public and takes a single View, the shape
     * Android requires for a handler named in a layout's onClick attribute.
     */
    public void kohinoor(View v) {
        Intent product_list = new Intent(HomeNew.this, Product_List_View_All.class);
        product_list.putExtra("position", -1);
        product_list.putExtra("title", "Kohinoor Deals");
        product_list.putExtra("slug", "kohinoor-deals-1");
        startActivity(product_list);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
    }

}
