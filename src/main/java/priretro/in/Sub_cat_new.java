/*
 * Sub-category screen drawn inside MainActivity's frame and drawer. It shows a banner carousel
 * from HomeNew.banners, a horizontal best-seller strip from HomeNew.Best_Seller, and a list of
 * sub-categories fetched for the catID passed in the launching intent. GetCatlist runs the request
 * off the UI thread and fills two parallel lists of names and slugs. onPostExecute turns them into
 * cat_list and slug_array and only then attaches the list adapter, so list clicks can index
 * slug_array by row position. Banner and best-seller taps read values from their maps to open
 * product list, banner or product detail screens.
 */
package priretro.in;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.CommonUtils;
import priretro.in.productresult.ProductDetailsNew;
import priretro.in.search_productresult.Banner_Tester;
import priretro.in.search_productresult.New_Best_Products;

import in.CircularProgressView;
import in.DynamicImageView;
import in.NonScrollListView;
import in.infinitepager.InfinitePagerAdapter;
import in.infinitepager.InfiniteViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sub_cat_new extends MainActivity {

    @Override
    public void onBackPressed() {
        // Back closes the navigation drawer first if it is open. Otherwise it starts HomeNew
        // explicitly and finishes this activity, instead of simply popping the back stack.
        if (mDrawerLayout.isDrawerOpen(draw)) {
            mDrawerLayout.closeDrawer(draw);
        } else {
        Intent i = new Intent(Sub_cat_new.this, HomeNew.class);
        startActivity(i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }
    }


    Toolbar toolbar;
    InfiniteViewPager bannerPager;
    private static NonScrollListView ListView;
    private static ArrayAdapter<String> listAdapter ;
    CircularProgressView loading;
    /**
     * Parallel lists: entry k of the names and entry k of the slugs come from the same JSON object
     * in the sub-category response.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    ArrayList<String> stringArrayListSlug = new ArrayList<>();

    /**
     * Array copies of the two lists, built in onPostExecute; both stay null until the fetch has
     * finished.
     */
    String[] cat_list;
    String[] slug_array;
    RecyclerView top_populars;

    /**
     * Map keys used to read each best-seller entry and to fill the ProductDetailsNew extras.
     */
    private static final String TAG_PRODUCT_ID = "product_id";
    private static final String TAG_PRODUCT_NAME = "product_name";
    private static final String TAG_PRODUCT_AVG_RATE = "product_avg_rate";
    private static final String TAG_PRODUCT_STOCK = "product_stock";
    private static final String TAG_PRODUCT_IMAGE = "product_image";
    private static final String TAG_PRODUCT_SLUG = "product_slug";
    private static final String TAG_PRODUCT_PRICE = "product_price";
    private static final String TAG_PRODUCT_DISCOUNT = "product_discount";
    private static final String TAG_PRODUCT_SELLING_PRICE = "product_selling_price";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into MainActivity's frameLayout rather than set with
        // setContentView, so the parent's drawer and frame stay around it.
        getLayoutInflater().inflate(R.layout.sub_cat_new, frameLayout);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // position picks the drawer entry to check, catID goes into the sub-category URL, and
        // title is shown on the toolbar and reused for the first list row.
        final int position = getIntent().getIntExtra("position", 0);
        final String catID = getIntent().getStringExtra("catID");
        final String title = getIntent().getStringExtra("title");
        mDrawerList1.setItemChecked(position, true);

        setTitle(getIntent().getStringExtra("title"));
        // Looks up the platform's status_bar_height dimension by name; a resourceId of 0 means it
        // was not found, and result then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Status bar height, used as top padding for the toolbar
        int result = 0;
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }

        // On API 21 and up the toolbar is padded down by the status bar height, so its content
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setPadding(0,result,0,0);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbar.setPadding(0,result,0,0);

        }

        final float scale = getResources().getDisplayMetrics().density;

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        float density = metrics.density;

        bannerPager = findViewById(R.id.infinite_anim_circle);
        // The carousel is only set up when HomeNew has banners loaded; otherwise the pager keeps
        // its layout height and gets no adapter.
        if (HomeNew.banners != null) {

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
            int pixels = getResources().getDimensionPixelOffset(R.dimen.dp_150);
            layoutParams.height = pixels;

            bannerPager.setLayoutParams(layoutParams);
            // A negative page margin of 20 pixels, with padding clipping off, lets neighbouring
            // banner pages overlap slightly at the edges.
            bannerPager.setPageMargin(-20);
            bannerPager.setClipToPadding(false);


            InfinitePagerAdapter adapter = new InfinitePagerAdapter(new MyBannerPager
                    (HomeNew.banners
                    ));
            bannerPager.setAdapter(adapter);
        }

        loading = (CircularProgressView) findViewById(R.id.loading);
        // Each row inflates subcats_header and puts its string into the R.id.header TextView; the
        // adapter stays empty until onPostExecute adds the names.
        listAdapter = new ArrayAdapter<String>(this, R.layout.subcats_header, R.id.header);
        ListView = (NonScrollListView)findViewById(R.id.category_listview);
        ListView.setFocusable(false);

        // Starts the fetch, with catID appended as the catid query parameter.
        new GetCatlist().execute("https://www.store-api.example/api.php?apiname=sub_category_list&catid="+catID);

        final LinearLayoutManager linearLayoutManager_r = new LinearLayoutManager(this,
                 LinearLayoutManager.HORIZONTAL, false);
        top_populars = (RecyclerView) findViewById(R.id.top_populars);
        // The strip shows the best sellers HomeNew has already loaded; nothing is fetched here.
        top_populars.setAdapter(new Sub_cat_new.SellerItem(HomeNew.Best_Seller));
        top_populars.setItemAnimator(new DefaultItemAnimator());
        top_populars.setLayoutManager(linearLayoutManager_r);
        top_populars.setClipToPadding(false);
        top_populars.setFocusable(false);

        ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Sub_cat_new.this, Product_List_View_All.class);
                i.putExtra("position", position);
                // Row 0 takes the activity's own title, and other rows take their text. Both use
                // slug_array[position], so rows and slugs must stay aligned. For example, tapping
                // row 2 showing "Shoes" sends title "Shoes" and slug slug_array[2].
                if(position==0) {
                    i.putExtra("title", title);
                }
                else {
                    i.putExtra("title", "" + listAdapter.getItem(position));
                }
                i.putExtra("slug", slug_array[position]);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
            }
        });
        CardView top_btn = (CardView) findViewById(R.id.top_more);
        // The "more" card opens the full best-seller screen. It passes the endpoint with
        // HomeNew.rnd_best, the cached HomeNew.bsdata and the array key "best_seller".
        top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Sub_cat_new.this, New_Best_Products.class);
                i.putExtra("position", MainActivity.position);
                i.putExtra("loadingurl", "https://www.store-api.example/api.php?apiname=best_seller&" +
                        "rnd="+ HomeNew.rnd_best);
                i.putExtra("url", HomeNew.bsdata);
                i.putExtra("count", "");
                i.putExtra("title", "Best Seller");
                i.putExtra("array", "best_seller");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen view to analytics on every resume, not just on first creation.
        MyApplication.getInstance().trackScreenView("Sub Category Screen");
        // Reopens the shared cart database handle if Cart_Product_DB.bDatabase is null, so later
        // cart code finds it open.
        if (Cart_Product_DB.bDatabase == null){Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);}
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads sub-category names and slugs for one category. onPreExecute shows the spinner,
     * doInBackground fills the two lists, and onPostExecute builds the arrays and the list on the
     * UI thread.
     */
    private class GetCatlist extends AsyncTask<String, String, String> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
        }


        @Override
        protected String doInBackground(String... args) {
            // args[0] is the full URL built in onCreate.
            final String url_n = args[0];
            SyncHttpClient client = new SyncHttpClient();
            // Timeout of 30000 ms, which is 30 seconds.
            client.setTimeout(30000);

            // SyncHttpClient runs the handler on this background thread before post returns, so
            // the lists are filled by the time null is returned and onPostExecute runs.
            client.post(url_n, null, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {

                    Log.e("url", url_n);
                    Log.e("Response: ", "> " + res);
                    if (res != null) {
                        try {

                            // The response is read as a JSON array of objects with category_name
                            // and category_slug. Because the catch sits outside the loop, entries
                            // added before a parse error are kept.
                            JSONArray json = new JSONArray(res);
                            for (int i = 0; i < json.length(); i++) {
                                // Each element is turned back into a string and parsed again as
                                // its own JSONObject.
                                JSONObject c = new JSONObject(json.get(i).toString());

                                //get the value using the key as shown below
                                stringArrayList.add(c.getString("category_name").trim());
                                stringArrayListSlug.add(c.getString("category_slug").trim());

                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.toString());
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("nodata","");


                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res,
                                      Throwable error) {
                    // Failures are only logged, so both lists stay empty and the list shows no
                    // rows once the spinner hides.
                    Log.e("error1",statusCode+"");
                    Log.e("error2",Arrays.toString(headers));
                    Log.e("error3",res+"");
                    Log.e("error4",error+"");

                }


            });
            return null;
        }

        @Override
        protected void onPostExecute(String xml) {


            super.onPostExecute(xml);

            cat_list = new String[stringArrayList.size()];
            // toArray fills the presized array, so cat_list and slug_array have exactly the sizes
            // of their lists.
            cat_list = stringArrayList.toArray(cat_list);
            slug_array = new String[stringArrayListSlug.size()];
            slug_array = stringArrayListSlug.toArray(slug_array);

            for(int i=0; i<cat_list.length; i++) {
                listAdapter.add(cat_list[i]);
            }
            // The adapter is attached only here, after all names are added, so rows appear in one
            // pass.
            ListView.setAdapter(listAdapter);
            loading.setVisibility(View.GONE);

        }
    }

    ///////////////////////////////////////////// BANNER ADAPTER//////////////////////////////////
    private class MyBannerPager extends PagerAdapter {

        /**
         * Banner maps, each read with the keys banner_image, banner_link and banner_title.
         */
        ArrayList<HashMap<String, String>> data;

        public MyBannerPager(ArrayList<HashMap<String, String>> data) {
            this.data = data;

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is added to the container below, and the pager
            // needs that before instantiateItem returns.
            View itemView = inflater.inflate(R.layout.banner_item, null);

            ImageView banner = (ImageView) itemView.findViewById(R.id.banner);

            Picasso.get()
                    .load(data.get(position).get("banner_image"))
                    .into(banner);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String bannerlink = data.get(position).get("banner_link");

                    // Link is split on its last two slashes. Example: ".../category/shoes" gives
                    // keyword "category" and slug "shoes". A link with no '/' makes index 0 and
                    // gives an empty keyword.
                    int index = bannerlink.lastIndexOf('/')+1;
                    int index_before = bannerlink.substring(0, Math.max(index-1, 0)).lastIndexOf('/')+1;

                    String keyword = bannerlink.substring(index_before, Math.max(index-1, 0));

                    // "category" opens the product list with the part after the last slash as
                    // slug, and "product" opens Banner_Tester. Any other keyword does nothing on
                    // tap. For example, ".../product/red-tee" opens Banner_Tester with slug
                    // "red-tee".
                    if ("category".equals(keyword)) {
                        Intent i = new Intent(Sub_cat_new.this,
                                Product_List_View_All.class);
                        i.putExtra("position", position);
                        i.putExtra("title", data.get(position).get("banner_title"));
                        i.putExtra("slug", bannerlink.substring(index, bannerlink.length()));
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.stable);

                    }

                    else if ("product".equals(keyword)) {

                        Intent i = new Intent(Sub_cat_new.this, Banner_Tester.class);

                        i.putExtra("slug", bannerlink.substring(index, bannerlink.length()));
                        startActivity(i);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    }

                }
            });

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((LinearLayout) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, so the pager matches a view to a page by
            // identity.
            return view == object;
        }

    }

    ////////////////////////////////////////////BEST SELLERS/////////////////////////////////////
    public class SellerItem extends RecyclerView.Adapter<SellerItem.ViewHolder> {
        /**
         * Product maps, read with the TAG_ keys above.
         */
        ArrayList<HashMap<String, String>> product_data;

        public SellerItem(ArrayList<HashMap<String, String>> product_data) {
            this.product_data = product_data;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with a null parent, so the row's width comes from the layout params the
            // ViewHolder sets.
            View itemView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.viewall_item_grid_new, null);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
            // Stock "0" shows the out-of-stock label and disables the wish box, and "1" hides the
            // label and enables it. Any other value leaves the state a recycled holder already
            // had.
            if ("0".equals(product_data.get(i).get(TAG_PRODUCT_STOCK))) {
                viewHolder.oos.setVisibility(View.VISIBLE);
                viewHolder.wish.setEnabled(false);
            } else if ("1".equals(product_data.get(i).get(TAG_PRODUCT_STOCK))){
                viewHolder.oos.setVisibility(View.GONE);
                viewHolder.wish.setEnabled(true);
            }
            // Discount "0" makes the discount label and the struck price invisible while keeping
            // their space; any other value shows both.
            if ("0".equals(product_data.get(i).get(TAG_PRODUCT_DISCOUNT))) {
                viewHolder.off.setVisibility(View.INVISIBLE);
                viewHolder.aPrice.setVisibility(View.INVISIBLE);
            } else if (!"0".equals(product_data.get(i).get(TAG_PRODUCT_DISCOUNT))){
                viewHolder.off.setVisibility(View.VISIBLE);
                viewHolder.aPrice.setVisibility(View.VISIBLE);
            }
            viewHolder.title.setText(CommonUtils.fromHtml(product_data.get(i).get(TAG_PRODUCT_NAME)));
            // The strike-through flag is OR'ed onto the existing paint flags, so the original
            // price appears crossed out.
            viewHolder.aPrice.setPaintFlags(viewHolder.aPrice.getPaintFlags() | Paint
                    .STRIKE_THRU_TEXT_FLAG);
            viewHolder.aPrice.setText(product_data.get(i).get(TAG_PRODUCT_PRICE) + " Rs.");
            // For example, discount "15", price "500" and selling price "425" show "15% off", a
            // struck "500 Rs." and "425 Rs.".
            viewHolder.off.setText(CommonUtils.fromHtml(product_data.get(i).get(TAG_PRODUCT_DISCOUNT)) + "% off");
            viewHolder.price.setText(product_data.get(i).get(TAG_PRODUCT_SELLING_PRICE) + " Rs.");
            Picasso.get()
                    .load(product_data.get(i).get(TAG_PRODUCT_IMAGE))
                    .placeholder(R.drawable.tsps)
                    .into(viewHolder.mainImage);
            // The wish background and ratings are always hidden in this strip.
            viewHolder.wishback.setVisibility(View.GONE);
            viewHolder.ratings.setVisibility(View.GONE);

            // The row index is copied into a final local so the click listener can use it.
            final int pos = i;

            viewHolder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Sub_cat_new.this, ProductDetailsNew.class);
                    i.putExtra("f_image", product_data.get(pos).get(TAG_PRODUCT_IMAGE));
                    i.putExtra("p_slug_id", product_data.get(pos).get(TAG_PRODUCT_SLUG));
                    i.putExtra("p_name", product_data.get(pos).get(TAG_PRODUCT_NAME));
                    i.putExtra("p_price", product_data.get(pos).get(TAG_PRODUCT_PRICE));
                    i.putExtra("p_s_price", product_data.get(pos).
                            get(TAG_PRODUCT_SELLING_PRICE));
                    i.putExtra("p_discount", product_data.get(pos).get(TAG_PRODUCT_DISCOUNT));
                    i.putExtra("p_rate", product_data.get(pos).get(TAG_PRODUCT_AVG_RATE));
                    i.putExtra("p_id", product_data.get(pos).get(TAG_PRODUCT_ID));
                    startActivity(i);
                    overridePendingTransition(R.anim.up_from_bottom, R.anim.stable);

                }
            });

            viewHolder.wish.setTag(pos);


        }


        @Override
        public int getItemCount() {
            return product_data.size();
        }


        /**
         * Holds one row's views. The constructor also fixes the row width, so every inflated row
         * is sized the same.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, oos;
            TextView aPrice, off, price;
            DynamicImageView mainImage;
            CheckBox wish;
            RatingBar ratings;
            CircularProgressView loadwish;
            FrameLayout root_view;
            RelativeLayout wishback;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.productName);
                oos = (TextView) itemView.findViewById(R.id.oos);
                aPrice = (TextView) itemView.findViewById(R.id.productActualPrice);
                off = (TextView) itemView.findViewById(R.id.offPrice);
                price = (TextView) itemView.findViewById(R.id.productPrice);
                mainImage = (DynamicImageView) itemView.findViewById(R.id.productImage);
                wish = (CheckBox) itemView.findViewById(R.id.addToWishList);
                ratings = (RatingBar) itemView.findViewById(R.id.productRatings);
                loadwish = (CircularProgressView) itemView.findViewById(R.id.loadwish);
                root_view = (FrameLayout) itemView.findViewById(R.id.root_view);
                wishback = (RelativeLayout) itemView.findViewById(R.id.wishback);

                // Get the Screen Density
                final float scale = getResources().getDisplayMetrics().density;

                // Converts dp to pixels, rounding by adding 0.5. At density 2.0 the width is
                // (int)320.5 = 320 px, and the margin is (int)(0.5 + 0.5) = 1 px.
                int width = (int) (160 * scale + 0.5f);
                int margin = (int) (0.25 * scale + 0.5f);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(margin, 0, margin, 0);

                root_view.setLayoutParams(params);

            }


        }
    }

}
