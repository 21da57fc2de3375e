/*
 * Shows one product's detail screen and lets the user add it to the cart, buy it, wish-list it,
 * check delivery to a pincode, pick a size or colour variant and open related products. The screen
 * is drawn at once from the summary passed in the launching intent (id, slug, image, name, prices,
 * discount, rating). Several AsyncTasks then fetch gallery images, colour and size variants,
 * related products, a bank list and the full product details from the store API. They write into
 * shared fields of the activity, and their onPostExecute methods turn those fields into views on
 * the main thread. The cart, wish list and recently viewed lists are local database copies
 * reloaded by updateDatabases, and wish-list and cart actions update both the server and that
 * database.
 */
package priretro.in.productresult;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bluractivity.BlurBehind;
import com.bluractivity.OnBlurCompleteListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.MainActivity;
import priretro.in.R;
import priretro.in.YoutubePlayerActivity;
import priretro.in.actionnotification.Utils;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.RecentViewModel;
import priretro.in.db.Wishlist_model;
import priretro.in.emi.EMIOption;
import priretro.in.model.CommonUtils;
import priretro.in.model.ConnectionDetector;
import priretro.in.model.WebView_All;
import priretro.in.userlogin.LogInPage;

import in.CircularProgressView;
import in.DynamicImageView;
import in.MyNestedScrollView;
import in.NonScrollGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MainActivity and uses its inherited frameLayout, mDrawerToggle, mDrawerLayout, draw and
 * login views. The activity is its own page-change listener for the image gallery and its own
 * click listener for most buttons. The text of the login view ("Login" or "Logout") is the only
 * login check used before cart, wish-list and rating actions.
 */
public class ProductDetailsNew extends MainActivity implements
		OnPageChangeListener, OnClickListener {

    Toolbar toolbar;
    View status_view, tb_view;
    MyNestedScrollView pdsv;
	ViewPager viewPager;
	RecyclerView rvColor, rvSize;
	LinearLayout myKek;
	LinearLayout image_indicator;
	/**
	 * Image URLs shown in the gallery. The same list instance is handed to MyPagerAdapter, so
	 * later adds and clears change the pager's pages directly. The field must keep pointing at
	 * that instance once the adapter is built.
	 */
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Related products parsed by getSimilers, one map per product, keyed by the TAG_ constants.
	 */
	ArrayList<HashMap<String, String>> Product_Similar;
    /**
     * Colour variants parsed by GetColorSize. The Colors adapter reads this field, and
     * onActivityResult clears it before refetching.
     */
    ArrayList<HashMap<String, String>> Product_Colors;
    /**
     * Size variants parsed by GetColorSize. prforCartClick treats a non-empty list as "a size must
     * be chosen", and sspos indexes into it.
     */
    ArrayList<HashMap<String, String>> Product_Sizes;
	MyPagerAdapter myPagerAdapter;
    SharedPreferences sharepPreferences;
	ConnectionDetector ct;
	ArrayList<Cart_Model> CartList;
	ArrayList<Wishlist_model> WishList;
	ArrayList<RecentViewModel> RecentList;
	EditText etCheckPin;
	TextView tvcheckStatus, osp, mPrice;
    /**
     * Index into Product_Sizes of the size the user tapped; -1 means no size is picked yet.
     */
    private int sspos = -1;
    Button btCheckPin, btAddtoCartList, btBuyNow, btAddtoCartList1, btBuyNow1;
	ColorDrawable cd, cs;
	float scale;
	/**
	 * Set by prforCartClick when the product still has to be added after scanning the cart. It is
	 * reset to false in onResume so a stale value cannot trigger an add.
	 */
	boolean f = false;
	/**
	 * True while the scroll view is away from the top. A tap or touch on the gallery then scrolls
	 * back up instead of opening the image or video.
	 */
	boolean isscroll = false;
    /**
     * JSON keys shared by the related-product, colour-variant and details parsers and by the maps
     * built from them.
     */
    private static final String TAG_PRODUCT_ID = "product_id";
    private static final String TAG_PRODUCT_NAME = "product_name";
    private static final String TAG_PRODUCT_PRICE = "product_price";
    private static final String TAG_PRODUCT_SELLING_PRICE = "product_selling_price";
    private static final String TAG_PRODUCT_DISCOUNT = "product_discount";
    private static final String TAG_PRODUCT_STOCK = "product_stock";
    private static final String TAG_PRODUCT_URL = "product_url";
    private static final String TAG_PRODUCT_IMAGE = "product_image";
    private static final String TAG_PRODUCT_AVG_RATE = "product_avg_rate";
    private static final String TAG_PRODUCT_SLUG = "product_slug";
    private static final String TAG_PRODUCT_DESCRIPTION = "product_description";
    private static final String TAG_PRODUCT_DELI_DAYS = "product_deli_days";
    private static final String TAG_PRODUCT_COD = "product_COD";
    private static final String TAG_STORE_NAME = "store_name";
    private static final String TAG_STORE_AVG_RATES = "store_avg_rates";
    TextView emi_tv;
    /**
     * rel_load_data wraps the detail sections below the header and stays hidden until
     * GetProductDetails succeeds. emi is the EMI row and DiliveryAvb the pincode-check row.
     */
    LinearLayout rel_load_data, DiliveryAvb, emi;
	TextView option, off, by_brand, bystore, ProductDisc,
			productCode, title, price, sdtext, cash_d_avb,
			view_store, sizechart, RatingsHead, totalRatings, readReviews,
			tvOneStarTotal, tvTwoStarTotal, tvThreeStarTotal, tvFourStarTotal,
			tvFiveStarTotal, quickINQ;
	RatingBar storeRatingsDetails, ratings, productRatings;
	RoundCornerProgressBar progress5, progress4, progress3, progress2,
			progress1;
	LinearLayout brand, productColor, productSize, color_size;
	CardView viewFeatures, viewBrands, rateProduct;
	/**
	 * c_op is the floating bar holding the second pair of cart and buy-now buttons. loading_prod
	 * covers the page while details load.
	 */
	RelativeLayout readReaview, lay, loading_prod, c_op;
	CircularProgressView toolbar_progress_bar;
	/**
	 * Current product state shared by the background tasks, the click handlers and the cart and
	 * wish-list writers. The values passed in the intent are overwritten by GetProductDetails and,
	 * for prices and COD, by a size tap.
	 */
	String p_id = "", p_slug_id = "", p_code = "", f_image = "", p_name = "", p_video = "",
			p_price = "", p_s_price = "", p_discount = "", p_cod = "", p_rate = "", product_url = "",
            emi_available = "", emi_start_with = "", brand_id = "", brand_name = "", store_id = "",
            store_name = "", st_rate = "", ship_charge = "", p_del_day = "", selsize = "", selsvID = "";

    ImageView wish;
    CircularProgressView loadwish;
    /**
     * Whether the current product is in the local wish list. It decides whether a heart tap adds
     * or deletes, and is set from the database in onResume.
     */
    boolean flag = false;
    /**
     * Remembers the cart mode (0 add, 1 buy now) while a wish-list delete runs, so Delete_WishList
     * can call AddToCart again with it.
     */
    int bc;
    /**
     * 1 when the wish-list delete was started by AddToCart and must resume the add afterwards; 0
     * when the user removed the item by tapping the heart.
     */
    int noadd;

	//For Descriptions
	String p_s_des = "", product_features_status = "", p_features = "", f_rats = "";
	String oneStars = "", twoStars = "", threeStars = "", fourStars = "", fiveStars = "", product_stock = "";
	String p_review = "", p_colo_size = "", selcolo = "", selcvID = "";
	NonScrollGridView related_data;
	/**
	 * Becomes true when AddToCart finds the product in the wish list. While it is true AddToCart
	 * inserts nothing; Delete_WishList resets it before retrying the add.
	 */
	boolean wr = false;
	LinearLayout related_View;
	String ischart = "", chart_image = "";
	/**
	 * Set when the details response is null or fails to parse, and also by GetImages on a null
	 * body. GetProductDetails then shows the no-connection layout instead of the details.
	 */
	boolean isloading = false;
	/**
	 * Status bar height in pixels, or 0 when the platform dimension is not found. It sizes the
	 * spacer view and is the range of the status-bar fade.
	 */
	int status = 0;
	/**
	 * One indicator ImageView per gallery page, built by setUiPageViewController and recoloured in
	 * onPageSelected.
	 */
	private ImageView[] dots;
	private int dotsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //content
        getLayoutInflater().inflate(R.layout.product_details_page_new, frameLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        status_view = findViewById(R.id.status_view);
        tb_view = findViewById(R.id.tb_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Hides the drawer hamburger so the home button acts as up/back, which
        // onOptionsItemSelected maps to onBackPressed.
        mDrawerToggle.setDrawerIndicatorEnabled(false);

        getSupportActionBar().setTitle(" ");

        getSupportActionBar().isHideOnContentScrollEnabled();
        scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. For example, 10 dp at density 2.625 gives
        // (int)(26.25 + 0.5) = 26 px.
        final int ctmargin = (int) (10 * scale + 0.5f);
        final int ctmarginleft = (int) (5 * scale + 0.5f);
        // getIdentifier returns 0 when the platform has no such dimension, so status then stays 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            status = getResources().getDimensionPixelSize(resId);
        }
        // From Lollipop the spacer takes the status bar's height so the toolbar sits below a
        // translucent status bar; on older versions the spacer is left as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            status_view.getLayoutParams().height = status;
            status_view.setVisibility(View.VISIBLE);
        }

        MainActivity.selectedPos = -1;
        sharepPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Reads the signed-in user's id from the prefs key "id" (null if absent). The wish-list
        // and cart API calls send it.
        MainActivity.u_id = sharepPreferences.getString("id", null);
        ct = new ConnectionDetector(getApplicationContext());
        list = new ArrayList<>();
        CartList = new ArrayList<>();
        WishList = new ArrayList<>();
        RecentList = new ArrayList<>();
        Product_Similar = new ArrayList<>();
        Product_Colors = new ArrayList<>();
        Product_Sizes = new ArrayList<>();
        myPagerAdapter = new MyPagerAdapter(list);
        // Summary extras from whoever opened this screen. p_slug_id is used as the receiver of
        // equals in several places, so callers are expected to supply it.
        p_id = getIntent().getStringExtra("p_id");
        p_slug_id = getIntent().getStringExtra("p_slug_id");
        f_image = getIntent().getStringExtra("f_image");
        p_name = getIntent().getStringExtra("p_name");
        p_price = getIntent().getStringExtra("p_price");
        p_s_price = getIntent().getStringExtra("p_s_price");
        p_discount = getIntent().getStringExtra("p_discount");
        p_rate = getIntent().getStringExtra("p_rate");
        pdsv = (MyNestedScrollView) findViewById(R.id.pdsv);
        pdsv.isSmoothScrollingEnabled();
        c_op = (RelativeLayout) findViewById(R.id.c_op);
        osp = (TextView) findViewById(R.id.osp);

        loading_prod = (RelativeLayout) findViewById(R.id.loading_prod);
        toolbar_progress_bar = (CircularProgressView) findViewById(R.id.toolbar_progress_bar);
        myKek = (LinearLayout) findViewById(R.id.myKek);
        // The first gallery page is the listing image from the intent, so something shows before
        // GetImages and GetProductDetails add more.
        list.add(0, f_image);
        myPagerAdapter.notifyDataSetChanged();
        lay = (RelativeLayout) findViewById(R.id.l);
        viewPager = (ViewPager) findViewById(R.id.productGallery);
        viewPager.setPageMargin(15);
        viewPager.setAdapter(myPagerAdapter);
        myPagerAdapter.notifyDataSetChanged();
        image_indicator = (LinearLayout) findViewById(R.id.image_indicator);
        viewPager.addOnPageChangeListener(this);
        // Returning false lets the pager still handle the swipe. When the page is scrolled down, a
        // touch also brings it back to the top.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isscroll) {
                    pdsv.fullScroll(NestedScrollView.FOCUS_UP);
                }
                return false;
            }
        });

        title = (TextView) findViewById(R.id.productTitle);
        title.setText(CommonUtils.fromHtml(p_name));
        productCode = (TextView) findViewById(R.id.productCode);
        price = (TextView) findViewById(R.id.productPrice);
        price.setText(p_s_price + " Rs.");
        mPrice = (TextView) findViewById(R.id.productActualPrice);
        off = (TextView) findViewById(R.id.offPrice);
        // A discount of exactly "0" hides the struck-through list price and the percent label; any
        // other string shows them.
        if ("0".equals(p_discount)) {
            mPrice.setVisibility(View.GONE);
            off.setVisibility(View.GONE);
        } else {
            mPrice.setVisibility(View.VISIBLE);
            off.setVisibility(View.VISIBLE);
        }
        // ORs the strike-through flag into the existing paint flags, so the list price shows
        // crossed out without losing other flags.
        mPrice.setPaintFlags(mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mPrice.setText(CommonUtils.fromHtml(p_price + " Rs."));
        off.setText(CommonUtils.fromHtml(p_discount + "% off"));
        ratings = (RatingBar) findViewById(R.id.productRatingsDetails);
        storeRate(ratings);
        // Float.valueOf needs a numeric rating string; a missing or non-numeric extra throws here.
        ratings.setRating(Float.valueOf(p_rate));

        wish = (ImageView) findViewById(R.id.addToWishList_product);
        loadwish = (CircularProgressView) findViewById(R.id.loadwish);
        wish.setOnClickListener(this);
        // Sets the heart icon from the current wish list. The loop stops at the first matching
        // slug; onResume repeats this check after reloading the list from the database.
        for (int i = 0; i < WishList.size(); i++) {
            if (p_slug_id.equals(WishList.get(i).getProductSlug())) {
                wish.setImageResource(R.drawable.heartfade);
                flag = true;
                break;
            } else {
                wish.setImageResource(R.drawable.heart);
                flag = false;
            }
        }
        quickINQ = (TextView) findViewById(R.id.quickINQ);
        quickINQ.setOnClickListener(this);

        rel_load_data = (LinearLayout) findViewById(R.id.rel_load_data);
        emi = (LinearLayout) findViewById(R.id.emi_layout);
        emi_tv = (TextView) findViewById(R.id.emi_tv);
        option = (TextView) findViewById(R.id.option);

        brand = (LinearLayout) findViewById(R.id.brand);
        by_brand = (TextView) findViewById(R.id.by_brand);
        viewBrands = (CardView) findViewById(R.id.viewBrands);
        viewBrands.setOnClickListener(this);

        color_size = findViewById(R.id.color_size);
        productSize = findViewById(R.id.productSize);
        productColor = findViewById(R.id.productColor);
        rvColor = (RecyclerView) findViewById(R.id.rvColors);
        // Horizontal managers for the colour and size strips. With clipToPadding off, items scroll
        // through the side padding instead of being clipped at it.
        LinearLayoutManager mL = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvColor.setLayoutManager(mL);
        rvColor.setPadding(ctmarginleft, 0, ctmargin, 0);
        rvColor.setClipToPadding(false);
        rvSize = (RecyclerView) findViewById(R.id.rvSize);
        LinearLayoutManager mL2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSize.setLayoutManager(mL2);
        rvSize.setPadding(ctmargin, 0, ctmargin, 0);
        rvSize.setClipToPadding(false);
        sizechart = (TextView) findViewById(R.id.sizechart);
        sizechart.setOnClickListener(this);

        // Store
        bystore = (TextView) findViewById(R.id.bystore);
        storeRatingsDetails = (RatingBar) findViewById(R.id.storeRatingsDetails);
        sdtext = (TextView) findViewById(R.id.sdtext);
        cash_d_avb = (TextView) findViewById(R.id.cash_d_avb);
        view_store = (TextView) findViewById(R.id.view_store);
        view_store.setOnClickListener(this);

        // check Pincode
        DiliveryAvb = (LinearLayout) findViewById(R.id.DiliveryAvb);
        tvcheckStatus = (TextView) findViewById(R.id.tvcheckStatus);
        etCheckPin = (EditText) findViewById(R.id.etCheckPin);
        btCheckPin = (Button) findViewById(R.id.btCheckPin);
        btCheckPin.setOnClickListener(this);
        // The keyboard Done action runs the same check as the Check button: exactly six
        // characters, then a connectivity check before CheckPincode starts. It returns true only
        // for Done, so other actions keep their default handling.
        etCheckPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etCheckPin.getText().length() == 6) {
                        if (ct.isConnected_done()) {
                            new CheckPincode().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ProductDetailsNew.this, "Enter Valid Pincode", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Description
        ProductDisc = (TextView) findViewById(R.id.ProductDisc);

        // Features
        viewFeatures = (CardView) findViewById(R.id.viewFeatures);
        viewFeatures.setOnClickListener(this);
        // Reviews and Rating
        RatingsHead = (TextView) findViewById(R.id.RatingsHead);
        productRatings = (RatingBar) findViewById(R.id.productRatings);
        totalRatings = (TextView) findViewById(R.id.totalRatings);
        readReviews = (TextView) findViewById(R.id.readReviews);
        tvOneStarTotal = (TextView) findViewById(R.id.tvOneStarTotal);
        tvTwoStarTotal = (TextView) findViewById(R.id.tvTwoStarTotal);
        tvThreeStarTotal = (TextView) findViewById(R.id.tvThreeStarTotal);
        tvFourStarTotal = (TextView) findViewById(R.id.tvFourStarTotal);
        tvFiveStarTotal = (TextView) findViewById(R.id.tvFiveStarTotal);
        progress5 = (RoundCornerProgressBar) findViewById(R.id.progress_5);
        progress4 = (RoundCornerProgressBar) findViewById(R.id.progress_4);
        progress3 = (RoundCornerProgressBar) findViewById(R.id.progress_3);
        progress2 = (RoundCornerProgressBar) findViewById(R.id.progress_2);
        progress1 = (RoundCornerProgressBar) findViewById(R.id.progress_1);
        readReaview = (RelativeLayout) findViewById(R.id.readReaview);
        readReaview.setOnClickListener(this);
        rateProduct = (CardView) findViewById(R.id.rateProduct);
        rateProduct.setOnClickListener(this);
        // Related product
        related_View = findViewById(R.id.related_View);
        related_data = (NonScrollGridView) findViewById(R.id.related_data);
        related_data.setExpanded(true);

        // Cart and buy now buttons
        btAddtoCartList = (Button) findViewById(R.id.btAddtoCartList);
        btAddtoCartList.setOnClickListener(this);
        btBuyNow = (Button) findViewById(R.id.btBuyNow);
        btBuyNow.setOnClickListener(this);

        btAddtoCartList1 = (Button) findViewById(R.id.btAddtoCartList1);
        btAddtoCartList1.setOnClickListener(this);
        btBuyNow1 = (Button) findViewById(R.id.btBuyNow1);
        btBuyNow1.setOnClickListener(this);

        // Toolbar and status-bar backgrounds start fully transparent. The scroll listener raises
        // their alpha as the header scrolls away.
        cd = new ColorDrawable(ContextCompat.getColor(this, R.color.ColorPrimary));
        getSupportActionBar().setBackgroundDrawable(cd);
        cd.setAlpha(0);
        cs = new ColorDrawable(ContextCompat.getColor(this, R.color.ColorPrimary));
        status_view.setBackgroundDrawable(cs);
        cs.setAlpha(0);
        // The scroll distance, 250 dp in pixels, at which the toolbar becomes fully opaque. For
        // example, at density 3 it is (int)(750 + 0.5) = 750.
        final int h = (int) ((250 * scale) + 0.5f);
        pdsv.setOnScrollChangedListener(new MyNestedScrollView.OnScrollChangedListener() {
            // Maps the scroll offset linearly onto 0..255 over the first status pixels. For
            // example, with status 72 and y 36 it returns (int)(255 / 72.0 * 36) = 127.
            private int getAlphaforStatusBar(int y) {

                if (y > status) {
                    return 255;
                } else if (y < 0) {
                    return 0;
                } else {
                    return (int) (255 / (double) status * y);
                }
            }

            // Besides computing the toolbar alpha, it shows tb_view past h and moves the gallery
            // container down by half the scroll for a parallax effect. For example, with h 750 and
            // y 300 it returns (int)(255 / 750.0 * 300) = 102. At y exactly h the visibility of
            // tb_view is left unchanged.
            private int getAlphaforActionBar(int y) {
                if (y > h) {
                    tb_view.setVisibility(View.VISIBLE);
                } else if (y < h) {
                    tb_view.setVisibility(View.INVISIBLE);
                }
                ViewCompat.setTranslationY(lay, y * 0.5f);
                if (y > h) {
                    return 255;
                } else if (y < 0) {
                    return 0;
                } else {
                    return (int) (255 / (double) h * y);
                }

            }

            @Override
            public void onScrollChanged(NestedScrollView l,
                                        int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Hides the floating cart bar once the scroll passes myKek's top minus its height
                // and 4 px, and shows it again above that point.
                if (l.getScrollY() >= myKek.getTop() - (myKek.getHeight() + 4)) {
                    c_op.setVisibility(View.GONE);
                } else if (l.getScrollY() < myKek.getTop() - (myKek.getHeight() + 4)) {
                    c_op.setVisibility(View.VISIBLE);
                }

                if (l.getScrollY() > 0) {
                    isscroll = true;
                } else if (l.getScrollY() == 0) {
                    isscroll = false;
                }

                // Beyond 1.2 × h (integer h / 5, e.g. 750 + 150 = 900) the toolbar hides when a
                // scroll step moves down at least 10 px and returns when it moves up at least 10
                // px. Steps between -10 and 10 change nothing. Above the threshold it is always
                // shown.
                if (l.getScrollY() > (h + (h / 5))) {
                    int dy = scrollY - oldScrollY;
                    if (dy >= 10) {
                        getSupportActionBar().hide();
                    } else if (dy <= -10) {
                        getSupportActionBar().show();
                    }
                } else if (l.getScrollY() < (h + (h / 5))) {
                    getSupportActionBar().show();
                }

                // Both fades are recomputed from the absolute scroll position on every change, so
                // fast flings cannot leave a stale alpha.
                cd.setAlpha(getAlphaforActionBar(l.getScrollY()));
                cs.setAlpha(getAlphaforStatusBar(l.getScrollY()));
            }
        });

        // AsyncTask.execute runs tasks one at a time on the default serial executor, so the
        // blocking requests go in this order and the details request waits for the other four.
        // GetProductDetails' onPreExecute still runs at once, so its loader appears immediately.
        if (ct.isConnected_done()) {
            new GetImages().execute();
            new GetColorSize().execute();
            new getSimilers().execute();
            new GetBanks().execute();
            new GetProductDetails().execute();
        } else {
            // Offline: listens for connectivity changes and replaces the content with the
            // no-connection layout. Retry, like the receiver, finishes this activity and restarts
            // it with the same intent, so the whole load runs again.
            registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            setContentView(R.layout.no_connection_layout);
            Button retry = (Button) findViewById(R.id.retry);
            retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailsNew.this.finish();
                    startActivity(getIntent());
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
        }
    }

    /**
     * Restarts the screen with its original intent once ConnectionDetector reports a connection,
     * rebuilding it from scratch.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ct.isConnected_done()) {
                ProductDetailsNew.this.finish();
                startActivity(getIntent());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    };

    /**
     * Builds one indicator dot per gallery page and keeps every page alive offscreen, which avoids
     * reloading images while swiping. It needs at least one page for dots[0]; the intent image
     * always provides one. The margins are raw pixels, not dp.
     */
    private void setUiPageViewController() {
        viewPager.setOffscreenPageLimit(myPagerAdapter.getCount());
        dotsCount = myPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(6, 0, 6, 0);

            image_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selecteditem_dot));
    }

    /**
     * Tints the rating bar's star layers with SRC_ATOP: filled stars orange, and the background
     * layer (index 0) counter_text_color.
     */
    private void storeRate(RatingBar rb) {
        LayerDrawable stars = (LayerDrawable) rb.getProgressDrawable();
        stars.setColorFilter(ContextCompat.getColor(this, R.color.orange), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this, R.color.counter_text_color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns true when the cart is empty or no cart entry has this slug, and false with a toast
     * when it is already in the cart. For example, with cart slugs [a, b] and product b, entry a
     * sets flg to 1, entry b resets it to 0 and breaks, so the result is false.
     */
    private boolean checkProductInCart() {
        int k = 0;
        if (CartList.size() == 0) {
            k = 1;
        } else {
            int flg = 0;
            for (int i = 0; i < CartList.size(); i++) {
                if (p_slug_id.equals(CartList.get(i).getP_slug())) {
                    Toast.makeText(getApplicationContext(), "Product is already in cart", Toast.LENGTH_SHORT).show();
                    flg = 0;
                    break;
                } else {
                    flg = 1;
                }
            }
            if (flg == 1) {
                k = 1;
            } else if (flg == 0) {
                k = 0;
            }
        }
        return k != 0;
    }

    /**
     * Reloads the cart, wish-list and recent lists from the local database, then invalidates the
     * options menu so onCreateOptionsMenu redraws the cart and wish-list badge counts.
     */
    private void updateDatabases() {
        CartList.clear();
        CartList.addAll(CommonUtils.GetCartData());
        WishList.clear();
        WishList.addAll(CommonUtils.GetAllWish());
        RecentList.clear();
        RecentList.addAll(CommonUtils.GetAllRecent());
        invalidateOptionsMenu();
    }

    /**
     * Integer percentage of r out of f, used for the star-distribution bars. For example, r 3 and
     * f 12 give 300 / 12 = 25. With r 0 it returns 0 without dividing, which also covers a product
     * with no ratings (f 0).
     */
    private int calculateAvgRatings(int r, int f) {
        if (r != 0) {
            return (r * 100) / f;
        } else {
            return 0;
        }
    }

    /**
     * Handles both cart buttons: i 0 adds only, i 1 adds then opens MyCart. With an empty cart it
     * adds once a size is chosen or no sizes exist. Otherwise each cart entry is checked: any
     * entry for another product, or this product in a different size, sets f. This product in the
     * chosen size (or without sizes) opens MyCart, clears f and stops the scan. For example, with
     * cart [X, P size M] and M chosen, X sets f, then P opens the cart and clears f, so nothing is
     * added.
     */
    private void prforCartClick(int i) {
        if (login.getText().toString().equals("Login")) {
            Intent intent = new Intent(ProductDetailsNew.this, LogInPage.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (login.getText().toString().equals("Logout")) {
            //cart Product Check
            if (CartList.size() == 0) {
                // cart is empty
                if (Product_Sizes.size() == 0) {
                    AddToCart(i);
                } else if (!"".equals(selsize)) {
                    AddToCart(i);
                } else {
                    // Scrolls so the size strip is in view (productColor's top plus four times the
                    // size row's height) before asking for a size.
                    pdsv.smoothScrollTo(0, productColor.getTop() + (productSize.getHeight() * 4));
                    Toast.makeText(getApplicationContext(), "Select Size", Toast.LENGTH_SHORT).show();
                }
            } else {
                for (int i1 = 0; i1 < CartList.size(); i1++) {
                    if (p_slug_id.equals(CartList.get(i1).getP_slug())) {
                        if (Product_Sizes.size() != 0) {
                            if (sspos == -1) {
                                pdsv.smoothScrollTo(0, productColor.getTop() + (productSize.getHeight() * 4));
                                Toast.makeText(getApplicationContext(), "Select Size", Toast.LENGTH_SHORT).show();
                            } else if (Product_Sizes.get(sspos).get("size").equals(CartList.get(i1).getPsize())) {
                                Intent intent1 = new Intent(ProductDetailsNew.this, MyCart.class);
                                startActivityForResult(intent1, 12);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.stable);
                                f = false;
                                break;
                            } else
                                f = true;
                        } else if (Product_Sizes.size() == 0) {
                            Intent intent1 = new Intent(ProductDetailsNew.this, MyCart.class);
                            startActivityForResult(intent1, 12);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.stable);
                            f = false;
                            break;
                        }
                    } else
                        f = true;
                }
            }
            // Reached after the scan when some entry did not match. It adds under the same size
            // rule as the empty-cart case.
            if (f) {
                if (Product_Sizes.size() == 0) {
                    AddToCart(i);
                } else if (!"".equals(selsize)) {
                    AddToCart(i);
                } else {
                    pdsv.smoothScrollTo(0, productColor.getTop() + (productSize.getHeight() * 4));
                    Toast.makeText(getApplicationContext(), "Select Size", Toast.LENGTH_SHORT).show();
                }
            }

            // Refreshes the lists and badges after any add, so the next click sees the new cart
            // contents.
            updateDatabases();
        }
    }

    /**
     * Inserts the product into the local cart and reports it to the server. A product that is in
     * the wish list is first deleted there through Delete_WishList. That path stores the mode in
     * bc and sets noadd to 1 so the add resumes when the delete finishes, and sets wr so this call
     * inserts nothing. When offline only a toast is shown and nothing is inserted.
     */
    private void AddToCart(int i) {
        for (int i1 = 0; i1 < WishList.size(); i1++) {
            if (p_slug_id.equals(WishList.get(i1).getProductSlug())) {
                wr = true;
                if (ct.isConnected_done()) {
                    wish.setImageResource(R.drawable.heart);
                    noadd = 1;
                    bc = i;
                    new Delete_WishList().execute(p_id);
                    flag = false;
                    break;
                } else {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (!wr) {
            Cart_Model cart_model = new Cart_Model();
            cart_model.setP_name(p_name);
            cart_model.setP_qty(1);
            cart_model.setP_price(p_s_price);
            cart_model.setP_del_time(p_del_day);
            cart_model.setP_ship(ship_charge);
            cart_model.setP_store(store_name);
            cart_model.setP_image(f_image);
            cart_model.setP_slug(p_slug_id);
            cart_model.setP_sel_price(p_price);
            cart_model.setP_discount(p_discount);
            cart_model.setP_code(p_code);
            cart_model.setP_ratting(p_rate);
            cart_model.setP_qty_price(p_s_price);
            cart_model.setP_qty_ship(ship_charge);
            cart_model.setP_ID(p_id);
            // "0" means the product has no colour or size variants, so blank values are stored.
            // Otherwise the colour is the variant whose product id matches the current product,
            // and the size comes from the last size tap.
            if (!p_colo_size.equals("0")) {
                for (int i1 = 0; i1 < Product_Colors.size(); i1++) {
                    if (p_id.equals(Product_Colors.get(i1).get(TAG_PRODUCT_ID))) {
                        selcolo = Product_Colors.get(i1).get("color");
                        selcvID = Product_Colors.get(i1).get("variation_id");
                        break;
                    }
                }

                cart_model.setPcolor(selcolo);
                cart_model.setPcolorvId(selcvID);
                cart_model.setPsize(selsize);
                cart_model.setPsizevId(selsvID);
            } else {
                cart_model.setPcolor("");
                cart_model.setPcolorvId("");
                cart_model.setPsize("");
                cart_model.setPsizevId("");
            }
            // Writes the cart row in the column order expected by
            // Cart_Product_DB.insertProductCart. Quantity starts at 1, and the per-quantity price
            // and shipping equal the unit values.
            Cart_Product_DB.insertProductCart(
                    cart_model.getP_name(), cart_model.getP_qty(), cart_model.getP_price(),
                    cart_model.getP_del_time(), cart_model.getP_ship(), cart_model.getP_store(),
                    cart_model.getP_image(), cart_model.getP_slug(), cart_model.getP_sel_price(),
                    cart_model.getP_discount(), cart_model.getP_code(), cart_model.getP_ratting(),
                    cart_model.getP_qty_price(), cart_model.getP_qty_ship(), cart_model.getP_ID(),
                    cart_model.getPcolor(), cart_model.getPcolorvId(), cart_model.getPsize(), cart_model.getPsizevId());
            // Buy now (1) goes straight to MyCart after the toast; add (0) only shows the toast.
            if (i == 1) {
                Toast.makeText(getApplicationContext(), "Product is Added in your Cart", Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent(ProductDetailsNew.this, MyCart.class);
                startActivityForResult(intent1, 12);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stable);
            } else if (i == 0) {
                Toast.makeText(getApplicationContext(), "Product is Added in your Cart", Toast.LENGTH_SHORT).show();
            }
            updateDatabases();
            // Sends the same product and variant ids to the server cart for the signed-in user
            // after the local insert.
            new sendData(p_id, selcvID, selsvID).execute();
        }
    }

    /**
     * Writes the current product into the local wish-list table. It is called only after
     * Add_WishList's server request has run.
     */
    private void AddtoWishList() {
        Wishlist_model wishlist_model = new Wishlist_model();
        wishlist_model.setProductName(p_name);
        wishlist_model.setProductSellingPrice(p_price);
        wishlist_model.setProductPrice(p_s_price);
        wishlist_model.setProductDiscount(p_discount);
        wishlist_model.setProductAvgRates(p_rate);
        wishlist_model.setProductImage(f_image);
        wishlist_model.setProductSlug(p_slug_id);
        wishlist_model.setProductID(p_id);
        Cart_Product_DB.insertWishList(wishlist_model);
    }

    /**
     * Moves the product to the newest position in the recently viewed table: any existing row with
     * the same slug is deleted first, then the oldest row (index 0) is dropped when ten are
     * stored. For example, ten stored rows without this product lose index 0 and gain the new row,
     * staying at ten. If the product was already stored, its removal leaves nine and no oldest row
     * is dropped.
     */
    private void addToRecent() {
        for (int i = 0; i < RecentList.size(); i++) {
            if (p_slug_id.equals(RecentList.get(i).getProductSlug())) {
                RecentViewModel Pm = new RecentViewModel();
                Pm.setID(RecentList.get(i).getID());
                RecentList.get(i).setID(
                        RecentList.get(i).getID());
                Cart_Product_DB.deleterecentlistData(Pm);
                RecentList.remove(i);
                break;
            }
        }
        // keep at most 10 recently viewed products
        if (RecentList.size() >= 10) {
            RecentViewModel Pm = new RecentViewModel();
            Pm.setID(RecentList.get(0).getID());
            RecentList.get(0).setID(Pm.getID());
            Cart_Product_DB.deleterecentlistData(Pm);
            RecentList.remove(0);
        }
        RecentViewModel recentViewModel = new RecentViewModel();
        recentViewModel.setProductName(p_name);
        recentViewModel.setProductSellingPrice(p_s_price);
        recentViewModel.setProductPrice(p_price);
        recentViewModel.setProductDiscount(p_discount);
        recentViewModel.setProductAvgRates(p_rate);
        recentViewModel.setProductImage(f_image);
        recentViewModel.setProductSlug(p_slug_id);
        recentViewModel.setProductID(p_id);
        Cart_Product_DB.insertRecentList(recentViewModel.getProductName(),
                recentViewModel.getProductSellingPrice(),
                recentViewModel.getProductPrice(),
                recentViewModel.getProductDiscount(),
                recentViewModel.getProductAvgRates(),
                recentViewModel.getProductImage(),
                recentViewModel.getProductSlug(),
                recentViewModel.getProductID());
    }

    /**
     * Deletes every local wish-list row with the current slug. The loop does not break, so
     * duplicate rows are all removed, and the in-memory list is left for updateDatabases to
     * reload.
     */
    private void RemoovetoWishList() {
        int i = 0;
        while (i < WishList.size()) {
            if (p_slug_id.equals(WishList.get(i).getProductSlug())) {
                Wishlist_model PM = new Wishlist_model();
                PM.setID(WishList.get(i).getID());
                WishList.get(i).setID(WishList.get(i).getID());
                Cart_Product_DB.deletewishlistData(PM);
            }
            i++;
        }
    }

    /**
     * Result code 12 comes back from MyCart and 14 from the wish-list screen, both with a
     * product's summary extras. For the product already shown, it only scrolls to the top after
     * 250 ms so the returning screen's layout has settled. For another product it resets the page
     * in place and reruns every fetch except the bank list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 12) {
            if (p_slug_id.equals(data.getStringExtra("p_slug_id"))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdsv.fullScroll(NestedScrollView.FOCUS_UP);
                    }
                }, 250);
            } else {
                // Clears the old dots because setUiPageViewController appends new ones when the
                // details reload.
                image_indicator.removeAllViews();
                p_id = data.getStringExtra("p_id");
                p_slug_id = data.getStringExtra("p_slug_id");
                f_image = data.getStringExtra("f_image");
                p_name = data.getStringExtra("p_name");
                p_price = data.getStringExtra("p_price");
                p_s_price = data.getStringExtra("p_s_price");
                p_discount = data.getStringExtra("p_discount");
                p_rate = data.getStringExtra("p_rate");
                list.clear();
                list.add(0, f_image);
                myPagerAdapter.notifyDataSetChanged();
                title.setText(CommonUtils.fromHtml(p_name));
                // This branch shows prices with a leading rupee sign, while the result-14 branch
                // and onCreate use a trailing " Rs.".
                price.setText(CommonUtils.fromHtml("₹" + p_s_price));
                mPrice.setPaintFlags(mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mPrice.setText(CommonUtils.fromHtml("₹" + p_price));
                off.setText(CommonUtils.fromHtml(p_discount + "% off"));
                // Hides the detail sections until the new GetProductDetails succeeds and shows
                // them again.
                if (rel_load_data.getVisibility() == View.VISIBLE) {
                    rel_load_data.setVisibility(View.GONE);
                }
                viewPager.setFocusable(true);
                related_data.setFocusable(false);
                // The variant and related lists are cleared before refetching, because the tasks
                // only append to them.
                Product_Similar.clear();
                Product_Colors.clear();
                Product_Sizes.clear();
                if (ct.isOnline()) {
                    new GetImages().execute();
                    new GetColorSize().execute();
                    new getSimilers().execute();
                    new GetProductDetails().execute();
                } else {
                    registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    setContentView(R.layout.no_connection_layout);
                    Button retry = (Button) findViewById(R.id.retry);
                    retry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductDetailsNew.this.finish();
                            startActivity(getIntent());
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });
                }
            }

        } else if (resultCode == 14) {
            if (p_slug_id.equals(data.getStringExtra("p_slug_id"))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdsv.fullScroll(NestedScrollView.FOCUS_UP);
                    }
                }, 250);
            } else {
                // Same reset as the result-12 branch, for a product picked on the wish-list
                // screen.
                image_indicator.removeAllViews();
                p_id = data.getStringExtra("p_id");
                p_slug_id = data.getStringExtra("p_slug_id");
                f_image = data.getStringExtra("f_image");
                p_name = data.getStringExtra("p_name");
                p_price = data.getStringExtra("p_price");
                p_s_price = data.getStringExtra("p_s_price");
                p_discount = data.getStringExtra("p_discount");
                p_rate = data.getStringExtra("p_rate");
                list.clear();
                list.add(0, f_image);
                myPagerAdapter.notifyDataSetChanged();
                title.setText(CommonUtils.fromHtml(p_name));
                price.setText(p_s_price + " Rs.");
                mPrice.setPaintFlags(mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mPrice.setText(p_price + " Rs.");
                off.setText(CommonUtils.fromHtml(p_discount + "% off"));
                if (rel_load_data.getVisibility() == View.VISIBLE) {
                    rel_load_data.setVisibility(View.GONE);
                }
                viewPager.setFocusable(true);
                Product_Similar.clear();
                Product_Colors.clear();
                Product_Sizes.clear();
                related_data.setFocusable(false);
                if (ct.isOnline()) {
                    new GetImages().execute();
                    new GetColorSize().execute();
                    new getSimilers().execute();
                    new GetProductDetails().execute();
                } else {
                    registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    setContentView(R.layout.no_connection_layout);
                    Button retry = (Button) findViewById(R.id.retry);
                    retry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductDetailsNew.this.finish();
                            startActivity(getIntent());
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });
                }
            }
        }
    }

    // option menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_details_share, menu);
        menu.findItem(R.id.action_v_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        Utils.setBadgeCount(this, (LayerDrawable) menu.findItem(R.id.action_cart_view).getIcon(), CartList.size());
        Utils.setBadgeCount(this, (LayerDrawable) menu.findItem(R.id.action_wish_list).getIcon(), WishList.size());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sharing works only after GetProductDetails has set product_url; before that the menu
        // item does nothing.
        if (id == R.id.action_share) {
            if (!"".equals(product_url)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, product_url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        }
        if (id == R.id.action_wish_list) {
            // The wish-list screen is opened for a result; a product picked there returns with
            // result code 14 and refills this page in onActivityResult.
            Intent intent = new Intent(ProductDetailsNew.this, WishList.class);
            startActivityForResult(intent, 14);
            overridePendingTransition(R.anim.slide_in_left, R.anim.stable);
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Every item also passes to the base class, which gets the home and drawer items as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Resets every dot, then scales the selected one from 95% to full size over 300 ms and marks
     * it selected. It relies on setUiPageViewController having built one dot per page.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        ScaleAnimation image = new ScaleAnimation(0.95f, 1f, 0.95f, 1f);
        image.setDuration(300);
        dots[position].startAnimation(image);

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

    }

    /**
     * Single click dispatcher for the buttons registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addToWishList_product:
                if (login.getText().toString().equals("Login")) {
                    Intent intent = new Intent(ProductDetailsNew.this, LogInPage.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else if (login.getText().toString().equals("Logout")) {
                    // Adding to the wish list is allowed only when the product is not in the cart;
                    // checkProductInCart shows the toast otherwise. The heart icon and flag change
                    // before the server answers.
                    if (!flag) {
                        if (checkProductInCart()) {
                            if (ct.isConnected_done()) {
                                wish.setImageResource(R.drawable.heartfade);
                                new Add_WishList().execute();
                                flag = true;
                            } else {
                                Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (flag) {
                        // Removal sets noadd to 0, so Delete_WishList shows the "removed" toast
                        // instead of resuming a cart add.
                        if (ct.isConnected_done()) {
                            wish.setImageResource(R.drawable.heart);
                            YoYo.with(Techniques.RubberBand).duration(550).playOn(wish);
                            noadd = 0;
                            new Delete_WishList().execute(p_id);
                            flag = false;
                        } else {
                            Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.quickINQ:
                // Blurs a snapshot of this screen first and opens the inquiry screen only when the
                // blur completes, so the new screen can show it behind itself.
                BlurBehind.getInstance().execute(this, new
                        OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(ProductDetailsNew.this, Inqury.class);
                                intent.putExtra("f_image", f_image);
                                intent.putExtra("p_id", p_id);
                                intent.putExtra("p_name", p_name);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            }
                        });
                break;
            case R.id.btCheckPin:
                // Only the length is checked; any six characters are sent to the delivery_pin API.
                if (etCheckPin.getText().length() == 6) {
                    if (ct.isConnected_done()) {
                        new CheckPincode().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Enter Valid Pincode", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.view_store:
                Intent intent3 = new Intent(ProductDetailsNew.this, Product_Store_List.class);
                intent3.putExtra("store_id", store_id);
                intent3.putExtra("store_name", store_name);
                intent3.putExtra("st_rate", st_rate);
                startActivity(intent3);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.viewBrands:
                Intent intent4 = new Intent(ProductDetailsNew.this, Product_Brand_List.class);
                intent4.putExtra("brand_id", brand_id);
                intent4.putExtra("brand_name", brand_name);
                intent4.putExtra("st_rate", st_rate);
                startActivity(intent4);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.sizechart:
                Intent intent5 = new Intent(ProductDetailsNew.this, SizeChart.class);
                intent5.putExtra("chart", chart_image);
                startActivity(intent5);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            // Features and reviews open the shared web view with URLs taken from the details
            // response, so they are empty strings until GetProductDetails has run.
            case R.id.viewFeatures:
                Intent intent2 = new Intent(ProductDetailsNew.this, WebView_All.class);
                intent2.putExtra("feature_url", p_features);
                intent2.putExtra("title", "Features");
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.readReaview:
                Intent intent1 = new Intent(ProductDetailsNew.this, WebView_All.class);
                intent1.putExtra("feature_url", p_review);
                intent1.putExtra("title", "Reviews");
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.rateProduct:
                if (login.getText().toString().equals("Login")) {
                    Intent intent6 = new Intent(ProductDetailsNew.this, LogInPage.class);
                    startActivityForResult(intent6, 0);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else if (login.getText().toString().equals("Logout")) {
                    BlurBehind.getInstance().execute(this, new
                            OnBlurCompleteListener() {
                                @Override
                                public void onBlurComplete() {
                                    Intent intent = new Intent(ProductDetailsNew.this, Write_User_Review.class);
                                    intent.putExtra("f_image", f_image);
                                    intent.putExtra("p_id", p_id);
                                    intent.putExtra("p_name", p_name);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                }
                            });
                }
                break;
            // The in-page buttons and the floating bar's copies share handlers: 0 adds to the
            // cart, 1 buys now.
            case R.id.btAddtoCartList:
                prforCartClick(0);
                break;
            case R.id.btAddtoCartList1:
                prforCartClick(0);
                break;
            case R.id.btBuyNow:
                prforCartClick(1);
                break;
            case R.id.btBuyNow1:
                prforCartClick(1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Product Details Screen");
        if (mConnReceiver == null) {
            IntentFilter mStatusIntentFilter = new IntentFilter("priretro.in.productresult.ProductDetailsNew");
            registerReceiver(mConnReceiver, mStatusIntentFilter);
        }

        // Clears any leftover "must add" state from an earlier cart click before the lists are
        // reloaded.
        f = false;
        updateDatabases();
        // Sets the heart from the fresh wish list. The loop stops at the first slug match, and a
        // list without a match ends on the plain heart with flag false.
        if (WishList.size() > 0) {
            for (int i = 0; i < WishList.size(); i++) {
                if (p_slug_id.equals(WishList.get(i).getProductSlug())) {
                    wish.setImageResource(R.drawable.heartfade);
                    flag = true;
                    break;
                } else {
                    wish.setImageResource(R.drawable.heart);
                    flag = false;

                }
            }
        } else {
            wish.setImageResource(R.drawable.heart);
            flag = false;
        }
        // Reopen the cart database if needed
        if (Cart_Product_DB.bDatabase == null) {
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB",
                    MODE_PRIVATE, null);
        }
    }

    /**
     * Public with a View parameter, in the form used for onClick handlers declared in layout XML.
     * It passes the selling price plus shipping as a string. For example, p_s_price "1499" and
     * ship_charge "50" give "1549". Both must be whole numbers, because Integer.valueOf throws
     * otherwise; GetProductDetails turns "free" shipping values into "0".
     */
    public void option(View view) {
        Intent intent = new Intent(this, EMIOption.class);
        int c_ship = 0;
        if (ship_charge != null && !ship_charge.equals("")) {
            c_ship = Integer.valueOf(ship_charge);
        }
        intent.putExtra("total", String.valueOf(Integer.valueOf(p_s_price) + c_ship));
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open drawer first and only then leaves the screen with the
        // push-down exit animation.
        if (mDrawerLayout.isDrawerOpen(draw))
            mDrawerLayout.closeDrawer(draw);
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stable, R.anim.push_down_in);
        }
    }

    /**
     * Caches the raw bank-list response under "banks" in MyPrefs. A failed request leaves any
     * earlier value in place.
     */
    private class GetBanks extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            String HttpURL = "https://www.store.example/api.php?apiname=banklist";
            // SyncHttpClient runs the request and its callbacks on this background thread, so the
            // handler has finished before doInBackground returns. Every task below relies on that.
            AsyncHttpClient client = new SyncHttpClient();
            client.get(HttpURL, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String data) {
                    SharedPreferences.Editor editor = sharepPreferences.edit();
                    editor.putString("banks", data);
                    editor.apply();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

                }
            });
            return null;
        }
    }

    /**
     * Deletes the product given as the first argument from the user's server wish list. The heart
     * is swapped for a spinner until onPostExecute.
     */
    private class Delete_WishList extends AsyncTask<String, String, String> {
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadwish.setVisibility(View.VISIBLE);
            wish.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String pid = strings[0];
            final String HttpURL = "https://www.store.example/api.php?apiname=whishlist_delete&USER_PK_ID=" + u_id + "&product_id=" + pid;
            AsyncHttpClient client = new SyncHttpClient();
            client.post(HttpURL, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] header, String data) {
                    Log.e("Response: ", "> " + data);
                    if (data != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            success = jsonObj.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }

            });
            return success;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadwish.setVisibility(View.GONE);
            wish.setVisibility(View.VISIBLE);
            // Order matters: the local row is deleted and the lists reloaded before AddToCart runs
            // again, so its wish-list scan no longer finds the product. wr is cleared so that call
            // can insert.
            RemoovetoWishList();
            updateDatabases();
            wr = false;
            if (noadd == 1) {
                AddToCart(bc);
            } else {
                Toast.makeText(getApplicationContext(), "Product Removed from wish list..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds the current product to the user's server wish list, then mirrors it into the local
     * table on the main thread.
     */
    private class Add_WishList extends AsyncTask<String, String, String> {
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadwish.setVisibility(View.VISIBLE);
            wish.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            final String HttpURL = "https://www.store.example/api.php?apiname=whishlist&USER_PK_ID=" + u_id + "&product_id=" + p_id;
            AsyncHttpClient client = new SyncHttpClient();
            client.post(HttpURL, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] header, String data) {
                    Log.e("Response: ", "> " + data);
                    if (data != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            success = jsonObj.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
            return success;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadwish.setVisibility(View.GONE);
            wish.setVisibility(View.VISIBLE);
            Toast.makeText(ProductDetailsNew.this, "Product Added to wish list..", Toast.LENGTH_SHORT).show();
            AddtoWishList();
            updateDatabases();
        }
    }

    /**
     * Reports one cart item to the server. Its fields shadow the activity's p_id, selsvID and
     * selcvID with the values passed to the constructor.
     */
    private class sendData extends AsyncTask<String, String, String> {
        String p_id, selsvID, selcvID, kek;

        private sendData(String p_id, String selcvID, String selsvID) {
            this.p_id = p_id;
            this.selcvID = selcvID;
            this.selsvID = selsvID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Builds a one-item JSON payload with quantity 1 and URL-encodes it as UTF-8 for
                // the query string. For example, product 55, size 7 and colour 3 give
                // {"productid":"55","size":"7","color":"3","quantity":"1"}.
                kek = URLEncoder.encode("{\"productid\":\"" + p_id + "\",\"size\":\"" + selsvID + "\",\"color\":\"" + selcvID + "\",\"quantity\":\"1\"}", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://www.store.example/api.php?apiname=product_cart_app&product_ids=" + kek + "&userid=" + MainActivity.u_id;
            Log.e("data", kek);
            Log.e("link", url);
            AsyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] header, String data) {
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
            return null;
        }
    }

    /**
     * Fetches related products for p_id. Items are appended to Product_Similar on the background
     * thread, and onPostExecute shows the grid only when at least one arrived.
     */
    private class getSimilers extends AsyncTask<String, String, String> {
        String success;
        JSONObject jsonObj;
        JSONArray category = null;


        @Override
        protected String doInBackground(String... strings) {
            final String HttpURL = "https://www.store.example/api.php?apiname=related_product&product_id=" + p_id;
            Log.e("Related URL", p_id);
            AsyncHttpClient client = new SyncHttpClient();
            client.post(HttpURL, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] header, String data) {
                    if (data != null) {
                        try {
                            jsonObj = new JSONObject(data);
                            success = jsonObj.getString("success");
                            // A success value of exactly "false" skips parsing; any other value
                            // expects a related_product array. A missing key throws and stops the
                            // loop.
                            if (!success.equals("false")) {
                                category = jsonObj.getJSONArray("related_product");
                                for (int i = 0; i < category.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject jo = category.getJSONObject(i);
                                    map.put(TAG_PRODUCT_ID, jo.getString(TAG_PRODUCT_ID));
                                    map.put(TAG_PRODUCT_NAME, jo.getString(TAG_PRODUCT_NAME));
                                    map.put(TAG_PRODUCT_PRICE, jo.getString(TAG_PRODUCT_PRICE));
                                    map.put(TAG_PRODUCT_SELLING_PRICE, jo.getString(TAG_PRODUCT_SELLING_PRICE));
                                    map.put(TAG_PRODUCT_DISCOUNT, jo.getString(TAG_PRODUCT_DISCOUNT));
                                    map.put(TAG_PRODUCT_STOCK, jo.getString(TAG_PRODUCT_STOCK));
                                    map.put(TAG_PRODUCT_URL, jo.getString(TAG_PRODUCT_URL));
                                    map.put(TAG_PRODUCT_IMAGE, jo.getString(TAG_PRODUCT_IMAGE));
                                    map.put(TAG_PRODUCT_AVG_RATE, jo.getString(TAG_PRODUCT_AVG_RATE));
                                    map.put(TAG_PRODUCT_SLUG, jo.getString(TAG_PRODUCT_SLUG));
                                    Product_Similar.add(map);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (Product_Similar.size() > 0) {
                CustomAdapter adapter = new CustomAdapter(Product_Similar);
                related_data.setAdapter(adapter);
                related_View.setVisibility(View.VISIBLE);
            } else {
                related_View.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the full product by slug and fills the shared fields. onPostExecute then builds the
     * brand, EMI, store, delivery, COD, description, features, rating, stock and gallery sections.
     * Any missing key read with getString throws, sets isloading, and leaves the remaining fields
     * at their old values.
     */
    private class GetProductDetails extends AsyncTask<String, String, String> {
        JSONObject jsonObj;
        JSONArray category = null;
        JSONArray product_rating = null;
        String data;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the page loader and hides the wish heart and cart bar until the product is
            // known, so neither can be used with half-loaded data.
            pdsv.setPadding(0, 0, 0, 0);

            wish.setVisibility(View.GONE);
            c_op.setVisibility(View.GONE);
            loading_prod.setVisibility(View.VISIBLE);
            toolbar_progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The response body is kept in data and returned as the task result. It stays null
            // when the request fails, which sends onPostExecute to the no-connection layout.
            String HttpURL = "https://www.store.example//api.php?apiname=product_detail&product_slug=" + p_slug_id;
            Log.e("lp", HttpURL);
            AsyncHttpClient client = new SyncHttpClient();
            client.post(HttpURL, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String data) {
                    GetProductDetails.this.data = data;
                    if (data != null) {
                        try {
                            jsonObj = new JSONObject(data);
                            category = jsonObj.getJSONArray("product_details");
                            for (int i = 0; i < category.length(); i++) {
                                JSONObject jo = category.getJSONObject(i);

                                p_name = jo.getString(TAG_PRODUCT_NAME);
                                p_video = jo.optString("product_video");
                                p_s_des = jo.getString(TAG_PRODUCT_DESCRIPTION);
                                p_del_day = jo.getString(TAG_PRODUCT_DELI_DAYS);
                                store_name = jo.getString(TAG_STORE_NAME);
                                st_rate = jo.getString(TAG_STORE_AVG_RATES);
                                p_cod = jo.getString(TAG_PRODUCT_COD);
                                ischart = jo.getString("ischart");
                                chart_image = jo.optString("chart_image");

                                p_features = jo.getString("product_features");
                                product_features_status = jo.getString("product_features_status");
                                p_review = jo.getString("product_all_review");
                                p_code = jo.getString("product_code");
                                // Published once the name and code are parsed, so the title and
                                // product code update before the rest is applied. The update runs
                                // later on the main thread and reads only p_name, p_code and
                                // st_rate.
                                publishProgress("loaded");
                                product_stock = jo.getString(TAG_PRODUCT_STOCK);
                                ship_charge = jo.getString("shipping_charge");
                                p_colo_size = jo.getString("product_colo_size");
                                store_id = jo.getString("product_store");
                                brand_id = jo.getString("brand_id");
                                brand_name = jo.getString("brand_name");
                                product_url = jo.getString("product_url");
                                emi_available = jo.optString("emi_available");
                                emi_start_with = jo.optString("emi_start_with");
                            }
                            // Only the last entry of product_rating is kept. If the array is
                            // empty, the star counts keep their "" defaults.
                            product_rating = jsonObj.getJSONArray("product_rating");
                            for (int k = 0; k < product_rating.length(); k++) {

                                JSONObject jo1 = product_rating.getJSONObject(k);
                                oneStars = jo1.getString("first_rating");
                                twoStars = jo1.getString("second_rating");
                                threeStars = jo1.getString("third_rating");
                                fourStars = jo1.getString("four_rating");
                                fiveStars = jo1.getString("five_rating");
                                f_rats = jo1.getString("average_rating");
                            }

                        } catch (JSONException e) {
                            isloading = true;
                            Log.e("error", e.toString());
                            e.printStackTrace();
                        }

                    } else {
                        isloading = true;
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
            return data;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values[0].equals("loaded")) {

                // An empty store rating becomes "0" so Float.valueOf in onPostExecute can parse
                // it.
                if ("".equals(st_rate)) {
                    st_rate = "0";
                }
                title.setText(CommonUtils.fromHtml(p_name));
                productCode.setText("Product Code : " + CommonUtils.fromHtml(p_code));
                productCode.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Success needs no parse or null failure and a non-empty body. Anything else shows the
            // no-connection layout with a retry that restarts the activity.
            if (!isloading && s != null && !s.equals("")) {
                rel_load_data.setVisibility(View.VISIBLE);
                pdsv.setClipToPadding(false);
                // JSONObject.getString turns a JSON null into the string "null", so that string
                // means "no brand".
                if (!brand_name.equals("null")) {
                    brand.setVisibility(View.VISIBLE);
                    by_brand.setText(CommonUtils.fromHtml(brand_name));
                }
                if (emi_available.equals("1")) {
                    emi.setVisibility(View.VISIBLE);
                    // The local String emi shadows the emi layout field within this block; the EMI
                    // amount is shown in black through HTML.
                    String emi = "EMI starts at <font color=\"#000000\">Rs." + emi_start_with + "</font>";
                    emi_tv.setText(CommonUtils.fromHtml(emi));
                } else {
                    emi.setVisibility(View.GONE);
                }

                bystore.setText(CommonUtils.fromHtml(store_name));

                if (!st_rate.equals("")) {
                    storeRatingsDetails.setRating(Float.valueOf(st_rate));
                }

                // "0", "NO", "No" and "" all mean free delivery and are stored as "0", which keeps
                // option's integer parse working. For example, "No" becomes "0" and shows "Free
                // home delivery".
                if (ship_charge.equals("0") || ship_charge.equals("NO") || ship_charge.equals("No") || ship_charge.equals("")) {
                    ship_charge = "0";
                    sdtext.setText("Delivery in " + p_del_day + "\n" + "Free home delivery");
                } else {
                    sdtext.setText("Delivery in " + p_del_day + "\n" + ship_charge + " Rs. Delivery charges Per Product");
                }

                // DiliveryAvb
                if (p_cod.equals("0")) {
                    cash_d_avb.setText("Cash on delivery is available ");
                    DiliveryAvb.setVisibility(View.VISIBLE);
                } else if (p_cod.equals("1")) {
                    cash_d_avb.setText("Cash on delivery is Not available ");
                    DiliveryAvb.setVisibility(View.GONE);
                }
                if (ischart.equals("1")) {
                    sizechart.setVisibility(View.VISIBLE);
                } else {
                    sizechart.setVisibility(View.GONE);
                }

                // Description
                ProductDisc.setText(CommonUtils.fromHtml(p_s_des));
                // Features
                if ("0".equals(product_features_status)) {
                    viewFeatures.setVisibility(View.GONE);
                }

                // The star counts must all be integer strings. Integer.valueOf throws on "" or
                // text, for example when the rating array was empty.
                int total = Integer.valueOf(oneStars) + Integer.valueOf(twoStars) + Integer.valueOf(threeStars) + Integer.valueOf(fourStars) + Integer.valueOf(fiveStars);

                RatingsHead.setText(f_rats);
                productRatings.setRating(Float.valueOf(f_rats));
                totalRatings.setText("(Total " + String.valueOf(total) + " Ratings & Review)");
                // The review link is hidden when the average rating is exactly "0".
                if ("0".equals(f_rats)) {
                    readReviews.setVisibility(View.GONE);
                }
                tvOneStarTotal.setText("(" + oneStars + ")");
                tvTwoStarTotal.setText("(" + twoStars + ")");
                tvThreeStarTotal.setText("(" + threeStars + ")");
                tvFourStarTotal.setText("(" + fourStars + ")");
                tvFiveStarTotal.setText("(" + fiveStars + ")");


                // Each bar shows its star count as a percentage of all ratings. For example, 6
                // five-star ratings out of 8 give 75.
                progress5.setProgress(calculateAvgRatings(Integer.valueOf(fiveStars), total));
                progress4.setProgress(calculateAvgRatings(Integer.valueOf(fourStars), total));
                progress3.setProgress(calculateAvgRatings(Integer.valueOf(threeStars), total));
                progress2.setProgress(calculateAvgRatings(Integer.valueOf(twoStars), total));
                progress1.setProgress(calculateAvgRatings(Integer.valueOf(oneStars), total));

                loading_prod.setVisibility(View.GONE);
                toolbar_progress_bar.setVisibility(View.INVISIBLE);
                // Stock "0" disables the heart and replaces the cart bar with the out-of-stock
                // label. "1" shows the heart and the bar. Other values leave them hidden as
                // onPreExecute set them.
                if ("0".equals(product_stock)) {
                    wish.setEnabled(false);
                    c_op.setVisibility(View.GONE);
                    osp.setVisibility(View.VISIBLE);
                } else if ("1".equals(product_stock)) {
                    wish.setVisibility(View.VISIBLE);
                    c_op.setVisibility(View.VISIBLE);
                    osp.setVisibility(View.GONE);
                }

                // A video adds its thumbnail at index 0 so the video becomes the first gallery
                // page; MyPagerAdapter detects it by the thumbnail host.
                if (!p_video.equals("")) {
                    list.add(0, "http://img.youtube.com/vi/" + p_video + "/0.jpg");
                }
                // Setting the adapter again rebuilds every page from the now complete list,
                // including the images GetImages appended.
                viewPager.setAdapter(myPagerAdapter);

                // Dots are built only now, after the final page count is known.
                setUiPageViewController();
                // Recording the view here means it is recorded only after the details have loaded
                // successfully.
                addToRecent();
            } else {
                registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                setContentView(R.layout.no_connection_layout);
                Button retry = (Button) findViewById(R.id.retry);
                retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductDetailsNew.this.finish();
                        startActivity(getIntent());
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                });
            }
        }
    }

    /**
     * Gallery adapter over the shared image list. It stores the passed reference, so getCount
     * always reflects the activity's current list.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<String> listtemp;

        MyPagerAdapter(ArrayList<String> list) {
            listtemp = list;
        }

        @Override
        public int getCount() {
            return listtemp.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page loads the listed thumbnail first, then the full image from the same path
            // without the "/thumbs/" segment (for example a/thumbs/b.jpg becomes a/b.jpg), resized
            // to fit 1000 × 1000. The thumbnail is hidden 100 ms after the full image arrives; a
            // failed full image hides its own view and leaves the thumbnail.
            View view = LayoutInflater.from(ProductDetailsNew.this).inflate(R.layout.pager_layout, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.cover);
            final ImageView hdImageView = (ImageView) view.findViewById(R.id.cover_hd);
            RelativeLayout v = (RelativeLayout) view.findViewById(R.id.video);
            final String image = listtemp.get(position);
            Picasso.get().load(image).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    Picasso.get().load(image.replace("/thumbs/", "/")).resize(1000, 1000).centerInside().into(hdImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setVisibility(View.GONE);
                                }
                            }, 100);
                        }

                        @Override
                        public void onError(Exception e) {
                            hdImageView.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {

                }
            });

            // Pages whose URL is a video thumbnail show the video overlay; every other page hides
            // it.
            if (listtemp.get(position).contains("http://img.youtube.com/")) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }

            // A tap on a scrolled page only scrolls to the top. Otherwise a video page opens the
            // player with p_video, and an image page opens the full-screen viewer with the whole
            // list and the tapped index, using a shared-element transition named "image" on the
            // full-size view.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isscroll) {
                        pdsv.fullScroll(NestedScrollView.FOCUS_UP);
                    } else {
                        if (listtemp.get(position).contains("http://img.youtube.com/")) {
                            Intent intent = new Intent(ProductDetailsNew.this, YoutubePlayerActivity.class);
                            intent.putExtra("id", p_video);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        } else {
                            Intent intent = new Intent(ProductDetailsNew.this, FullImageView.class);
                            intent.putExtra("p_slug_id", p_slug_id);
                            intent.putStringArrayListExtra("imgs", (ArrayList<String>) listtemp);
                            intent.putExtra("pos", position);
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ProductDetailsNew.this, hdImageView, "image");
                            startActivity(intent, options.toBundle());
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    }
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Casts to RelativeLayout, so the root of pager_layout is assumed to be a
            // RelativeLayout.
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Checks delivery to the six-character pincode typed by the user. A non-cancelable dialog
     * blocks the screen until the reply is shown.
     */
    private class CheckPincode extends AsyncTask<String, String, String> {
        String success;
        JSONObject jsonObj;
        ProgressDialog pd;
        String msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the keyboard before the dialog appears, so the result text is not covered.
            InputMethodManager inputManager = (InputMethodManager) ProductDetailsNew.this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(ProductDetailsNew.this.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            pd = new ProgressDialog(ProductDetailsNew.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            final String HttpURL = "https://www.store.example/api.php?apiname=delivery_pin&pincode=" + etCheckPin.getText().toString();
            AsyncHttpClient client = new SyncHttpClient();
            client.post(HttpURL, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String data) {
                    if (data != null) {
                        try {
                            jsonObj = new JSONObject(data);
                            success = jsonObj.getString("success");
                            msg = jsonObj.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            tvcheckStatus.setVisibility(View.VISIBLE);
            // Only the exact string "true" counts as deliverable and is shown in the primary
            // colour. Anything else, including no reply, is shown in red with the server message,
            // which is null when parsing failed.
            if ("true".equals(success)) {
                tvcheckStatus.setText(msg);
                tvcheckStatus.setTextColor(ContextCompat.getColor(ProductDetailsNew.this, R.color.ColorPrimary));

            } else {
                tvcheckStatus.setText(msg);
                tvcheckStatus.setTextColor(Color.parseColor("#C62828"));
            }
            if (pd != null) {
                pd.dismiss();
            }

        }
    }

    /**
     * Fetches the colour and size variants of the product group by slug, with a 60 s timeout. The
     * two arrays are parsed in separate try blocks, so a missing group_color still lets group_size
     * load and the other way round.
     */
    private class GetColorSize extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            String HttpURL = "https://www.store.example/api.php?apiname=product_group&product_slug=" + p_slug_id;
            Log.e("color size > ", HttpURL);
            SyncHttpClient client = new SyncHttpClient();
            client.setTimeout(60000);
            client.post(HttpURL, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String data) {
                    Log.e("color size > ", data);
                    if (data != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            JSONArray category1 = jsonObj.getJSONArray("group_color");
                            for (int j = 0; j < category1.length(); j++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject jo = category1.getJSONObject(j);
                                map.put("variation_id", jo.getString("variation_id"));
                                map.put(TAG_PRODUCT_ID, jo.getString(TAG_PRODUCT_ID));
                                map.put(TAG_PRODUCT_SLUG, jo.getString(TAG_PRODUCT_SLUG));
                                map.put("color_code", jo.getString("color_code"));
                                map.put(TAG_PRODUCT_PRICE, jo.getString(TAG_PRODUCT_PRICE));
                                map.put(TAG_PRODUCT_SELLING_PRICE, jo.getString(TAG_PRODUCT_SELLING_PRICE));
                                map.put("product_save_percentage", jo.getString("product_save_percentage"));
                                map.put("product_avg_rates", jo.getString("product_avg_rates"));
                                map.put(TAG_PRODUCT_IMAGE, jo.getString(TAG_PRODUCT_IMAGE));
                                map.put("color", jo.getString("color"));
                                map.put("price", jo.getString("price"));
                                map.put("quantity", jo.getString("quantity"));
                                map.put(TAG_PRODUCT_NAME, jo.getString(TAG_PRODUCT_NAME));
                                Product_Colors.add(map);
                            }
                        } catch (JSONException e) {
                            Log.e("error", e.toString());
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            JSONArray category1 = jsonObj.getJSONArray("group_size");
                            for (int j = 0; j < category1.length(); j++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject jo = category1.getJSONObject(j);
                                map.put("variation_id", jo.getString("variation_id"));
                                map.put("size", jo.getString("size"));
                                map.put("mrp_price", jo.getString("mrp_price"));
                                map.put("selling_price", jo.getString("selling_price"));
                                map.put("quantity", jo.getString("quantity"));
                                map.put(TAG_PRODUCT_COD, jo.getString(TAG_PRODUCT_COD));
                                map.put("discount", jo.getString("discount"));
                                Product_Sizes.add(map);
                            }
                        } catch (JSONException e) {
                            Log.e("error", e.toString());
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The whole variant section is hidden when neither list has entries.
            if (Product_Colors.size() > 0 || Product_Sizes.size() > 0) {
                color_size.setVisibility(View.VISIBLE);

                if (Product_Colors.size() > 0) {
                    Colors colors = new Colors(Product_Colors);
                    rvColor.setAdapter(colors);
                    productColor.setVisibility(View.VISIBLE);
                } else {
                    productColor.setVisibility(View.GONE);
                }
                if (Product_Sizes.size() > 0) {
                    // A first size whose variation_id is the string "null" means the sizes are not
                    // real variants, so the size strip stays hidden.
                    if (Product_Sizes.get(0).get("variation_id").equals("null")) {
                        productSize.setVisibility(View.GONE);
                    } else {
                        Size size = new Size(Product_Sizes);
                        rvSize.setAdapter(size);
                        productSize.setVisibility(View.VISIBLE);
                    }
                } else {
                    productSize.setVisibility(View.GONE);
                }
            } else {
                color_size.setVisibility(View.GONE);
            }
            // Marks the size strip as selected whether or not it has an adapter.
            rvSize.setSelected(true);

        }
    }

    /**
     * Collects the product's listing images by slug. Entries equal to the bare thumbs directory
     * URL, which carry no file name, are skipped.
     */
    private class GetImages extends AsyncTask<String, String, String> {
        String listingimage;
        JSONObject jsonObj;
        ArrayList<String> more = new ArrayList<>();

        @Override
        protected String doInBackground(String... arg0) {
            String HttpURL = "https://www.store.example/api.php?apiname=product_image&product_slug=" + p_slug_id;
            AsyncHttpClient client = new SyncHttpClient();
            client.post(HttpURL, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String data) {
                    Log.e("Image Data", data);
                    if (data != null) {
                        try {
                            jsonObj = new JSONObject(data);
                            JSONArray category1 = jsonObj.getJSONArray("product_image");
                            for (int j = 0; j < category1.length(); j++) {
                                JSONObject jo = category1.getJSONObject(j);
                                listingimage = jo.getString("listing_image");
                                if (!"https://www.store.example/products/thumbs/".equals(listingimage)) {
                                    more.add(listingimage);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("error Image", e.toString());
                            e.printStackTrace();
                        }

                    } else {
                        // Only a null body sets isloading; a parse error just logs and leaves the
                        // gallery with the intent image.
                        isloading = true;
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    Log.e("error1", "" + statusCode);
                    Log.e("error2", "" + Arrays.toString(headers));
                    Log.e("error3", "" + s);
                    Log.e("error4", "" + throwable);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Appends after the intent image, so the first page stays the image that was shown
            // while loading.
            list.addAll(more);
            myPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter for related products. A tap opens a new ProductDetailsNew for that product,
     * passing the extras onCreate reads.
     */
    private class CustomAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> product_data;
        private SparseBooleanArray checkBoxState;

        private CustomAdapter(ArrayList<HashMap<String, String>> product_data) {
            this.product_data = product_data;
            checkBoxState = new SparseBooleanArray(product_data.size());
        }

        @Override
        public int getCount() {
            // Counts Product_Similar, which is the same list passed to the constructor.
            return Product_Similar.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            LayoutInflater mInflater = (LayoutInflater)
                    parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a row and caches its child views in a Holder only when no recycled view is
            // offered; recycled rows reuse the stored Holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.viewall_item_grid_new, null);
                // set up the ViewHolder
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
                // store the holder with the view.
                convertView.setTag(holder);

            } else {
                // reuse the stored viewHolder
                holder = (Holder) convertView.getTag();
                // The listener is cleared before restoring the checked state, so the restore
                // cannot fire a listener left from the row's previous position.
                holder.wish.setOnCheckedChangeListener(null);
                holder.wish.setChecked(checkBoxState.get(position, false));
            }
            // Stock "0" shows the out-of-stock label and disables the heart; "1" re-enables it.
            // This resets rows that were recycled from other items.
            if ("0".equals(product_data.get(position).get(TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.VISIBLE);
                holder.wish.setEnabled(false);
            } else if ("1".equals(product_data.get(position).get(TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.GONE);
                holder.wish.setEnabled(true);
            }
            // A discount of exactly "0" makes the old price and percent invisible but keeps their
            // space, so grid cells stay the same height.
            if ("0".equals(product_data.get(position).get(TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.INVISIBLE);
                holder.aPrice.setVisibility(View.INVISIBLE);
            } else if (!"0".equals(product_data.get(position).get(TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.VISIBLE);
                holder.aPrice.setVisibility(View.VISIBLE);
            }

            holder.title.setText(CommonUtils.fromHtml(product_data.get(position).get(TAG_PRODUCT_NAME)));
            holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.aPrice.setText(product_data.get(position).get(TAG_PRODUCT_PRICE) + " Rs.");
            holder.off.setText(CommonUtils.fromHtml(product_data.get(position).get(TAG_PRODUCT_DISCOUNT)) + "% off");
            holder.price.setText(product_data.get(position).get(TAG_PRODUCT_SELLING_PRICE) + " Rs.");
            Picasso.get().load(product_data.get(position).get(TAG_PRODUCT_IMAGE)).placeholder(R.drawable.tsps).into(holder.mainImage);
            // The wish-list control and rating are hidden in this grid, so only the title, prices
            // and image show.
            holder.wishback.setVisibility(View.GONE);
            holder.ratings.setVisibility(View.GONE);
            holder.root_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductDetailsNew.this, ProductDetailsNew.class);
                    intent.putExtra("f_image", product_data.get(position).get(TAG_PRODUCT_IMAGE));
                    intent.putExtra("p_slug_id", product_data.get(position).get(TAG_PRODUCT_SLUG));
                    intent.putExtra("p_name", product_data.get(position).get(TAG_PRODUCT_NAME));
                    intent.putExtra("p_price", product_data.get(position).get(TAG_PRODUCT_PRICE));
                    intent.putExtra("p_s_price", product_data.get(position).get(TAG_PRODUCT_SELLING_PRICE));
                    intent.putExtra("p_discount", product_data.get(position).get(TAG_PRODUCT_DISCOUNT));
                    intent.putExtra("p_rate", product_data.get(position).get(TAG_PRODUCT_AVG_RATE));
                    intent.putExtra("p_id", product_data.get(position).get(TAG_PRODUCT_ID));
                    startActivity(intent);
                    overridePendingTransition(R.anim.up_from_bottom, R.anim.stable);
                }
            });
            holder.wish.setTag(position);

            return convertView;
        }

        /**
         * View cache for one grid cell, stored as the row's tag.
         */
        private class Holder {
            TextView title, oos, aPrice, off;
            TextView price;
            DynamicImageView mainImage;
            CheckBox wish;
            RatingBar ratings;
            FrameLayout root_view;
            RelativeLayout wishback;
            CircularProgressView loadwish;
        }
    }

    /*
    For Size
     */
    private class Size extends RecyclerView.Adapter<ViewHolderCard> {
        SparseBooleanArray spb;

        private Size(ArrayList<HashMap<String, String>> data) {
            // Points Product_Sizes at the list passed in; GetColorSize passes that same field.
            Product_Sizes = data;
            spb = new SparseBooleanArray(Product_Sizes.size());
        }

        @Override
        public ViewHolderCard onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.color_size_item, parent, false);
            return new ViewHolderCard(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolderCard holder, final int position) {
            holder.lk.setVisibility(View.VISIBLE);
            holder.lk.setText(Product_Sizes.get(position).get("size"));
            // spb holds at most one true entry, so only the tapped size binds as checked.
            holder.lk.setChecked(spb.get(position));
            holder.lk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sspos = position;
                    selsize = Product_Sizes.get(position).get("size");
                    selsvID = Product_Sizes.get(position).get("variation_id");
                    p_price = Product_Sizes.get(position).get("mrp_price");
                    p_s_price = Product_Sizes.get(position).get("selling_price");
                    p_discount = Product_Sizes.get(position).get("discount");
                    price.setText(p_s_price + " Rs.");
                    if ("0".equals(p_discount)) {
                        mPrice.setVisibility(View.GONE);
                        off.setVisibility(View.GONE);
                    } else {
                        mPrice.setVisibility(View.VISIBLE);
                        off.setVisibility(View.VISIBLE);
                    }
                    p_cod = Product_Sizes.get(position).get(TAG_PRODUCT_COD);
                    // Same COD mapping as the details response: "0" available and shown, "1"
                    // unavailable and hidden.
                    if (p_cod.equals("0")) {
                        cash_d_avb.setText("Cash on delivery is available ");
                        DiliveryAvb.setVisibility(View.VISIBLE);
                    } else if (p_cod.equals("1")) {
                        cash_d_avb.setText("Cash on delivery is Not available ");
                        DiliveryAvb.setVisibility(View.GONE);
                    }

                    mPrice.setText(p_price + " Rs.");
                    off.setText(CommonUtils.fromHtml(p_discount + "% off"));

                    // Both branches end with spb holding only the tapped position. For example,
                    // tapping 2 after 0 leaves {2: true}, and notifyDataSetChanged rebinds every
                    // radio to match.
                    if (spb.size() == 0) {
                        spb.put(position, true);
                    } else if (spb.size() > 0) {
                        spb.clear();
                        spb.put(position, true);
                    }

                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            return Product_Sizes.size();
        }
    }

    /*
    For Colors
     */
    private class Colors extends RecyclerView.Adapter<ViewHolderCard> {

        /**
         * Colour swatch adapter. Each colour is a separate product, so a tap opens that product's
         * page instead of changing state here.
         */
        private Colors(ArrayList<HashMap<String, String>> product_data) {
            Product_Colors = product_data;
        }

        @Override
        public ViewHolderCard onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.color_size_item, parent, false);
            return new ViewHolderCard(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolderCard holder, final int position) {
            holder.color.setVisibility(View.VISIBLE);
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named colour and throws on
            // anything else from the response.
            String cc = Product_Colors.get(position).get("color_code");
            holder.color.setCardBackgroundColor(android.graphics.Color.parseColor(cc));
            holder.color.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the colour already shown just scrolls up. Another colour opens its
                    // own page and finishes this one, so back does not return to the previous
                    // colour.
                    if (p_slug_id.equals(Product_Colors.get(position).get(TAG_PRODUCT_SLUG))) {
                        pdsv.fullScroll(NestedScrollView.FOCUS_UP);
                    } else {
                        Intent intent = new Intent(ProductDetailsNew.this, ProductDetailsNew.class);
                        intent.putExtra("f_image", Product_Colors.get(position).get(TAG_PRODUCT_IMAGE));
                        intent.putExtra("p_slug_id", Product_Colors.get(position).get(TAG_PRODUCT_SLUG));
                        intent.putExtra("p_name", Product_Colors.get(position).get(TAG_PRODUCT_NAME));
                        intent.putExtra("p_price", Product_Colors.get(position).get(TAG_PRODUCT_PRICE));
                        intent.putExtra("p_s_price", Product_Colors.get(position).get(TAG_PRODUCT_SELLING_PRICE));
                        intent.putExtra("p_discount", Product_Colors.get(position).get("product_save_percentage"));
                        intent.putExtra("p_rate", Product_Colors.get(position).get("product_avg_rates"));
                        intent.putExtra("p_id", Product_Colors.get(position).get(TAG_PRODUCT_ID));
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return Product_Colors.size();
        }

    }

    /**
     * One holder for the shared colour/size item layout. Each adapter makes only its own view
     * visible: the colour card or the size radio button.
     */
    private class ViewHolderCard extends RecyclerView.ViewHolder {
        public CardView color;
        public RadioButton lk;

        private ViewHolderCard(View itemView) {
            super(itemView);
            color = (CardView) itemView.findViewById(R.id.cvColor);
            lk = (RadioButton) itemView.findViewById(R.id.radiosize);
        }
    }

}
