/*
 * Shows a product's images full-screen in a swipeable pager with a row of dot indicators, opening
 * at the index passed in the intent. onCreate reads the "imgs" list, "pos" and "p_slug_id" extras,
 * binds the list to MyPagerAdapter1 and listens for page changes itself. When only one image
 * arrives, GetProductImage fetches the product's image list, appends it to that same list,
 * refreshes the adapter and only then builds the dots; with more images the dots are built at
 * once. onPageSelected repaints the dots so the current page's dot is the selected one, and pages
 * whose URL is a YouTube thumbnail show a video overlay that opens YoutubePlayerActivity when
 * tapped.
 */
package priretro.in.productresult;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.R;
import priretro.in.YoutubePlayerActivity;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.ConnectionDetector;

import in.CircularProgressView;
import in.ExtendedViewPager;
import in.TouchImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullImageView extends AppCompatActivity implements ViewPager.OnPageChangeListener , View.OnClickListener{

    MyPagerAdapter1 mAdapter;
    ExtendedViewPager mPager;
    /**
     * Same list object as the adapter's res and the target of GetProductImage's appends, so new
     * entries reach the pager once notifyDataSetChanged is called.
     */
    ArrayList<String> vals;
    Toolbar toolbar;
    /**
     * Starting page from the intent; also indexes dots when they are first built, so it must be
     * below the item count.
     */
    int pos;
    float scale;
    String ver = "";
    ConnectionDetector cd;
    /**
     * Stays 0, and dots stays null, until setUiPageViewController runs.
     */
    private int dotsCount;
    private ImageView[] dots;
    private LinearLayout image_indicator;
    CircularProgressView toolbar_progress_bar;
    String p_slug_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_imageview);
        // The cart database handle is static and shared, so it is only opened here if no other
        // screen has opened it yet.
        if(Cart_Product_DB.bDatabase == null){

            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }
        Bundle b = getIntent().getExtras();
        vals = getIntent().getStringArrayListExtra("imgs");
        pos = b.getInt("pos");
        p_slug_id = getIntent().getStringExtra("p_slug_id");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cd = new ConnectionDetector(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ver = "L";
        }
        toolbar_progress_bar = (CircularProgressView) findViewById(R.id.toolbar_progress_bar);
        mPager = (ExtendedViewPager) findViewById(R.id.fullImage);
        mAdapter = new MyPagerAdapter1(vals);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(pos);
        // Computed once from the count at this point, so all initial pages stay alive; with 4
        // images the limit is 4.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        scale = getResources().getDisplayMetrics().density;
        // Converts 50dp to pixels with rounding: density 2.0 gives 100.5, truncated to 100;
        // density 1.5 gives 75.5, truncated to 75.
        int dpAsPixels = (int) (50*scale + 0.5f);
        mPager.setPageMargin(dpAsPixels);
        image_indicator = (LinearLayout) findViewById(R.id.image_indicator);
        mPager.addOnPageChangeListener(this);
        // A single image triggers a network fetch for the full set, and the dots are built only
        // after it finishes; when offline only a toast is shown and no dots are built.
        if(vals.size()==1){
            if(cd.isConnected_done()){
            new GetProductImage().execute();
            }else {Toast.makeText(getApplicationContext(),"Please check Intenet Connection",Toast.LENGTH_SHORT).show();}
        }else {setUiPageViewController();}
    }

    /**
     * Adds one dot per adapter item to image_indicator and highlights the one at pos; it must run
     * after the list holds its final entries, since the dot count is taken from the adapter at
     * call time.
     */
    private void setUiPageViewController() {

        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(FullImageView.this, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes pixels, so this gap does not scale with screen density.
            params.setMargins(6, 0, 6, 0);

            image_indicator.addView(dots[i], params);
        }

        dots[pos].setImageDrawable(ContextCompat.getDrawable(FullImageView.this, R.drawable.selecteditem_dot));
    }
    @Override
    public void onBackPressed() {
        // Finishing directly lets the fade transition replace the default exit animation.
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button is routed through onBackPressed so it closes the screen the same
        // way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {


        // Resets every dot before highlighting the new page, so exactly one dot shows as selected.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(ContextCompat.getDrawable(FullImageView.this, R.drawable.nonselecteditem_dot));
        }

        // Scales from 95% to 100% over 300 ms, pivoting at the view's top-left corner since no
        // pivot is given.
        ScaleAnimation scale_in =  new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f);
        scale_in.setDuration(300);

        dots[position].startAnimation(scale_in);
        dots[position].setImageDrawable(ContextCompat.getDrawable(FullImageView.this, R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Fetches the product's image list and appends it to "vals", which is the same list object the
     * adapter reads, on the main thread once the fetch is done.
     */
    private class GetProductImage extends AsyncTask<String, String, String> {
        public GetProductImage() {
            super();
        }
        JSONObject jsonObj;
        JSONArray category = null;
        String listingimage;
        /**
         * Collects URLs on the background thread; they only reach vals in onPostExecute on the
         * main thread.
         */
        ArrayList<String> more = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toolbar_progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String apiName = "https://www.shop.example/api.php?apiname=product_image&product_slug="+p_slug_id;

            // SyncHttpClient blocks and runs the handler on this thread. So "more" is filled
            // before doInBackground returns and onPostExecute runs.
            SyncHttpClient client = new SyncHttpClient();
            client.post(apiName, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String response) {
                    if (response != null) {
                        try {
                            jsonObj = new JSONObject(response);
                            // getJSONArray and getString throw when a key is missing, and the
                            // catch keeps whatever was added to more before that point.
                            category = jsonObj.getJSONArray("product_image");
                            for (int i = 0; i < category.length(); i++) {
                                JSONObject ca = category.getJSONObject(i);

                                listingimage = ca.getString("listing_image");
                                // skip entries that carry only the folder without an image name
                                if(!"https://www.shop.example/products/thumbs/".equals(listingimage)){
                                    more.add(listingimage);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                // On failure nothing is added, so onPostExecute builds dots for the one image
                // already shown.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {

                }
            });
            // The result is unused; onPostExecute reads more directly.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Appending, notifying and then building dots must happen in this order: with 1 cover
            // and 3 fetched images the adapter reports 4, and 4 dots are created.
            vals.addAll(more);
            mAdapter.notifyDataSetChanged();
            setUiPageViewController();
            toolbar_progress_bar.setVisibility(View.GONE);
        }

    }


    /**
     * Reads its list live, so changes to vals show up after notifyDataSetChanged.
     */
    private class MyPagerAdapter1 extends PagerAdapter {
        List<String> res;

        MyPagerAdapter1(ArrayList<String> arroffers) {
            res = arroffers;
        }

        @Override
        public int getCount() {
            return res.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            view = LayoutInflater.from(FullImageView.this).inflate(R.layout.pager_layout1, null);

           TouchImageView cover = (TouchImageView) view.findViewById(R.id.cover);
            RelativeLayout video = (RelativeLayout) view.findViewById(R.id.video);
            // Loads the full-size image by dropping the thumbs folder: "…/thumbs/a.jpg" becomes
            // "…/a.jpg".
            String link = res.get(position).replace("/thumbs/","/");
            // centerInside scales the image to fit within 1000x1000 while keeping its aspect
            // ratio.
            Picasso.get().load(link).resize(1000,1000).centerInside().into(cover);
            if(res.get(position).contains("http://img.youtube.com/")){
                video.setVisibility(View.VISIBLE);
            }else {video.setVisibility(View.GONE);}

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if(res.get(position).contains("http://img.youtube.com/")){

                            Intent intent=new Intent(FullImageView.this,YoutubePlayerActivity.class);
                            intent.putExtra("id",res.get(position).replace("http://img.youtube.com/vi/","").replace("/0.jpg",""));
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    }
                });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of pager_layout1 to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

    }


    @Override
    public void onClick(View arg0) {

    }
}
