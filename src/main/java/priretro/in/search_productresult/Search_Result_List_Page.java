/*
 * Shows the products matching the search keyword from the launching intent as a paged grid, with
 * wish-list toggles, sorting and filtering. onCreate builds the search URL into load_product, and
 * after a short delay GetProducts fetches page 1 into Product_List and puts a new CustomAdapter
 * over it. When scrolling stops near the end of the grid, GetProducts2 fetches the next page into
 * Product_List2 and appends it on the main thread. sort_product and onActivityResult rewrite
 * load_product and clear the list before fetching page 1 again, so load_product, current_page and
 * loadingData are state that every loader reads and writes. A wish toggle stores its row in pos
 * and runs Add_WishList or Delete_WishList, which set flagload while the request runs and then
 * update the local wish table.
 */
package priretro.in.search_productresult;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.CommonUtils;
import priretro.in.model.ConnectionDetector;
import priretro.in.productresult.Filter_Product;
import priretro.in.productresult.ProductDetailsNew;
import priretro.in.userlogin.LogInPage;

import in.CircularProgressView;
import in.DynamicImageView;
import in.RevealLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Result_List_Page extends MainActivity implements ObservableScrollViewCallbacks {
    /**
     * Result flag shared by Add_WishList and Delete_WishList. Each task resets it to "" before its
     * request, its response handler fills it, and doInBackground returns it.
     */
    String success = "";
    /**
     * User id read from MyPrefs, null when none is stored. It is put into the wish request URLs as
     * USER_PK_ID and read again in onResume.
     */
    String u_id = "";
    TextView no_prods;
    /**
     * The four filter values arrive from the filter screen's result in onActivityResult. They stay
     * empty until a filter is applied, and sort_product reuses them while isfilter is true.
     */
    String product_min_price = "";
    String product_max_price = "";
    String product_brand = "";
    String product_category = "";
    /**
     * Base request URL without the page parameter. The loaders add "&page=" plus current_page, and
     * sort_product and onActivityResult replace it.
     */
    String load_product = "";
    /**
     * Copy of the local wish table, reloaded by GetAllWish. Rows are marked wished when their slug
     * matches an entry here.
     */
    ArrayList<Wishlist_model> WishList;
    View reavel_view;
    LinearLayout loading1;
    // Clients connection status check class
    ConnectionDetector ct;
    CircularProgressView loading;
    /**
     * Every product row loaded so far, one map per product keyed by the TAG_ names. The adapter
     * holds this same list, so clearing or appending here changes what the grid shows after
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> Product_List;
    /**
     * The page most recently fetched by GetProducts2. It gets a new list on each run and is
     * appended to Product_List only on success.
     */
    ArrayList<HashMap<String, String>> Product_List2;
    /**
     * Grid cell layout. CustomAdapter's constructor also writes its layout argument into this
     * field.
     */
    int layoutResourceId = R.layout.viewall_item_grid_new;
    /**
     * When loadingData is true, the scroll listener will not request another page. It stays true
     * once a page returns fewer than 10 items, which is treated as the last page, until a sort or
     * filter loads a full first page.
     */
    boolean loadingData = false;
    /**
     * True while a wish request is running. getView then shows a spinner in place of the checkbox
     * on the row at pos, and taps on any checkbox revert to the stored state.
     */
    boolean flagload = false;
    /**
     * Page number sent with the next request. GetProducts resets it to 1, and GetProducts2 raises
     * it by one before each request.
     */
    int current_page = 1;
    /**
     * "success" value of the last products response. It is not reset before a request, so a
     * request that parses nothing leaves the previous value in place.
     */
    String success1 = "";
    /**
     * Category id from the last first-page response, passed on to the filter screen.
     */
    String cat_id = "";
    /**
     * Product count from the last first-page response, shown in the toolbar subtitle.
     */
    String count = "";
    Toolbar toolbar;
    /**
     * "0" until a filter result arrives, then "1"; the value is passed to the filter screen.
     */
    String prfilt = "0";
    /**
     * Index checked in the sort dialog, -1 for none. Applying a filter sets it to 0, the index of
     * the "pr" sort that the filter URL uses.
     */
    int selsort = -1;
    /**
     * Set only by GetProducts when a success response has no body. GetProducts.onPostExecute then
     * shows the no-connection layout.
     */
    boolean isloading = false;
    /**
     * Set once a filter is applied while connected. It makes sort_product build a filter URL that
     * keeps the filter values.
     */
    boolean isfilter = false;
    View status_view;
    ImageView lala_icon;
    /**
     * randome is drawn once in onCreate and sent as rnd with every products URL. pos is the row of
     * the latest wish tap, read by the wish tasks and getView.
     */
    int randome, pos;
    RevealLayout mRevealLayout;
    View filter_layout;
    /**
     * scrollY at which the current drag started moving the filtering bar, reset to 0 when the
     * finger lifts.
     */
    private int mBaseTranslationY;
    RelativeLayout filtering;
    String title;
    /**
     * When its broadcast arrives while connected, it finishes the activity and starts it again
     * with the same intent, which reloads everything from page 1. onResume registers it for this
     * page's own action, and the offline branches register it for connectivity changes.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (ct.isConnected_done()) {
                finish();
                startActivity(getIntent());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    };
    private static final String TAG_PRODUCT_ID = "product_id";
    private static final String TAG_PRODUCT_STOCK = "product_stock";
    private static final String TAG_PRODUCT_NAME = "product_name";
    private static final String TAG_PRODUCT_PRICE = "product_price";
    private static final String TAG_PRODUCT_SELLING_PRICE = "product_selling_price";
    private static final String TAG_PRODUCT_DISCOUNT = "product_discount";
    private static final String TAG_PRODUCT_IMAGE = "product_image";
    private static final String TAG_PRODUCT_AVG_RATE = "product_avg_rate";
    private static final String TAG_PRODUCT_SLUG = "product_slug";


    ObservableGridView gv;
    /**
     * Static, and replaced with a new adapter on each successful first-page load, so its checkbox
     * state starts empty each time. The wish tasks, sort_product and onActivityResult use it, and
     * the menu actions that lead there are only offered once Product_List has rows.
     */
    public static CustomAdapter ca;
    /**
     * This retries the next-page load with the current load_product once a broadcast arrives while
     * connected, unless a page is loading or paging has ended.
     */
    private BroadcastReceiver getP2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ct.isConnected_done()) {
                if (!loadingData) new GetProducts2().execute(load_product);
            } else {
                Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search layout is inflated into the frameLayout container from MainActivity instead
        // of replacing the content view.
        getLayoutInflater().inflate(R.layout.viewall_search, frameLayout);
        // The permissive StrictMode policy removes the thread checks for network and disk access
        // on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        SharedPreferences sp_id_file = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        u_id = sp_id_file.getString("id", null);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mRevealLayout = findViewById(R.id.reveal_layout);
        reavel_view = findViewById(R.id.reavel_view);
        filter_layout = findViewById(R.id.filter_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The drawer indicator is turned off so the back arrow set below shows in the toolbar.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        title = getIntent().getStringExtra("title");

        getSupportActionBar().setTitle(title);
        status_view = findViewById(R.id.status_view);
        loading = findViewById(R.id.loading);
        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        no_prods = findViewById(R.id.no_prods);


        // Looks up the platform status bar height resource. When it is not found, height stays 0
        // and status_view gets zero height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height;
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        } else {
            height = 0;
        }
        // Below Lollipop the spacer is hidden. Otherwise it is sized to the status bar height so
        // the content starts below the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            status_view.setVisibility(View.INVISIBLE);
        } else {
            ViewGroup.LayoutParams localLayoutParams = status_view.getLayoutParams();
            localLayoutParams.height = height;
            status_view.setVisibility(View.VISIBLE);
        }
        ct = new ConnectionDetector(getApplicationContext());
        selectedPos = -1;


        WishList = new ArrayList<>();
        Product_List = new ArrayList<>();

        filtering = (RelativeLayout) findViewById(R.id.filtering);

        // Each grid child runs the up-from-bottom animation. The 0.5 delay is a fraction of the
        // animation's duration, so each child starts halfway through the previous one.
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.up_from_bottom);
        LayoutAnimationController controller = new LayoutAnimationController(
                animation, 0.5f);

        gv = (ObservableGridView) findViewById(R.id.gvViewAll);

        gv.setScrollViewCallbacks(this);
        gv.setVisibility(View.VISIBLE);
        gv.setLayoutAnimation(controller);

        // The footer holds loading1, the spinner shown while a next page loads. It is hidden or
        // set to GONE when paging ends.
        View footerView = getLayoutInflater().inflate(R.layout.load_footer, null);
        gv.addFooterView(footerView);

        loading1 = (LinearLayout) footerView.findViewById(R.id.loading);

        gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount can include the footer added above, so the threshold counts it too.
                int count = gv.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int position = gv.getLastVisiblePosition();
                    // Runs only when scrolling stops. For example, with count 20, a last visible
                    // position of 14 triggers a load and 13 does not. loadingData blocks a second
                    // request while one is running or after the last page.
                    if (position >= count - 6 && !loadingData) {


                        if (ct.isConnected_done()) {
                            new GetProducts2().execute(load_product);
                        } else {
                            // Offline, getP2 is registered for connectivity changes, so the next
                            // page loads once the connection returns.
                            registerReceiver(getP2, new IntentFilter(
                                    ConnectivityManager.CONNECTIVITY_ACTION));

                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });


        randome = CommonUtils.getRandomNumber();
        // The keyword is URL-encoded with "+" left as is. rnd carries randome, and the page number
        // is added later by the loader.
        load_product = "https://www.storefront.example/api.php?apiname=search&keyword=" + Uri.encode(getIntent().getStringExtra("search_key"), "+") + "&rnd=" + randome;

        // The first load waits 500 ms. Offline, the screen changes to the no-connection layout,
        // and its retry button restarts the activity with the same intent.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (ct.isConnected_done()) {

                            new GetProducts().execute(load_product);
                        } else {

                            registerReceiver(mConnReceiver, new IntentFilter(
                                    ConnectivityManager.CONNECTIVITY_ACTION));
                            setContentView(R.layout.no_connection_layout);
                            Button retry = (Button) findViewById(R.id.retry);
                            retry.setOnClickListener(new OnClickListener() {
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
        // The wish and cart caches are filled here, so rows drawn later can mark wished products
        // and refuse products that are already in the cart.
        GetAllWish();
        GetCartData();
    }

    /**
     * Copies each Cart_Model from the local database field by field into CartList, which comes
     * from MainActivity. The list is cleared first, so repeated calls do not add duplicates.
     */
    private void GetCartData() {
        CartList.clear();
        Cart_Model[] c_data = Cart_Product_DB.getAllCarts();
        for (int i = 0; i < c_data.length; i++) {
            Cart_Model cart_model = new Cart_Model();
            cart_model.setId(c_data[i].getId());
            cart_model.setP_name(c_data[i].getP_name());
            cart_model.setP_qty(c_data[i].getP_qty());
            cart_model.setP_price(c_data[i].getP_price());
            cart_model.setP_del_time(c_data[i].getP_del_time());
            cart_model.setP_ship(c_data[i].getP_ship());
            cart_model.setP_store(c_data[i].getP_store());
            cart_model.setP_image(c_data[i].getP_image());
            cart_model.setP_slug(c_data[i].getP_slug());
            cart_model.setP_sel_price(c_data[i].getP_sel_price());
            cart_model.setP_discount(c_data[i].getP_discount());
            cart_model.setP_code(c_data[i].getP_code());
            cart_model.setP_ratting(c_data[i].getP_ratting());
            cart_model.setP_qty_price(c_data[i].getP_qty_price());
            cart_model.setP_qty_ship(c_data[i].getP_qty_ship());
            cart_model.setP_ID(c_data[i].getP_ID());
            cart_model.setPcolor(c_data[i].getPcolor());
            cart_model.setPcolorvId(c_data[i].getPcolorvId());
            cart_model.setPsize(c_data[i].getPsize());
            cart_model.setPsizevId(c_data[i].getPsizevId());

            CartList.add(cart_model);
        }
    }

    /**
     * Rebuilds WishList from the local wish table, clearing it first. The adapter and the wish
     * tasks call it after every change.
     */
    private void GetAllWish() {
        WishList.clear();
        Wishlist_model[] ww_data = Cart_Product_DB.getWishItems();
        for (int i = 0; i < ww_data.length; i++) {
            Wishlist_model wishlist_model = new Wishlist_model();
            wishlist_model.setID(ww_data[i].getID());
            wishlist_model.setProductName(ww_data[i].getProductName());
            wishlist_model.setProductPrice(ww_data[i].getProductPrice());
            wishlist_model.setProductAvgRates(ww_data[i].getProductAvgRates());
            wishlist_model.setProductDiscount(ww_data[i].getProductDiscount());
            wishlist_model.setProductImage(ww_data[i].getProductImage());
            wishlist_model.setProductSellingPrice(ww_data[i].getProductSellingPrice());
            wishlist_model.setProductSlug(ww_data[i].getProductSlug());
            wishlist_model.setProductID(ww_data[i].getProductID());

            WishList.add(wishlist_model);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Search Result Screen");
        // The user may have logged in from this screen, so the id is read again.
        u_id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("id", null);
        // Both receivers are registered for an action named after this page. onPause unregisters
        // both, so the two methods stay paired.
        IntentFilter intentFilter = new IntentFilter("priretro.in.Search_Result_List_Page");
        registerReceiver(mConnReceiver, intentFilter);
        registerReceiver(getP2, intentFilter);
        GetAllWish();
        // Clearing the checkbox state makes getView rebuild the checks from the freshly loaded
        // WishList. The size guard keeps this from running before any rows have been loaded.
        if (Product_List.size() > 0) {

            ca.checkBoxState.clear();
            ca.notifyDataSetChanged();

        }
        invalidateOptionsMenu();

        // open or create database if not open
        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase(
                    "CARTDB", Context.MODE_PRIVATE, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the registrations made in onResume, together with any connectivity registrations
        // of the same receivers.
        unregisterReceiver(mConnReceiver);
        unregisterReceiver(getP2);
    }

    /**
     * Builds the sort URL and reloads from page 1. With a filter applied, it uses the filter
     * endpoint with product_sort and the saved filter values; otherwise it uses the sort endpoint
     * with the code in "short". For example, "lth" with no filter gives "...&short=lth&rnd="
     * followed by randome.
     */
    public void sort_product(String sortt) {
        if (isfilter) {
            load_product = "https://www.storefront.example/api.php?apiname=search_filter&product_min_price=" + product_min_price + "&product_max_price=" + product_max_price + "&keyword=" + Uri.encode(getIntent().getStringExtra("search_key"), "+") + "&product_brand=" + product_brand + "&product_category=" + product_category + "&product_sort=" + sortt + "&rnd=" + randome;
        } else {
            load_product = "https://www.storefront.example/api.php?apiname=product_search_short&keyword=" + Uri.encode(getIntent().getStringExtra("search_key"), "+") + "&short=" + sortt + "&rnd=" + randome;
        }

        // The grid empties at once, and GetProducts then fills the same list and resets
        // current_page to 1.
        Product_List.clear();
        ca.notifyDataSetChanged();
        if (ct.isConnected_done()) {
            new GetProducts().execute(load_product);
        } else {

            // Offline, the page changes to the no-connection layout, and connectivity or retry
            // restarts the activity.
            registerReceiver(mConnReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            setContentView(R.layout.no_connection_layout);
            Button retry = (Button) findViewById(R.id.retry);
            retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    startActivity(getIntent());
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow runs the same code as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // The filter opens only when results are shown.
        if (id == R.id.action_filter && Product_List.size() > 0) {
            // The reveal animation starts from the center of filter_layout on screen. For example,
            // a view at x 900 with width 100 gives 950.
            int pos_t[] = {0, 0};
            filter_layout.getLocationOnScreen(pos_t);
            pos_t[0] += filter_layout.getWidth() / 2;
            pos_t[1] += filter_layout.getHeight() / 2;
            mRevealLayout.setVisibility(View.VISIBLE);
            reavel_view.setVisibility(View.VISIBLE);
            mRevealLayout.show(pos_t[0], pos_t[1]);
            // The filter screen opens after 600 ms, when the reveal is under way, with request
            // code 11. The reveal is hidden again at 960 ms, after the new screen has started.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Intent i = new Intent(Search_Result_List_Page.this, Filter_Product.class);
                            i.putExtra("keyword", getIntent().getStringExtra("search_key"));
                            i.putExtra("slug", "");
                            i.putExtra("cat_id", cat_id);
                            i.putExtra("prfilt", prfilt);
                            startActivityForResult(i, 11);
                            overridePendingTransition(0, R.anim.fadeout);
                        }
                    }, 500 + 100);
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            mRevealLayout.hide();
                            mRevealLayout.setVisibility(View.INVISIBLE);
                            reavel_view.setVisibility(View.INVISIBLE);
                        }
                    }, 500 + 460);
        }
        //Sort option
        if (id == R.id.action_sort && Product_List.size() > 0) {
            // Labels and sort codes are paired by index. For example, choosing "Price : Low to
            // High" at index 2 sends "lth".
            final CharSequence[] cs = {"Popularity", "Fresh Arrival", "Price : Low to High", "Price : High to Low"};
            final String[] sorttoc = {"pr", "lt", "lth", "htl"};
            AlertDialog.Builder ab = new AlertDialog.Builder(this, R.style.full_screen_dialog);

            // selsort preselects the previous choice, and at -1 nothing is checked. Choosing an
            // item stores it, reloads through sort_product and closes the dialog.
            ab.setSingleChoiceItems(cs, selsort, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int item) {
                    selsort = item;
                    ((AlertDialog) dialog).getListView().setTag(item);
                    sort_product(sorttoc[item]);
                    dialog.dismiss();
                }
            });
            AlertDialog alert_Till = ab.create();
            // The dialog fills the screen width and sits at the bottom.
            alert_Till.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            alert_Till.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            alert_Till.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed first, and only a second back press leaves the page.
        if (mDrawerLayout.isDrawerOpen(draw)) {
            mDrawerLayout.closeDrawer(draw);
        } else {
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * Deletes, by id, every local wish row whose slug matches p_slug. It then reloads WishList and
     * marks the row at pos checked only if its slug still appears there.
     */
    private void RemoovetoWishList(String p_slug, int pos) {
        for (int i = 0; i < WishList.size(); i++) {
            if (p_slug.equals(WishList.get(i).getProductSlug())) {
                Wishlist_model wishlist_model = new Wishlist_model();
                wishlist_model.setID(WishList.get(i).getID());
                WishList.get(i).setID(WishList.get(i).getID());
                Cart_Product_DB.deletewishlistData(wishlist_model);
            }
        }
        // Clearing all states leaves the removed row unchecked the next time the grid is drawn.
        ca.checkBoxState.clear();
        GetAllWish();
        for (int i = 0; i < WishList.size(); i++) {
            if (Product_List.get(pos).get(TAG_PRODUCT_SLUG).equals(WishList.get(i).getProductSlug())) {
                ca.checkBoxState.put(pos, true);
                break;
            }
        }
    }

    /**
     * For a wish request that the server did not confirm: the local wish list stays, and the rows
     * are drawn again from it.
     */
    private void keepWishList() {
        // After the clear, getView takes each row's check from WishList again. Because the failed
        // request left WishList unchanged, the tapped row returns to its earlier state.
        ca.checkBoxState.clear();
        ca.notifyDataSetChanged();
        Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes a product from the server wish list and, on success, from the local table. pos still
     * names the tapped row here, because taps are ignored while flagload is true.
     */
    public class Delete_WishList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Redrawing with flagload set puts the spinner in place of the checkbox on the row at
            // pos.
            flagload = true;
            ca.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {
            String productid = args[0];

            String url = "https://www.storefront.example/api.php?apiname=whishlist_delete&USER_PK_ID=" + u_id + "&product_id=" + productid;
            success = "";

            // SyncHttpClient runs the handler before post returns, so success is filled in by the
            // time doInBackground returns it.
            AsyncHttpClient client2 = new SyncHttpClient();
            client2.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String resp) {
                    Log.e("Response: ", "> " + resp);
                    if (resp != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(resp);
                            // A missing "success" key throws JSONException, which is caught, and
                            // success stays "".
                            success = jsonObj.getString("success");
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, java.lang.Throwable t) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                }
            });

            // success is an activity field shared with Add_WishList. It is reset before the
            // request, so a failed request or an answer that is not JSON leaves it "".
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // flagload is cleared before any redraw, so the spinner gives way to the checkbox.
            flagload = false;
            // Unless the server removed it, the local wish list stays and the rows are drawn again
            // from it.
            if (!"true".equals(result)) {
                keepWishList();
                return;
            }
            ca.notifyDataSetChanged();
            Toast.makeText(Search_Result_List_Page.this, "Product Removed from wish list..", Toast.LENGTH_SHORT).show();
            // The local copy is removed only after the server confirmed with "true".
            RemoovetoWishList(Product_List.get(pos).get(TAG_PRODUCT_SLUG), pos);
            GetAllWish();
            invalidateOptionsMenu();
        }

    }

    /**
     * Binds each product map to a grid cell. checkBoxState maps a position to its wish check, and
     * getView rebuilds it from WishList.
     */
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;
        ArrayList<HashMap<String, String>> product_data;
        public SparseBooleanArray checkBoxState;
        /**
         * Result of the cart check in the wish-tap handler, reused across taps.
         */
        boolean wishAllowed = false;

        public CustomAdapter(Context context, int layout, ArrayList<HashMap<String, String>> data) {
            super();

            this.context = context;
            this.product_data = data;
            layoutResourceId = layout;

            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The size given is only a starting capacity; the array starts empty.
            checkBoxState = new SparseBooleanArray(Product_List.size());
        }

        public int getCount() {
            return product_data.size();
        }

        /**
         * Returns the position, not the product map; callers read product_data directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Cell views looked up once and kept in the cell's tag for reuse.
         */
        public class Holder {
            TextView title, off, aPrice, price, oos;
            DynamicImageView mainImage;
            CheckBox wish;
            RatingBar ratings;
            CircularProgressView loadwish;
            FrameLayout root_view;

        }

        /**
         * Fills a cell from product_data at position. It applies stock, discount, price and
         * rating, sets the wish check from WishList, and switches between checkbox and spinner
         * from flagload and pos.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {

                // A new cell is inflated only when there is no recycled view to reuse.
                convertView = inflater.inflate(layoutResourceId, null);
                holder = new Holder();

                holder.title = (TextView) convertView
                        .findViewById(R.id.productName);
                holder.oos = (TextView) convertView
                        .findViewById(R.id.oos);
                holder.aPrice = (TextView) convertView
                        .findViewById(R.id.productActualPrice);
                holder.off = (TextView) convertView
                        .findViewById(R.id.offPrice);
                holder.price = (TextView) convertView
                        .findViewById(R.id.productPrice);
                holder.mainImage = (DynamicImageView) convertView.findViewById(R.id.productImage);
                holder.wish = (CheckBox) convertView.findViewById(R.id.addToWishList);
                holder.ratings = (RatingBar) convertView.findViewById(R.id.productRatings);
                holder.loadwish = (CircularProgressView) convertView.findViewById(R.id.loadwish);
                holder.root_view = (FrameLayout) convertView.findViewById(R.id.root_view);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // The old listener is removed before the stored check is restored. Otherwise
                // setChecked would fire the previous row's listener and send a wish request.
                holder.wish.setOnCheckedChangeListener(null);
                holder.wish.setChecked(checkBoxState.get(position, false));

            }
            // Stock "0" shows the out-of-stock label and disables wishing, and "1" does the
            // reverse. Any other value leaves whatever a recycled cell last showed.
            if ("0".equals(product_data.get(position).get(TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.VISIBLE);
                holder.wish.setEnabled(false);
            } else if ("1".equals(product_data.get(position).get(TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.GONE);
                holder.wish.setEnabled(true);
            }

            // A discount of "0" hides the struck-out price and the off label, and any other value
            // shows both.
            if ("0".equals(product_data.get(position).get(TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.INVISIBLE);
                holder.aPrice.setVisibility(View.INVISIBLE);
            } else if (!"0".equals(product_data.get(position).get(TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.VISIBLE);
                holder.aPrice.setVisibility(View.VISIBLE);
            }

            // Html.fromHtml turns HTML entities and tags in the name into plain styled text.
            holder.title.setText(Html.fromHtml(product_data.get(position).get(TAG_PRODUCT_NAME)));
            // The list price is drawn struck through next to the selling price.
            holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.aPrice.setText("\u20B9 " + Html.fromHtml(product_data.get(position).get(TAG_PRODUCT_PRICE)));
            // For example, a discount of "25" shows "25% off".
            holder.off.setText(Html.fromHtml(product_data.get(position).get(TAG_PRODUCT_DISCOUNT)) + "% off");
            holder.price.setText("\u20B9 " + Html.fromHtml(product_data.get(position).get(TAG_PRODUCT_SELLING_PRICE)));

            // Picasso shows the placeholder until the image loads into the cell.
            Picasso.get().load(product_data.get(position).get(TAG_PRODUCT_IMAGE)).placeholder(R.drawable.tsps).into(holder.mainImage);

            // The whole star drawable is tinted orange, and then layer 0, the empty-star
            // background, gets its own color.
            LayerDrawable stars = (LayerDrawable) holder.ratings.getProgressDrawable();
            stars.setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.counter_text_color), PorterDuff.Mode.SRC_ATOP);
            // The rating string must parse as a float, for example "3.5"; Float.valueOf throws
            // NumberFormatException otherwise.
            holder.ratings.setRating(Float.valueOf(product_data.get(position).get(TAG_PRODUCT_AVG_RATE)));

            // WishList is reloaded from the database for each drawn cell. A matching slug only
            // ever sets the position to true here; unchecking comes from the tap handler or from a
            // full clear.
            GetAllWish();
            for (int i = 0; i < WishList.size(); i++) {
                if (product_data.get(position).get(TAG_PRODUCT_SLUG).equals(WishList.get(i).getProductSlug())) {
                    checkBoxState.put(position, true);
                    break;
                }
            }
            // The check is set before the new listener is attached, so binding fires no wish
            // request.
            holder.wish.setChecked(checkBoxState.get(position, false));

            holder.wish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The login label comes from MainActivity. "Login" means no one is signed in,
                    // so the check is reverted and the login screen opens.
                    if (login.getText().toString().equals("Login")) {
                        holder.wish.setChecked(false);
                        Intent m = new Intent(Search_Result_List_Page.this, LogInPage.class);
                        startActivityForResult(m, 0);
                        overridePendingTransition(R.anim.fadein,
                                R.anim.fadeout);
                    } else if (login.getText().toString().equals("Logout")) {


                        // While a request is in flight, any tap is reverted to the stored check.
                        if (!flagload) {
                            // pos records the tapped row for the task that follows and for the
                            // spinner in getView.
                            pos = position;
                            if (isChecked) {

                                // A product whose slug is already in CartList cannot be wished.
                                // The check is reverted and wishAllowed stays false.
                                if (CartList.size() != 0) {
                                    // Each cart item with another slug sets wishAllowed to true,
                                    // and a match sets it false and breaks. So it ends true only
                                    // when no slug matched: with cart slugs A and B and the
                                    // product B, A sets true, then B sets false.
                                    for (int i = 0; i < CartList.size(); i++) {
                                        if (product_data.get(position).get(TAG_PRODUCT_SLUG).equals(CartList.get(i).getP_slug())) {
                                            holder.wish.setChecked(false);
                                            Toast.makeText(getApplicationContext(), "Product is already in cart", Toast.LENGTH_SHORT).show();
                                            wishAllowed = false;
                                            break;
                                        } else {
                                            wishAllowed = true;
                                        }
                                    }
                                } else {
                                    wishAllowed = true;
                                }
                                if (wishAllowed) {
                                    if (ct.isConnected_done()) {
                                        // The state is stored before the request, so redraws keep
                                        // the box checked while it loads.
                                        checkBoxState.put(position, isChecked);
                                        new Add_WishList().execute(product_data.get(position).get(TAG_PRODUCT_ID));
                                    } else {
                                        holder.wish.setChecked(false);
                                        Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {

                                if (ct.isConnected_done()) {
                                    // Unchecking plays a short rubber-band animation on the
                                    // checkbox before the delete request starts.
                                    YoYo.with(Techniques.RubberBand)
                                            .duration(550)
                                            .playOn(holder.wish);
                                    checkBoxState.put(position, isChecked);
                                    new Delete_WishList().execute(product_data.get(position).get(TAG_PRODUCT_ID));
                                } else {

                                    holder.wish.setChecked(true);
                                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();

                                }
                            }
                            // The cache and options menu are refreshed right after the tap. The
                            // task's onPostExecute refreshes them again once the server answers.
                            GetAllWish();
                            invalidateOptionsMenu();
                        } else {
                            holder.wish.setChecked(checkBoxState.get(position, false));
                        }


                    }
                }
            });


            // Rows are matched to pos by slug. While a request runs, the tapped row shows the
            // spinner and every other row shows its checkbox; afterwards every row shows the
            // checkbox.
            if (flagload) {
                if (Product_List.get(pos).get(TAG_PRODUCT_SLUG).equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
                    holder.wish.setVisibility(View.GONE);
                    holder.loadwish.setVisibility(View.VISIBLE);

                } else if (!Product_List.get(pos).get(TAG_PRODUCT_SLUG).equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
                    holder.wish.setVisibility(View.VISIBLE);
                    holder.loadwish.setVisibility(View.GONE);
                }

            } else {

                if (Product_List.get(pos).get(TAG_PRODUCT_SLUG).equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
                    holder.wish.setVisibility(View.VISIBLE);
                    holder.loadwish.setVisibility(View.GONE);

                } else if (!Product_List.get(pos).get(TAG_PRODUCT_SLUG).equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
                    holder.wish.setVisibility(View.VISIBLE);
                    holder.loadwish.setVisibility(View.GONE);
                }

            }
            // Tapping a cell opens the details screen with this row's fields as extras.
            holder.root_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent im = new Intent(Search_Result_List_Page.this, ProductDetailsNew.class);
                    im.putExtra("f_image", product_data.get(position).get(TAG_PRODUCT_IMAGE));
                    im.putExtra("p_slug_id", product_data.get(position).get(TAG_PRODUCT_SLUG));
                    im.putExtra("p_name", product_data.get(position).get(TAG_PRODUCT_NAME));
                    im.putExtra("p_price", product_data.get(position).get(TAG_PRODUCT_PRICE));
                    im.putExtra("p_s_price", product_data.get(position).get(TAG_PRODUCT_SELLING_PRICE));
                    im.putExtra("p_discount", product_data.get(position).get(TAG_PRODUCT_DISCOUNT));
                    im.putExtra("p_rate", product_data.get(position).get(TAG_PRODUCT_AVG_RATE));
                    im.putExtra("p_id", product_data.get(position).get(TAG_PRODUCT_ID));
                    startActivity(im);
                    overridePendingTransition(R.anim.up_from_bottom,
                            R.anim.stable);
                }
            });

            holder.wish.setTag(position);

            return convertView;
        }
    }

    /**
     * Adds a product to the server wish list and, on success, to the local table. It follows the
     * same flagload and pos steps as Delete_WishList.
     */
    public class Add_WishList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            flagload = true;
            ca.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {
            String productid = args[0];
            String url = "https://www.storefront.example/api.php?apiname=whishlist&USER_PK_ID=" + u_id + "&product_id=" + productid;
            success = "";

            AsyncHttpClient client2 = new SyncHttpClient();
            // The synchronous client runs the handler before doInBackground returns, so success is
            // already set.
            client2.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String resp) {
                    Log.e("Response: ", "> " + resp);
                    if (resp != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(resp);
                            success = jsonObj.getString("success");
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, java.lang.Throwable t) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                }
            });


            // Returns "" unless the server answered with a "success" field.
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            flagload = false;
            // Unless the server added it, the local wish list stays and the rows are drawn again
            // from it.
            if (!"true".equals(result)) {
                keepWishList();
                return;
            }
            ca.notifyDataSetChanged();
            Toast.makeText(Search_Result_List_Page.this, "Product Added to wish list..", Toast.LENGTH_SHORT).show();

            // The local wish row is built from the product at pos, the row tapped when the request
            // started.
            CommonUtils.AddtoWishList(Product_List.get(pos).get(TAG_PRODUCT_NAME), Product_List.get(pos).get(TAG_PRODUCT_SELLING_PRICE), Product_List.get(pos).get(TAG_PRODUCT_PRICE), Product_List.get(pos).get(TAG_PRODUCT_DISCOUNT), Product_List.get(pos).get(TAG_PRODUCT_AVG_RATE), Product_List.get(pos).get(TAG_PRODUCT_IMAGE), Product_List.get(pos).get(TAG_PRODUCT_SLUG), Product_List.get(pos).get(TAG_PRODUCT_ID));
            GetAllWish();
            invalidateOptionsMenu();
        }

    }

    /**
     * Loads page 1 of load_product into Product_List and then puts a new adapter over the list.
     * Its onPostExecute also decides whether scroll paging may continue.
     */
    private class GetProducts extends AsyncTask<String, String, String> {
        JSONObject jsonObj;
        JSONArray category = null;
        boolean failed = false;

        protected void onPreExecute() {
            super.onPreExecute();

            // Resetting here makes both a fresh search and a new sort or filter start at page 1.
            current_page = 1;
            lala_icon.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);

        }

        protected String doInBackground(String... args) {


            String url = args[0] + "&page=" + current_page;
            Log.e("url: >>", url);
            AsyncHttpClient client = new SyncHttpClient();
            // Timeout of 50 seconds for the first page.
            client.setTimeout(50000);
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String resp) {
                    Log.e("Response: ", "> " + resp);
                    if (resp != null) {
                        try {
                            jsonObj = new JSONObject(resp);


                            success1 = jsonObj.getString("success");
                            // "false" means no products. count and category_id are still read
                            // after this branch.
                            if (success1.equals("false")) {

                            } else {

                                // Each item's fields are copied under the same names as the JSON
                                // keys. A missing key throws JSONException, which stops the loop:
                                // items already read stay in the list, and count and cat_id are
                                // not updated.
                                category = jsonObj.getJSONArray("product_list");
                                for (int i = 0; i < category.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();

                                    JSONObject explrObject = category.getJSONObject(i);
                                    map.put(TAG_PRODUCT_ID, explrObject.getString(TAG_PRODUCT_ID));
                                    map.put(TAG_PRODUCT_STOCK, explrObject.getString(TAG_PRODUCT_STOCK));
                                    map.put(TAG_PRODUCT_NAME, explrObject.getString(TAG_PRODUCT_NAME));
                                    map.put(TAG_PRODUCT_PRICE, explrObject.getString(TAG_PRODUCT_PRICE));
                                    map.put(TAG_PRODUCT_SELLING_PRICE, explrObject.getString(TAG_PRODUCT_SELLING_PRICE));
                                    map.put(TAG_PRODUCT_DISCOUNT, explrObject.getString(TAG_PRODUCT_DISCOUNT));
                                    map.put(TAG_PRODUCT_IMAGE, explrObject.getString(TAG_PRODUCT_IMAGE));
                                    map.put(TAG_PRODUCT_AVG_RATE, explrObject.getString(TAG_PRODUCT_AVG_RATE));
                                    map.put(TAG_PRODUCT_SLUG, explrObject.getString(TAG_PRODUCT_SLUG));

                                    // Rows are appended straight to Product_List in the background
                                    // thread, and the adapter is created over that list in
                                    // onPostExecute.
                                    Product_List.add(map);
                                }
                            }
                            count = jsonObj.getString("count");
                            cat_id = jsonObj.getString("category_id");

                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                        }
                    } else {
                        // A success callback with no body marks the page as unloaded, and
                        // onPostExecute shows the no-connection layout.
                        isloading = true;
                        Log.e("ServiceHandler", "Couldn't get any data from the url");

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, java.lang.Throwable t) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    failed = true;
                }
            });

            // success1 is not reset before the request, so if nothing was parsed this returns the
            // earlier value.
            return success1;


        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            // The page changes to the no-connection layout, and connectivity or retry restarts the
            // activity.
            if (isloading) {
                registerReceiver(mConnReceiver, new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));
                setContentView(R.layout.no_connection_layout);
                Button retry = (Button) findViewById(R.id.retry);
                retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(getIntent());
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                });
            } else {
                if (failed) {
                    // An error status, a timeout or no connection shows no result.
                    Toast.makeText(Search_Result_List_Page.this, "Please try again.", Toast.LENGTH_SHORT).show();
                } else if (success.equals("false")) {
                    no_prods.setVisibility(View.VISIBLE);
                } else {
                    // Each successful first page gets a new adapter, so its checkbox state starts
                    // empty.
                    ca = new CustomAdapter(Search_Result_List_Page.this, layoutResourceId, Product_List);
                    gv.setAdapter(ca);
                    // For example, a count of "42" gives the subtitle "42  Products".
                    toolbar.setSubtitle(count + "  Products");
                }
                lala_icon.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                loading1.setVisibility(View.INVISIBLE);
            }
            // This check runs even after the no-connection branch. A first page of fewer than 10
            // items, for example 7, hides the footer and disables scroll loading. A full first page
            // of a new sort or filter pages afresh.
            if (Product_List.size() < 10) {

                loadingData = true;
                loading1.setVisibility(View.GONE);
            } else {
                loadingData = false;
            }

        }

    }

    // Loads the next page of results and appends it to the list
    private class GetProducts2 extends AsyncTask<String, String, String> {

        JSONArray category = null;
        boolean failed = false;

        @Override
        protected void onPreExecute() {

            // loadingData is set before the request, so the scroll listener cannot start a second
            // one.
            loadingData = true;
            loading1.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        /**
         * The page counter advances before the request. If that page fails to load, onPostExecute
         * puts it back, so the next scroll asks for the same page again.
         */
        protected String doInBackground(String... args) {
            current_page += 1;
            String url = args[0] + "&page=" + current_page;
            // A new list per run, so a failed or empty page appends nothing.
            Product_List2 = new ArrayList<>();
            Log.e("Data", url);
            AsyncHttpClient client = new SyncHttpClient();
            // Timeout of 120 seconds for a next page.
            client.setTimeout(120000);
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String resp) {
                    Log.e("Response: ", "> " + resp);
                    if (resp != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(resp);


                            success1 = jsonObj.getString("success");
                            // "false" leaves Product_List2 empty, which onPostExecute treats as
                            // the end of the results.
                            if (success1.equals("false")) {

                            } else {

                                category = jsonObj.getJSONArray("product_list");
                                for (int i = 0; i < category.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();

                                    JSONObject explrObject = category.getJSONObject(i);
                                    map.put(TAG_PRODUCT_ID, explrObject.getString(TAG_PRODUCT_ID));
                                    map.put(TAG_PRODUCT_STOCK, explrObject.getString(TAG_PRODUCT_STOCK));
                                    map.put(TAG_PRODUCT_NAME, explrObject.getString(TAG_PRODUCT_NAME));
                                    map.put(TAG_PRODUCT_PRICE, explrObject.getString(TAG_PRODUCT_PRICE));
                                    map.put(TAG_PRODUCT_SELLING_PRICE, explrObject.getString(TAG_PRODUCT_SELLING_PRICE));
                                    map.put(TAG_PRODUCT_DISCOUNT, explrObject.getString(TAG_PRODUCT_DISCOUNT));
                                    map.put(TAG_PRODUCT_IMAGE, explrObject.getString(TAG_PRODUCT_IMAGE));
                                    map.put(TAG_PRODUCT_AVG_RATE, explrObject.getString(TAG_PRODUCT_AVG_RATE));
                                    map.put(TAG_PRODUCT_SLUG, explrObject.getString(TAG_PRODUCT_SLUG));

                                    Product_List2.add(map);
                                }
                            }


                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                        }
                    } else {
                        // A success callback with no body counts as a failure, so the page number
                        // is rolled back.
                        failed = true;
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, java.lang.Throwable t) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    failed = true;
                }
            });
            // The outcome is passed through the failed field and Product_List2, not through the
            // return value.
            return null;
        }


        /**
         * Appending happens here on the main thread, so the adapter's list is never changed from
         * the background thread. An empty page, or one with fewer than 10 items, for example 4,
         * stops further paging. A full page of 10 keeps it on, and so does a failed request.
         */
        @Override
        protected void onPostExecute(String str) {
            if (failed) {
                // For example, with current_page at 3, doInBackground asks for page 4, and a
                // failure sets it back to 3 with paging still enabled.
                current_page -= 1;
                loadingData = false;
                loading1.setVisibility(View.INVISIBLE);
                return;
            }

            if (Product_List2.size() > 0) {
                loading1.setVisibility(View.INVISIBLE);
                // The new rows are added to the list the adapter shows, and notifyDataSetChanged
                // draws them under the existing ones.
                Product_List.addAll(Product_List2);
                ca.notifyDataSetChanged();
                loadingData = false;
            } else {
                loadingData = true;
                loading1.setVisibility(View.GONE);
            }
            // For example, a page of 4 items is appended and then ends paging; a full page of 10
            // leaves it on.
            if (Product_List2.size() < 10) {

                loadingData = true;
                loading1.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {
            int toolbarHeight = filtering.getHeight();
            if (firstScroll) {
                float currentHeaderTranslationY = ViewHelper.getTranslationY(filtering);
                if (-toolbarHeight < currentHeaderTranslationY) {
                    mBaseTranslationY = scrollY;
                }
            }
            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
            // A running show or hide animation is cancelled so it does not fight the manual
            // translation.
            ViewPropertyAnimator.animate(filtering).cancel();
            ViewHelper.setTranslationY(filtering, headerTranslationY);
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Resetting the base makes the next drag measure from its own start.
        mBaseTranslationY = 0;
        if (scrollState == ScrollState.DOWN) {
            showToolbar();
        } else if (scrollState == ScrollState.UP) {
            float toolbarHeight = filtering.getHeight();
            float currentY = gv.getCurrentScrollY();
            if (toolbarHeight / 2 < currentY) {
                hideToolbar();
            } else if (toolbarHeight / 2 > currentY) {
                showToolbar();
            }
        } else {
            // Even if onScrollChanged occurs without scrollY changing, toolbar should be adjusted
            if (!toolbarIsShown() && !toolbarIsHidden()) {
                // Toolbar is moving but doesn't know which to move:
                // you can change this to hideToolbar()
                showToolbar();
            }
        }

    }

    private boolean toolbarIsShown() {
        // Shown means no translation at all; a bar that is only partly moved is neither shown nor
        // hidden.
        return ViewHelper.getTranslationY(filtering) == 0;
    }

    private boolean toolbarIsHidden() {
        // Hidden means the bar is moved up by exactly its own height.
        return ViewHelper.getTranslationY(filtering) == -filtering.getHeight();
    }

    /**
     * Cancels any running animation and slides the bar back to translation 0 over 200 ms.
     */
    private void showToolbar() {
        float headerTranslationY = ViewHelper.getTranslationY(filtering);
        int toolbarheight = toolbar.getHeight();
        if (headerTranslationY != toolbarheight) {
            ViewPropertyAnimator.animate(filtering).cancel();
            ViewPropertyAnimator.animate(filtering).translationY(0).setDuration(200).start();
        }

    }

    /**
     * Slides the bar up by its own height over 200 ms, unless it is already there.
     */
    private void hideToolbar() {
        float headerTranslationY = ViewHelper.getTranslationY(filtering);
        int toolbarHeight = filtering.getHeight();
        if (headerTranslationY != -toolbarHeight) {
            ViewPropertyAnimator.animate(filtering).cancel();
            ViewPropertyAnimator.animate(filtering).translationY(-toolbarHeight).setDuration(200).start();
        }
    }


    /**
     * Handles the filter screen's result. The check is on resultCode 11, not on the request code.
     * It clears the list, stores the filter values and reloads page 1 from the filter endpoint.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 11) {
            Product_List.clear();
            // The grid empties while the filtered first page loads.
            ca.notifyDataSetChanged();
            product_min_price = data.getExtras().getString("product_min_price");
            product_max_price = data.getExtras().getString("product_max_price");
            product_brand = data.getExtras().getString("product_brand");
            product_category = data.getExtras().getString("product_category");

            prfilt = "1";
            // The filter URL starts with sort "pr", the code at index 0 of the sort dialog,
            // matching selsort set to 0 below.
            load_product = "https://www.storefront.example/api.php?apiname=search_filter&product_min_price=" + product_min_price + "&product_max_price=" + product_max_price + "&keyword=" + Uri.encode(getIntent().getStringExtra("search_key"), "+") + "&product_brand=" + product_brand + "&product_category=" + product_category + "&product_sort=pr&rnd=" + randome;
            // A returned title of "catname" keeps the search title; any other title replaces it.
            if ("catname".equals(data.getExtras().getString("title"))) {
                getSupportActionBar().setTitle(title);
            } else {
                getSupportActionBar().setTitle(data.getExtras().getString("title"));
            }
            // The subtitle stays empty until GetProducts sets the new count.
            toolbar.setSubtitle("");

            if (ct.isConnected_done()) {
                // isfilter and selsort change only when the filtered load actually starts, so
                // later sorts keep the filter values.
                isfilter = true;
                selsort = 0;
                new GetProducts().execute(load_product);
            } else {

                // Offline, the page changes to the no-connection layout, and connectivity or retry
                // restarts the activity.
                registerReceiver(mConnReceiver, new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));
                setContentView(R.layout.no_connection_layout);
                Button retry = (Button) findViewById(R.id.retry);
                retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(getIntent());
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                });
            }
        }
    }
}
