/*
 * Shows a grid of products read from JSON text in the launching intent, then fetches further pages
 * from a server as the user scrolls near the end. onCreate sets up the grid, its footer spinners
 * and the scroll listener, and two seconds later ReadLoad parses the "url" extra under the "array"
 * key into Product_List and installs CustomAdapter over it; GetProducts2 appends later pages to
 * that same list. Each cell's wish checkbox starts Add_WishList or Delete_WishList, which call the
 * server and then mirror a confirmed result into the local wishlist table. The shared fields pos
 * and flagload tie a running wish request to the row that shows a spinner, loadingData gates
 * paging, and the local wish and cart lists are reread from Cart_Product_DB to mark rows and set
 * menu badges.
 */
package priretro.in.search_productresult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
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
import priretro.in.productresult.ProductDetailsNew;
import priretro.in.productresult.WishList;
import priretro.in.userlogin.LogInPage;

import in.CircularProgressView;
import in.DynamicImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_Best_Products extends MainActivity implements ObservableScrollViewCallbacks {
    /**
     * JSON keys used both to read each product object and as keys of the per-row HashMap, so
     * ReadLoad, GetProducts2, the adapter and the detail intent all rely on these same names.
     */
    private static final String TAG_PRODUCT_ID = "product_id";
    private static final String TAG_PRODUCT_STOCK = "product_stock";
    private static final String TAG_PRODUCT_NAME = "product_name";
    private static final String TAG_PRODUCT_PRICE = "product_price";
    private static final String TAG_PRODUCT_SELLING_PRICE = "product_selling_price";
    private static final String TAG_PRODUCT_DISCOUNT = "product_discount";
    private static final String TAG_PRODUCT_IMAGE = "product_image";
    private static final String TAG_PRODUCT_AVG_RATE = "product_avg_rate";
    private static final String TAG_PRODUCT_SLUG = "product_slug";
    CircularProgressView loading;
    TextView no_prods;
    LinearLayout loading1, loading2;
    ConnectionDetector ct;
    /**
     * u_id is the saved user id from "MyPrefs" key "id", or null if none is saved, and is sent
     * with each wishlist request; nacount holds the "count" field of the first response and feeds
     * the toolbar subtitle.
     */
    String u_id = "", nacount;
     RelativeLayout filtering;
    LinearLayout cop;
    ObservableGridView gv;
    ObservableListView lv;
    /**
     * Written by the HTTP handler inside the wish tasks' doInBackground and returned as the task
     * result, so onPostExecute sees the server's "success" value.
     */
    String success = "";
    Button btstoreDetail, btstoreReview;
    RelativeLayout filt;
    View status_view;
    /**
     * The CustomAdapter constructor overwrites this with its argument; ReadLoad passes this same
     * value, so the grid cell layout stays in use.
     */
    int layoutResourceId = R.layout.viewall_item_grid_new;
    ArrayList<Wishlist_model> WishList;
    /**
     * Product_List is the adapter's backing list: the adapter keeps a reference to it, so
     * appending a page and calling notifyDataSetChanged shows the new rows. Product_List2 holds
     * just the most recently fetched page.
     */
    ArrayList<HashMap<String, String>> Product_List;
    ArrayList<HashMap<String, String>> Product_List2;
    /**
     * Static and replaced each time ReadLoad finds products; onResume, the wish tasks,
     * keepWishList and RemoovetoWishList all reach the adapter through it.
     */
    public static CustomAdapter ca;
    /**
     * Position of the row whose wish box was last toggled, set in the checkbox listener before a
     * task starts; the tasks read Product_List.get(pos) when they finish, and getView shows the
     * spinner on the row with that slug. It starts at 0, so getView reads the first product before
     * any toggle.
     */
    int pos;
    /**
     * True while a page is loading, and left true once paging has ended (a short or empty page, or
     * the best_seller array), which stops the scroll listener and getP2 from starting
     * GetProducts2.
     */
    boolean loadingData = false;
    /**
     * True from a wish task's onPreExecute to its onPostExecute; while set, the checkbox listener
     * restores the cached state instead of acting, and getView swaps the checkbox for a spinner on
     * the pos row.
     */
    boolean flagload = false;
    /**
     * Binds each product map to a grid cell and keeps a per-position cache of which rows are on
     * the wishlist, which the wish tasks and onResume clear and rebuild.
     */
    public class CustomAdapter extends BaseAdapter {

        Context context;
        /**
         * Maps adapter position to wished; getView only ever puts true into it from the wish list,
         * so a row shows unchecked again only after the cache is cleared in onResume, keepWishList
         * or RemoovetoWishList, or a toggle stores false.
         */
        public SparseBooleanArray checkBoxState;
        ArrayList<HashMap<String, String>> product_data;
        private LayoutInflater inflater = null;
        boolean wishAllowed = false;

        public CustomAdapter(Context context, int layoutResourceId,
                             ArrayList<HashMap<String, String>> product_data) {
            this.context = context;
            this.product_data = product_data;
            New_Best_Products.this.layoutResourceId = layoutResourceId;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The size argument is only an initial capacity; SparseBooleanArray grows as later
            // pages add positions.
            checkBoxState = new SparseBooleanArray(Product_List.size());
        }

        public int getCount() {
            return product_data.size();
        }

        /**
         * Returns the position itself, not the product map; code that needs row data indexes
         * product_data directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or recycles a cell, fills it from the map at position, marks the wish box from
         * the local wish list, attaches the toggle and tap listeners, and shows the spinner if a
         * wish request for this row's product is running.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final Holder holder;
            // A new cell looks up its subviews once and caches them in a Holder stored as the
            // view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResourceId, null);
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
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // The recycled box still carries the listener bound to its previous position;
                // removing it first stops setChecked from sending a wish request for the wrong
                // product.
                holder.wish.setOnCheckedChangeListener(null);
                holder.wish.setChecked(checkBoxState.get(position, false));
            }
            // Stock "0" shows the out-of-stock label and disables the box, "1" hides the label and
            // enables it; any other value leaves whatever a recycled cell last showed.
            if ("0".equals(product_data.get(position).get(
                    TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.VISIBLE);
                holder.wish.setEnabled(false);
            } else if ("1".equals(product_data.get(position).get(
                    TAG_PRODUCT_STOCK))) {
                holder.oos.setVisibility(View.GONE);
                holder.wish.setEnabled(true);
            }
            // With discount "0" the struck price and the "off" label are made INVISIBLE, so they
            // keep their space and the cell layout does not shift; any other value shows both,
            // e.g. "25" reads "25% off".
            if ("0".equals(product_data.get(position).get(
                    TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.INVISIBLE);
                holder.aPrice.setVisibility(View.INVISIBLE);
            } else if (!"0".equals(product_data.get(position).get(
                    TAG_PRODUCT_DISCOUNT))) {
                holder.off.setVisibility(View.VISIBLE);
                holder.aPrice.setVisibility(View.VISIBLE);
            }
            holder.wish.setVisibility(View.VISIBLE);
            holder.title
                    .setText(Html.fromHtml(product_data.get(position).get(
                            TAG_PRODUCT_NAME)));
            // The strike-through flag is OR-ed into the existing flags, so binding the same
            // recycled view again keeps it set without adding anything.
            holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            // Prefixes the price with the rupee sign.
            holder.aPrice.setText("\u20B9 " + Html.fromHtml(product_data.get(position).get(
                    TAG_PRODUCT_PRICE)));
            holder.off
                    .setText(Html.fromHtml(product_data.get(position).get(
                            TAG_PRODUCT_DISCOUNT))
                            + "% off");
            holder.price
                    .setText("\u20B9 " + Html.fromHtml(product_data.get(position).get(
                            TAG_PRODUCT_SELLING_PRICE)));

            // Picasso loads the image asynchronously, showing the placeholder until it arrives; a
            // new load into a recycled image view replaces that view's previous request.
            Picasso.get()
                    .load(product_data.get(position).get(
                            TAG_PRODUCT_IMAGE))
                    .placeholder(R.drawable.tsps)
                    .into(holder.mainImage);
            // The rating bar's progress drawable is layered: the whole layer set is tinted orange
            // first, then layer 0 is tinted again with the counter colour, so the later call wins
            // for the empty stars.
            LayerDrawable ratingStars = (LayerDrawable) holder.ratings.getProgressDrawable();
            ratingStars.setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
            ratingStars.getDrawable(0).setColorFilter(getResources().getColor(R.color.counter_text_color), PorterDuff.Mode.SRC_ATOP);
            // The average rate must parse as a float; Float.valueOf throws NumberFormatException
            // otherwise.
            holder.ratings.setRating(Float.valueOf(product_data.get(position).get(TAG_PRODUCT_AVG_RATE)));
            // Rereads the wishlist table on every bind, then marks this position if any wished
            // slug equals the row's slug; e.g. wished slugs "a" and "b" with row slug "b" put true
            // at this position.
            GetAllWish();
            for (int i = 0; i < WishList.size(); i++) {
                if (product_data.get(position).get(TAG_PRODUCT_SLUG).equals(WishList.get(i).getProductSlug())) {
                    checkBoxState.put(position, true);
                    break;
                }
            }
            // The box is checked from the cache before the new listener is attached, so this call
            // never sends a request.
            holder.wish.setChecked(checkBoxState.get(position, false));
            holder.wish
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Login state is read from the text of the inherited login view:
                            // "Login" means signed out, so the box is unchecked and the login
                            // screen opens with request code 0.
                            if (login.getText().toString().equals("Login")) {
                                holder.wish.setChecked(false);
                                Intent ba = new Intent(New_Best_Products.this,
                                        LogInPage.class);
                                startActivityForResult(ba, 0);
                                overridePendingTransition(R.anim.fadein,
                                        R.anim.fadeout);
                            } else if (login.getText().toString()
                                    .equals("Logout")) {
                                // Only one wish request runs at a time; while one is in flight the
                                // toggle is undone by restoring the cached state in the else
                                // branch.
                                if (!flagload) {
                                    pos = position;
                                    if (isChecked) {
                                        // A product already in the cart cannot be wished. The loop
                                        // sets wishAllowed true on each non-matching slug but
                                        // breaks on a match, so the final value is right: with
                                        // cart slugs "x","y" and row "y", it goes true then false
                                        // and stops.
                                        if (CartList.size() != 0) {
                                            for (int i = 0; i < CartList.size(); i++) {
                                                if (product_data
                                                        .get(position)
                                                        .get(TAG_PRODUCT_SLUG)
                                                        .equals(CartList
                                                                .get(i)
                                                                .getP_slug())) {
                                                    holder.wish.setChecked(false);
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Product is already in cart",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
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
                                            // Offline, the box is reverted and the cache is left
                                            // unchanged.
                                            if (ct.isConnected_done()) {
                                                // The cache is updated before the request so a
                                                // rebind during the request keeps the box checked;
                                                // Add_WishList later reads pos to copy this
                                                // product's details into the local table.
                                                checkBoxState.put(position, isChecked);
                                                new Add_WishList()
                                                        .execute(product_data
                                                                .get(position).get(
                                                                        "product_id"));
                                            } else {
                                                holder.wish.setChecked(false);
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "Please check Internet Connection",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        // Unchecking plays a 550 ms rubber-band animation on the
                                        // box, stores false in the cache and starts the delete
                                        // request; offline, the box is put back to checked.
                                        if (ct.isConnected_done()) {
                                            YoYo.with(Techniques.RubberBand).duration(550).playOn(holder.wish);
                                            checkBoxState.put(position, isChecked);
                                            new Delete_WishList()
                                                    .execute(product_data.get(
                                                            position).get(
                                                            "product_id"));
                                        } else {
                                            holder.wish.setChecked(true);
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Please check Internet Connection",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // Rereads the wish list and rebuilds the options menu so the
                                    // badge count is refreshed; the task rereads again after its
                                    // own local write.
                                    GetAllWish();
                                    invalidateOptionsMenu();
                                } else {
                                    holder.wish.setChecked(checkBoxState.get(position, false));
                                }
                            }
                        }
                    });
            // While a request runs, every row whose slug equals the slug at pos shows the spinner
            // instead of the checkbox; because slugs are compared, not positions, duplicates of
            // that product also show it. With no request running, every row shows the checkbox.
            if (flagload) {
                if (Product_List.get(pos).get(TAG_PRODUCT_SLUG)
                        .equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
                    holder.wish.setVisibility(View.GONE);
                    holder.loadwish.setVisibility(View.VISIBLE);
                } else if (!Product_List.get(pos).get(TAG_PRODUCT_SLUG)
                        .equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
                    holder.wish.setVisibility(View.VISIBLE);
                    holder.loadwish.setVisibility(View.GONE);
                }
            } else {
                if (Product_List.get(pos).get(TAG_PRODUCT_SLUG)
                        .equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
                    holder.wish.setVisibility(View.VISIBLE);
                    holder.loadwish.setVisibility(View.GONE);
                } else if (!Product_List.get(pos).get(TAG_PRODUCT_SLUG)
                        .equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
                    holder.wish.setVisibility(View.VISIBLE);
                    holder.loadwish.setVisibility(View.GONE);
                }
            }
            // Tapping a cell opens the product detail screen, passing the row's image, slug, name,
            // prices, discount, rating and id as extras, and plays the slide-up transition.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(New_Best_Products.this,
                            ProductDetailsNew.class);
                    intent.putExtra("f_image", product_data.get(position).get(TAG_PRODUCT_IMAGE));
                    intent.putExtra("p_slug_id", product_data.get(position).get(TAG_PRODUCT_SLUG
                    ));
                    intent.putExtra("p_name", product_data.get(position).get(TAG_PRODUCT_NAME));
                    intent.putExtra("p_price", product_data.get(position).get(TAG_PRODUCT_PRICE));
                    intent.putExtra("p_s_price", product_data.get(position).get(TAG_PRODUCT_SELLING_PRICE));
                    intent.putExtra("p_discount", product_data.get(position).get(TAG_PRODUCT_DISCOUNT));
                    intent.putExtra("p_rate", product_data.get(position).get(TAG_PRODUCT_AVG_RATE));
                    intent.putExtra("p_id", product_data.get(position).get(TAG_PRODUCT_ID));
                    startActivity(intent);
                    overridePendingTransition(R.anim.up_from_bottom,
                            R.anim.stable);
                }
            });
            holder.wish.setTag(position);
            return convertView;
        }

        /**
         * Caches a cell's subviews so recycled cells skip findViewById.
         */
        public class Holder {
            FrameLayout root_view;
            DynamicImageView mainImage;
            CheckBox wish;
            TextView title, off, price, aPrice, oos;
            RatingBar ratings;
            CircularProgressView loadwish;
        }
    }

    /**
     * Loads the next page when broadcast to, if a connection is available and no page is loading
     * and paging has not ended.
     */
    private BroadcastReceiver getP2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles both the action registered in onResume and the connectivity broadcast
            // registered by the scroll listener when offline, so a reconnect can start the pending
            // page load; a load already running is not duplicated.
            if (ct.isConnected_done()) {
                if (!loadingData) new GetProducts2().execute();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Please check Internet Connection", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    Toolbar toolbar;
    ImageView lala_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list layout is inflated into the frameLayout inherited from MainActivity rather than
        // set as the content view.
        getLayoutInflater().inflate(R.layout.viewall, frameLayout);
        // The cart database handle is a static shared field, opened only if no screen has opened
        // it yet; onResume repeats the check.
        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB",
                    Context.MODE_PRIVATE, null);
        // A permit-all thread policy means StrictMode does not flag disk or network access on the
        // main thread, such as the database reads in GetCartData and GetAllWish.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        SharedPreferences sh = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        u_id = sh.getString("id", null);
        ct = new ConnectionDetector(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The drawer indicator is turned off so the up arrow shows; its press is routed through
        // onOptionsItemSelected to onBackPressed.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        String title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title);
        status_view = findViewById(R.id.status_view);
        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        loading = (CircularProgressView) findViewById(R.id.loading);
        no_prods = (TextView) findViewById(R.id.no_prods);
        // The status bar height is looked up by resource name; if the resource is missing the id
        // is 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        // Below Lollipop the spacer view is hidden; otherwise it is sized to the status bar height
        // and ver is set to "L", which onBackPressed uses to choose finishAfterTransition.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            status_view.setVisibility(View.INVISIBLE);
        } else {
            status_view.getLayoutParams().height = height;
            status_view.setVisibility(View.VISIBLE);
            ver = "L";
        }
        selectedPos = -1;
        WishList = new ArrayList<>();
        Product_List = new ArrayList<>();
        filtering = (RelativeLayout) findViewById(R.id.filtering);
        cop = (LinearLayout) findViewById(R.id.c_op);
        btstoreDetail = (Button) findViewById(R.id.btstoreDetail);
        btstoreReview = (Button) findViewById(R.id.btstoreReview);
        filt = (RelativeLayout) findViewById(R.id.filt);
        filt.setVisibility(View.GONE);
        Animation top_ani = AnimationUtils.loadAnimation(this,
                R.anim.up_from_bottom);
        // Each grid cell plays the up-from-bottom animation, starting half an animation duration
        // after the previous one.
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
                top_ani, 0.5f);
        final float density = getResources().getDisplayMetrics().density;
        lv = (ObservableListView) findViewById(R.id.lvViewAll);
        lv.setVisibility(View.GONE);
        gv = (ObservableGridView) findViewById(R.id.gvViewAll);
        gv.setVisibility(View.VISIBLE);
        gv.setScrollViewCallbacks(this);
        gv.setLayoutAnimation(layoutAnimationController);
        // Converts dp to pixels with rounding: at density 2.0, 59 dp gives 118.5 truncated to 118
        // px of top padding and 3 dp gives 6 px at the bottom.
        gv.setPadding(0, (int) (59 * density + 0.5f), 0, (int) (3 * density + 0.5f));
        LayoutInflater mInflater = getLayoutInflater();
        // The grid and the list each get their own footer instance because a view can have only
        // one parent; loading1 is the grid footer's spinner and loading2 the list footer's, and
        // the paging code toggles both together.
        View listFooter = mInflater.inflate(R.layout.load_footer, null);
        lv.addFooterView(listFooter);
        View gridFooter = mInflater.inflate(R.layout.load_footer, null);
        gv.addFooterView(gridFooter);
        loading1 = (LinearLayout) gridFooter.findViewById(R.id.loading);
        loading2 = (LinearLayout) listFooter.findViewById(R.id.loading);
        // Pages in more products once scrolling stops near the end of the grid.
        gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int loadedItems = gv.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Triggers when the last visible position is within 6 of the item count, e.g.
                    // with a count of 40 any last visible position of 34 or more.
                    if (gv.getLastVisiblePosition() >= loadedItems - 6) {
                        // The best_seller array is never paged: loadingData is set true for good
                        // and both footer spinners are removed.
                        if (!"best_seller".equals(getIntent().getStringExtra("array"))) {
                            if (!loadingData) {
                                if (ct.isConnected_done()) {
                                    new GetProducts2().execute();
                                } else {
                                    // Offline, the receiver is registered for connectivity changes
                                    // so the load is retried when the network returns.
                                    registerReceiver(getP2, new IntentFilter(
                                            "android.net.conn.CONNECTIVITY_CHANGE"));
                                }
                            }
                        } else {
                            loadingData = true;
                            loading1.setVisibility(View.GONE);
                            loading2.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // The spinner and icon stay visible until ReadLoad installs an adapter, which happens only
        // if at least one product was parsed.
        loading.setVisibility(View.VISIBLE);
        lala_icon.setVisibility(View.VISIBLE);
        // ReadLoad runs on the main thread 2000 ms later; it parses text already in the intent
        // extras and makes no network call.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ReadLoad(getIntent().getStringExtra("url"), getIntent().getStringExtra("array"));
            }
        }, 2000);
        // Wish and cart lists are read before the first bind so rows and menu badges start
        // correct.
        GetAllWish();
        GetCartData();
    }

    /**
     * Clears the inherited CartList, then copies every field of each cart row from the database
     * into a new model, so repeated calls never duplicate entries.
     */
    private void GetCartData() {
        CartList.clear();
        Cart_Model[] cart_list = Cart_Product_DB.getAllCarts();
        for (int i = 0; i < cart_list.length; i++) {
            Cart_Model cart_model = new Cart_Model();
            cart_model.setId(cart_list[i].getId());
            cart_model.setP_name(cart_list[i].getP_name());
            cart_model.setP_qty(cart_list[i].getP_qty());
            cart_model.setP_price(cart_list[i]
                    .getP_price());
            cart_model.setP_del_time(cart_list[i]
                    .getP_del_time());
            cart_model.setP_ship(cart_list[i].getP_ship());
            cart_model.setP_store(cart_list[i].getP_store());
            cart_model.setP_image(cart_list[i].getP_image());
            cart_model.setP_slug(cart_list[i].getP_slug());
            cart_model.setP_sel_price(cart_list[i]
                    .getP_sel_price());
            cart_model.setP_discount(cart_list[i]
                    .getP_discount());
            cart_model.setP_code(cart_list[i].getP_code());
            cart_model.setP_ratting(cart_list[i]
                    .getP_ratting());
            cart_model.setP_qty_price(cart_list[i]
                    .getP_qty_price());
            cart_model.setP_qty_ship(cart_list[i]
                    .getP_qty_ship());
            cart_model.setP_ID(cart_list[i].getP_ID());
            cart_model.setPcolor(cart_list[i].getPcolor());
            cart_model.setPcolorvId(cart_list[i]
                    .getPcolorvId());
            cart_model.setPsize(cart_list[i].getPsize());
            cart_model.setPsizevId(cart_list[i]
                    .getPsizevId());
            CartList.add(cart_model);
        }
    }

    /**
     * Same clear-and-copy for the local wish list; it runs on every getView bind, in onResume and
     * after each wish request, so WishList always mirrors the table at that moment.
     */
    private void GetAllWish() {
        WishList.clear();
        Wishlist_model[] wish_list = Cart_Product_DB.getWishItems();

        for (int i = 0; i < wish_list.length; i++) {
            Wishlist_model wishlist_model = new Wishlist_model();
            wishlist_model.setID(wish_list[i].getID());
            wishlist_model.setProductName(wish_list[i].getProductName());
            wishlist_model.setProductPrice(wish_list[i].getProductPrice());
            wishlist_model.setProductAvgRates(wish_list[i]
                    .getProductAvgRates());
            wishlist_model.setProductDiscount(wish_list[i]
                    .getProductDiscount());
            wishlist_model.setProductImage(wish_list[i].getProductImage());
            wishlist_model.setProductSellingPrice(wish_list[i]
                    .getProductSellingPrice());
            wishlist_model.setProductSlug(wish_list[i].getProductSlug());
            wishlist_model.setProductID(wish_list[i].getProductID());
            WishList.add(wishlist_model);
        }
    }

    @Override
    protected void onResume() {
        // Logs a screen view under this name to the analytics tracker.
        MyApplication.getInstance().trackScreenView("Product Listing Offers");
        // The user may have logged in from this screen, so the id is read again.
        u_id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("id", null);
        GetAllWish();
        // ca is only assigned once ReadLoad has products, so this guard keeps it from being used
        // before then; clearing the cache makes getView re-mark rows from the current wish list,
        // so items removed on another screen show unchecked.
        if (Product_List.size() > 0) {
            ca.checkBoxState.clear();
            ca.notifyDataSetChanged();
        }
        invalidateOptionsMenu();
        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB",
                    Context.MODE_PRIVATE, null);
        // Registers for the custom action so other code can broadcast a page load; it is
        // unregistered in onPause.
        IntentFilter intentFilter = new IntentFilter(
                "priretro.in.search_productresult.New_Best_Products");
        registerReceiver(getP2, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(getP2);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Adds the wish list item with id 143 and order 130, always shown as an icon; both badges
        // are drawn from list sizes, so each invalidateOptionsMenu call refreshes them.
        menu.add(0, 143, 130, "Wish List")
                .setIcon(R.drawable.wish_notifications)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(false);
        Utils.setBadgeCount(this, (LayerDrawable) menu.findItem(R.id.action_cart_view).getIcon(), CartList.size());
        LayerDrawable badge = (LayerDrawable) menu.findItem(
                143).getIcon();
        Utils.setBadgeCount(this, badge, WishList.size());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home case has no break, so after onBackPressed control still reaches the id check
        // and super.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
        }
        // Opens the wish list screen with request code 14.
        if (id == 143) {
            Intent call_wish = new Intent(this, WishList.class);
            startActivityForResult(call_wish, 14);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open drawer; otherwise it finishes, with a transition when ver is
        // "L", and plays the slide-out animation.
        if (mDrawerLayout.isDrawerOpen(draw)) {
            mDrawerLayout.closeDrawer(draw);
        } else {
            if (ver.equals("L")) {
                finishAfterTransition();
            } else {
                finish();
            }
            overridePendingTransition(R.anim.stable, R.anim.slide_out_right);
        }
    }

    /**
     * Deletes every local wishlist row whose slug equals p_slug. Then
     * all checkbox states are cleared and only pos is re-marked if still present. Other rows are
     * re-marked when getView next runs.
     */
    private void RemoovetoWishList(String p_slug, int pos) {
        // Deletes by ID using a fresh model that carries only the ID, for every entry whose slug
        // matches, so duplicate rows for one product are all removed.
        for (int i = 0; i < WishList.size(); i++) {
            if (p_slug.equals(WishList.get(i).getProductSlug())) {
                Wishlist_model wishlist_model = new Wishlist_model();
                wishlist_model.setID(WishList.get(i).getID());
                WishList.get(i).setID(WishList.get(i).getID());
                Cart_Product_DB.deletewishlistData(wishlist_model);
            }
        }
        // Clears the whole cache, rereads the table, then re-marks only pos if its product is
        // still wished.
        ca.checkBoxState.clear();
        GetAllWish();
        for (int i = 0; i < WishList.size(); i++) {
            if (Product_List.get(pos).get(TAG_PRODUCT_SLUG)
                    .equals(WishList.get(i).getProductSlug())) {
                ca.checkBoxState.put(pos, true);
                break;
            }
        }
    }

    /**
     * Sends an add-to-wishlist request and, if the server answers "true", copies the product at
     * pos into the local wishlist table.
     */
    public class Add_WishList extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Setting flagload and redrawing shows the spinner on the pos row and blocks further
            // toggles.
            flagload = true;
            ca.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            String id = args[0];
            String url = "https://www.shop.example/api.php?apiname=whishlist"
                    + "&" + "USER_PK_ID" + "=" + u_id + "&"
                    + "product_id" + "=" + id;
            // The synchronous client runs the handler before post returns, so success is already
            // set when it is returned. It is reset first, so a failed request returns "".
            success = "";
            SyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> " + responseString);
                    if (responseString != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(
                                    responseString);
                            // getString also returns a JSON boolean true as the text "true"; a
                            // missing field throws, is caught, and success stays "".
                            success = jsonObj.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler",
                                "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
            return success;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // flagload is cleared before either branch so the next redraw swaps the spinner back
            // for the checkbox.
            flagload = false;
            // Unless the server added it, the local wishlist stays and the rows are drawn again
            // from it.
            if (!"true".equals(result)) {
                keepWishList();
                return;
            }
            ca.notifyDataSetChanged();
            Toast.makeText(New_Best_Products.this,
                    "Product Added to wish list..", Toast.LENGTH_SHORT).show();

            // Copies name, selling price, price, discount, rating, image, slug and id of the
            // product at pos into the local wishlist table.
            CommonUtils.AddtoWishList(
                    Product_List.get(pos).get(TAG_PRODUCT_NAME),
                    Product_List.get(pos).get(TAG_PRODUCT_SELLING_PRICE),
                    Product_List.get(pos).get(TAG_PRODUCT_PRICE),
                    Product_List.get(pos).get(TAG_PRODUCT_DISCOUNT),
                    Product_List.get(pos).get(TAG_PRODUCT_AVG_RATE),
                    Product_List.get(pos).get(TAG_PRODUCT_IMAGE),
                    Product_List.get(pos).get(TAG_PRODUCT_SLUG),
                    Product_List.get(pos).get(TAG_PRODUCT_ID));
            // Rereads the wish list so the menu badge count includes the new item.
            GetAllWish();
            invalidateOptionsMenu();
        }
    }

    /**
     * For a wish request that the server did not confirm: the local wish list stays, and the rows
     * are drawn again from it.
     */
    private void keepWishList() {
        // Clearing the cache lets getView recheck every row against the unchanged wishlist table,
        // so the box the user just toggled shows its stored state again.
        ca.checkBoxState.clear();
        ca.notifyDataSetChanged();
        Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a remove-from-wishlist request and, if the server answers "true", deletes the product
     * at pos from the local wishlist table.
     */
    public class Delete_WishList extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            flagload = true;
            ca.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            String id = args[0];
            String url = "https://www.shop.example/api.php?apiname=whishlist_delete"
                    + "&"
                    + "USER_PK_ID"
                    + "="
                    + u_id
                    + "&"
                    + "product_id"
                    + "=" + id;
            success = "";
            SyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> " + responseString);
                    if (responseString != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(
                                    responseString);
                            success = jsonObj.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler",
                                "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
            return success;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            flagload = false;
            // Unless the server removed it, the local wishlist stays and the rows are drawn again
            // from it.
            if (!"true".equals(result)) {
                keepWishList();
                return;
            }
            ca.notifyDataSetChanged();
            Toast.makeText(New_Best_Products.this,
                    "Product Removed from wish list..", Toast.LENGTH_SHORT)
                    .show();
            // Deletes the local rows for this slug and rebuilds the checkbox cache for pos.
            RemoovetoWishList(Product_List.get(pos).get(TAG_PRODUCT_SLUG),
                    pos);
            GetAllWish();
            invalidateOptionsMenu();
        }
    }

    /**
     * The first page comes from the intent, and GetProducts2 increments before each request, so
     * the first fetch asks for page 2.
     */
    int current_page = 1;
    String success1 = "", ver = "";

 /**
  * Parses json as an object whose "success" must not be "false", reading the product array under
  * key into Product_List; a missing field throws JSONException, which ends parsing but keeps the
  * rows already added. The adapter is installed only if at least one product was read.
  */
 private    void ReadLoad(String json, String key) {
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                success1 = jsonObj.getString("success");
                if (!success1.equals("false")) {
                    JSONArray category = jsonObj.getJSONArray(key);
                    // looping through all products
                    for (int i = 0; i < category.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject c = category.getJSONObject(i);
                        String id = c.getString(TAG_PRODUCT_ID);
                        String product_stock = c.getString(TAG_PRODUCT_STOCK);
                        String name = c.getString(TAG_PRODUCT_NAME);
                        String price = c.getString(TAG_PRODUCT_PRICE);
                        String selling_price = c
                                .getString(TAG_PRODUCT_SELLING_PRICE);
                        String discount = c.getString(TAG_PRODUCT_DISCOUNT);
                        String image = c.getString(TAG_PRODUCT_IMAGE);
                        String avg_rate = c
                                .getString(TAG_PRODUCT_AVG_RATE);
                        String slug = c.getString(TAG_PRODUCT_SLUG);
                        map.put(TAG_PRODUCT_ID, id);
                        map.put(TAG_PRODUCT_STOCK, product_stock);
                        map.put(TAG_PRODUCT_NAME, name);
                        map.put(TAG_PRODUCT_PRICE, price);
                        map.put(TAG_PRODUCT_SELLING_PRICE, selling_price);
                        map.put(TAG_PRODUCT_DISCOUNT, discount);
                        map.put(TAG_PRODUCT_IMAGE, image);
                        map.put(TAG_PRODUCT_AVG_RATE, avg_rate);
                        map.put(TAG_PRODUCT_SLUG, slug);
                        Product_List.add(map);
                    }
                    // Read after the loop, so nacount is set only if every product parsed.
                    nacount = jsonObj.getString("count");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Product_List.size() > 0) {
            ca = new CustomAdapter(this, layoutResourceId,
                    Product_List);
            gv.setAdapter(ca);
            lala_icon.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            // An empty "count" extra shows the number of loaded rows, e.g. 20 rows gives "20
            // Products"; any other value, including no extra at all, shows nacount.
            if ("".equals(getIntent().getStringExtra("count"))) {
                toolbar.setSubtitle(Product_List.size()+"  Products");
            } else {
                toolbar.setSubtitle(nacount+"  Products");
            }
        }
    }

    /**
     * Fetches the next page from the "loadingurl" extra and appends it to Product_List, decides
     * whether paging has ended, and undoes the page counter when the request fails.
     */
    private class GetProducts2 extends AsyncTask<Void, Void, Void> {
        JSONArray category = null;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            // Set before the background work starts so scroll events during the load do not start
            // a second task.
            loadingData = true;
            loading1.setVisibility(View.VISIBLE);
            loading2.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            current_page++;
            // The page number is appended to the loading URL, e.g. page 3 adds "&page=3".
            String url = getIntent().getStringExtra("loadingurl");
            url = url + "&page=" + current_page;
            Product_List2 = new ArrayList<>();
            Log.e("Urls", url);
            SyncHttpClient client = new SyncHttpClient();
            // SyncHttpClient runs the handler before post returns, so Product_List2 is filled by
            // the time doInBackground returns. A failed request (onFailure or no body) marks the
            // page failed, and onPostExecute puts the page counter back.
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> " + responseString);
                    if (responseString != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(responseString);
                            // Later pages are read under the same array key as the first; a parse
                            // error part way keeps the rows read so far and does not mark the page
                            // failed.
                            category = jsonObj.getJSONArray(getIntent().getStringExtra("array"));
                            // looping through all products
                            for (int i = 0; i < category.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject c = category.getJSONObject(i);
                                String id = c.getString(TAG_PRODUCT_ID);
                                String stock = c.getString(TAG_PRODUCT_STOCK);
                                String name = c.getString(TAG_PRODUCT_NAME);
                                String price = c.getString(TAG_PRODUCT_PRICE);
                                String sprice = c
                                        .getString(TAG_PRODUCT_SELLING_PRICE);
                                String discount = c.getString(TAG_PRODUCT_DISCOUNT);
                                String r_image = c.getString(TAG_PRODUCT_IMAGE);
                                String rating = c.getString(TAG_PRODUCT_AVG_RATE);
                                String slug = c.getString(TAG_PRODUCT_SLUG);
                                map.put(TAG_PRODUCT_ID, id);
                                map.put(TAG_PRODUCT_STOCK, stock);
                                map.put(TAG_PRODUCT_NAME, name);
                                map.put(TAG_PRODUCT_PRICE, price);
                                map.put(TAG_PRODUCT_SELLING_PRICE, sprice);
                                map.put(TAG_PRODUCT_DISCOUNT, discount);
                                map.put(TAG_PRODUCT_IMAGE, r_image);
                                map.put(TAG_PRODUCT_AVG_RATE, rating);
                                map.put(TAG_PRODUCT_SLUG, slug);
                                Product_List2.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        failed = true;
                        Log.e("ServiceHandler",
                                "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    failed = true;
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A failed page ends nothing: the next scroll asks for the same page again.
            if (failed) {
                current_page--;
                loadingData = false;
                loading1.setVisibility(View.INVISIBLE);
                loading2.setVisibility(View.INVISIBLE);
                return;
            }
            // A non-empty page is appended and shown and paging stays open; an empty page ends
            // paging and removes both footer spinners.
            if (Product_List2.size() > 0) {
                loading1.setVisibility(View.INVISIBLE);
                loading2.setVisibility(View.INVISIBLE);
                Product_List.addAll(Product_List2);
                ca.notifyDataSetChanged();
                loadingData = false;
            } else {
                loadingData = true;
                loading1.setVisibility(View.GONE);
                loading2.setVisibility(View.GONE);
            }
            // A page of fewer than 10 rows is taken as the last one: e.g. 7 rows are appended,
            // then loadingData stays true and the footers are removed; 10 or more rows keep paging
            // open.
            if (Product_List2.size() < 10) {
                loadingData = true;
                loading1.setVisibility(View.GONE);
                loading2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scroll position at the start of a drag, used so the filter bar moves relative to where the
     * drag began.
     */
    private int mBaseTranslationY;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // While dragging, the filter bar follows the scroll, clamped between fully hidden and
        // fully shown: with a bar 100 px high and base 0, scrollY 40 gives -40 and scrollY 150 is
        // clamped to -100.
        if (dragging) {
            float height = filtering.getHeight();
            // The base is only reset on the first scroll of a drag if the bar is not already fully
            // hidden.
            if (firstScroll == true
                    && -height < ViewHelper.getTranslationY(filtering)) {
                mBaseTranslationY = scrollY;
            }
            float targetTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -height, 0);
            // A running show or hide animation is cancelled so it does not fight the direct
            // translation.
            ViewPropertyAnimator.animate(filtering).cancel();
            ViewHelper.setTranslationY(filtering, targetTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * On release the base is reset; scrolling down shows the bar, scrolling up hides it once the
     * scroll passes half the bar height: with a 100 px bar, scrollY 70 hides and 30 shows, while
     * exactly 50 does neither.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        mBaseTranslationY = 0;
        if (scrollState == ScrollState.DOWN) {
            showToolbar();
        } else if (scrollState == ScrollState.UP) {
            float toolbarHeight = filtering.getHeight();
            float currentScrollY = 0;
            // Reads the scroll position from whichever of the list or grid is visible; if neither
            // is, it stays 0.
            if (lv.getVisibility() == View.VISIBLE) {
                currentScrollY = lv.getCurrentScrollY();
            } else if (gv.getVisibility() == View.VISIBLE) {
                currentScrollY = gv.getCurrentScrollY();
            }
            if (toolbarHeight / 2 < currentScrollY) {
                hideToolbar();
            } else if (toolbarHeight / 2 > currentScrollY) {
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

    /**
     * The bar counts as shown at translation 0 and as hidden at minus its own height; anything
     * between is mid-move.
     */
    private boolean toolbarIsShown() {
        return ViewHelper.getTranslationY(filtering) == 0;
    }

    private boolean toolbarIsHidden() {
        return ViewHelper.getTranslationY(filtering) == -filtering.getHeight();
    }

    /**
     * Cancels any running animation and animates the filter bar back to translation 0 over 200 ms.
     */
    private void showToolbar() {
        float toolbarTranslationY = ViewHelper.getTranslationY(filtering);
        if (toolbarTranslationY != toolbar.getHeight()) {
            ViewPropertyAnimator.animate(filtering).cancel();
            ViewPropertyAnimator.animate(filtering).translationY(0).setDuration(200).start();
        }
    }

    /**
     * Unless the bar already sits at minus its height, cancels any running animation and slides it
     * up by its full height over 200 ms.
     */
    private void hideToolbar() {
        float toolbarTranslationY = ViewHelper.getTranslationY(filtering);
        int toolbarHeight = filtering.getHeight();
        if (toolbarTranslationY != -toolbarHeight) {
            ViewPropertyAnimator.animate(filtering).cancel();
            ViewPropertyAnimator.animate(filtering).translationY(-toolbarHeight).setDuration(200).start();
        }

    }
}
