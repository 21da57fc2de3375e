/*
 * Shows the ads passed in by PriretroAds as full-screen, swipeable pages, opening at the index
 * that was tapped. Each page loads a blurred 100x100 preview and then the full image over it.
 * Tapping an image hides the toolbar and title panel by sliding them off-screen and setting the
 * window fullscreen; tapping again brings them back. The shared `flag` records which of the two
 * states is current. Selecting another page always restores the bars and shows that ad's title.
 */
package priretro.in.priretro_ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.model.Blur;
import priretro.in.model.CommonUtils;

import in.TouchImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class FullImageAds extends AppCompatActivity implements ViewPager.OnPageChangeListener{
 
    ArrayList<HashMap<String, String>> ads;
    ViewPager pager;
    /**
     * True while the toolbar and title panel are on screen. The image click handler flips it, and
     * onPageSelected sets it back to true.
     */
    boolean flag = true;
    Intent intent;
    View status_view;
    RelativeLayout details_below;
    Toolbar toolbar;
    /**
     * Set to "L" only on API 21 and up, where status_view is sized to `status`. The click handler
     * reads it to slide the toolbar past that extra view as well.
     */
    String ver;
    TextView news_title;
    String image_path;
    /**
     * `pos` is the starting page from the intent, defaulting to 0. `status` is the pixel height
     * given to status_view.
     */
    int pos,status;

    /**
     * Picasso transformation for the preview. It blurs with radius 10 and recycles the source,
     * because it returns a new bitmap. The key "blur()" keeps blurred results apart from the plain
     * image in Picasso's cache.
     */
    Transformation blurTransformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap blurred = Blur.fastblur(FullImageAds.this, source, 10);
            source.recycle();
            return blurred;
        }

        @Override
        public String key() {
            return "blur()";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paper_ad_full);

        intent = getIntent();
        
        status = CommonUtils.getStatus(this);

        toolbar = findViewById(R.id.toolbar);
        status_view = findViewById(R.id.status_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            status_view.getLayoutParams().height = status;
            status_view.setVisibility(View.VISIBLE);
            ver = "L";
        } else {
            status_view.setVisibility(View.GONE);
        }
        
        ads = new ArrayList<HashMap<String, String>>();

        pager = findViewById(R.id.pager);
        news_title = findViewById(R.id.news_title);
        
        details_below = findViewById(R.id.details_below);

        getSupportActionBar().setTitle("Priretro Ads");
        
        pos = intent.getIntExtra("pos", 0);
        
        image_path = intent.getStringExtra("image_path");

        // Copies the list sent by PriretroAds, so this activity's list is separate from the intent
        // extra.
        ads.addAll((Collection<HashMap<String, String>>) intent.getSerializableExtra("data"));

        pager.setAdapter(new MyPagerAdapter(ads));
        // The page listener is added only later, so this initial selection does not trigger
        // onPageSelected. That is why the title for `pos` is set by hand just below. `pos` must be
        // a valid index into `ads`.
        pager.setCurrentItem(pos);

        // An empty title hides the whole details panel instead of showing a blank bar.
        if (!ads.get(pos).get("title").isEmpty()) {
            news_title.setText(ads.get(pos).get("title"));
            details_below.setVisibility(View.VISIBLE);
        } else {
            details_below.setVisibility(View.GONE);
        }
        
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.dp_10));
        pager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

        // When the user swipes while in fullscreen, the bars are restored so the new page's title
        // panel is visible.
        if (!flag) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.animate().translationY(0);
            details_below.animate().translationY(0);
            flag = true;
        }

        if (!ads.get(arg0).get("title").isEmpty()) {
            news_title.setText(ads.get(arg0).get("title"));
            details_below.setVisibility(View.VISIBLE);
        } else {
            details_below.setVisibility(View.GONE);
        }
        
    }

    /**
     * Builds one page view on demand for each position; ViewPager calls destroyItem for pages that
     * move out of its kept range.
     */
    private class MyPagerAdapter extends PagerAdapter {
        ArrayList<HashMap<String, String>> ads;
        MyPagerAdapter(ArrayList<HashMap<String, String>> store){
            ads = store;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            final TouchImageView imageView = new TouchImageView(FullImageAds.this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final String imageName = ads.get(position).get("image");

            // Show a small blurred preview first, then load the full image over it
            Picasso.get().load(image_path + imageName).resize(100, 100).transform(blurTransformation).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // This runs only after the preview succeeded, and it uses the blurred drawable
                    // as the placeholder so the preview stays visible until the full image
                    // arrives. If the preview fails, onError does nothing and the full image is
                    // not requested.
                    Picasso.get().load(image_path.replace("", "") + imageName).placeholder(imageView.getDrawable()).into(imageView);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            final LinearLayout holder = new LinearLayout(FullImageAds.this);
            holder.setOrientation(LinearLayout.VERTICAL);
            holder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                    // Example: with a 56px toolbar and `status` = 24, on "L" the toolbar moves to
                    // -80, so both it and status_view leave the screen; otherwise it moves to -56.
                    int y = "L".equals(ver) ? -toolbar.getHeight() - status : -toolbar.getHeight();
                    
                    if (flag == true) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        toolbar.animate().translationY(y);
                        // Slides the title panel down by its own height, just out of view.
                        details_below.animate().translationY(details_below.getHeight());
                        flag = false;
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        toolbar.animate().translationY(0);
                        details_below.animate().translationY(0);
                        flag = true;
                    }
                }
            });

            holder.addView(imageView);

            container.addView(holder);

            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the holder that instantiateItem added for this position.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 ==  arg1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow acts exactly like back, including the fade transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after finishing so this activity fades out instead of using the default
        // transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Watching Priretro Ads");
    }
}
