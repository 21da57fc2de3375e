/*
 * Onboarding tour of four image pages with a dot indicator and back and next buttons. The page
 * count comes from the adapter's image array, and setUiPageViewController sizes the dots from it,
 * so it must run after the adapter is set. Switching pages calls onPageSelected, which swaps the
 * button icons and highlights one dot. Back on the first page, next on the last page and the
 * system back key all go through onBackPressed. It stores a "tour" entry in MyPrefs before the
 * activity closes.
 */
package priretro.in;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class Tutorial_ViewPager extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    ViewPager viewPager;
    private LinearLayout image_indicator;
    private ImageView[] dots;
    private int dotsCount;

    MyPagerAdapter myPagerAdapter;
    SharedPreferences sharedPreferences;
    /**
     * Preferences file that onBackPressed writes the "tour" key into.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;

    FrameLayout back, next;
    ImageView back_img, next_img;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_vp);

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE
        );

        viewPager = (ViewPager) findViewById(R.id.tutorial_pager);
        myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);

        image_indicator = (LinearLayout) findViewById(R.id.image_indicator);
        viewPager.addOnPageChangeListener(this);
        setUiPageViewController();

        // Pages fully off screen, at positions below -1 or above 1, are set to full alpha; pages
        // in view keep their alpha.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {

                float alpha = 1.0f;
                if (position < -1) {
                    page.setAlpha(alpha);
                } else if (!(position <= 1)) {
                    page.setAlpha(alpha);
                }
            }
        });


        next = (FrameLayout) findViewById(R.id.next);
        next_img = (ImageView) findViewById(R.id.next_img);


        back = (FrameLayout) findViewById(R.id.back);
        back_img = (ImageView) findViewById(R.id.back_img);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page, back leaves the tour through onBackPressed, so the tour key
                // is still stored.
                if(viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                else if(viewPager.getCurrentItem() == 0) {
                    onBackPressed();
                }
            }

        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 3 is the last page index for four images. On that page next closes the tour, and
                // elsewhere it moves one page forward.
                if(viewPager.getCurrentItem() < 3) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                else if(viewPager.getCurrentItem() == 3) {
                    onBackPressed();
                }
            }
        });

    }

    private void setUiPageViewController() {

        // One dot per page, each 12 dp wide with 8-pixel side margins. At density 3.0 the width is
        // (int)36.5 = 36 px.
        dotsCount = myPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable
                    .nonselecteditem_dot_tut));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            final float scale = getResources().getDisplayMetrics().density;

            int width = (int) (12 * scale + 0.5f);

            params.width = width;

            params.setMargins(8, 0, 8, 0);

            image_indicator.addView(dots[i], params);

        }
        // The first dot starts selected because the pager opens on page 0; this needs at least one
        // page.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable
                .selecteditem_dot_tut));
    }

    @Override
    public void onBackPressed() {

        // The key is written before super.onBackPressed, so every exit path records it; apply
        // saves it asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tour", "tour");
        editor.apply();

        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {

        // Page 0 turns the back button into a close icon. The last page shows a done icon on next,
        // and the other pages reuse the back arrow turned 180 degrees to point forward.
        if(position==0) {
            back_img.setImageResource(R.drawable.abc_ic_clear_material);
        }
        else {
            back_img.setImageResource(R.drawable.abc_ic_ab_back_material);
        }

        if(position==3) {
            next_img.setImageResource(R.drawable.ic_done);
            next_img.setRotation(360);
        }
        else {
            next_img.setImageResource(R.drawable.abc_ic_ab_back_material);
            next_img.setRotation(180);
        }


        // All dots are reset to unselected, then the selected one gets a 300 ms scale from 95% and
        // the selected drawable.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable
                    .nonselecteditem_dot_tut));

        }


        // scale animation
        ScaleAnimation anim = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f);
        anim.setDuration(300);
        dots[position].startAnimation(anim);


        dots[position].setImageDrawable(getResources().getDrawable(R.drawable
                .selecteditem_dot_tut));
    }

    private class MyPagerAdapter extends PagerAdapter {

        /**
         * One image per page; its length is the page count.
         */
        int[] res = {R.drawable.image1,
                R.drawable.image2,
                R.drawable.image3,
                R.drawable.image4};
        /**
         * Page background colours, indexed by page position.
         */
        int[] backgroundcolor = {0xff101010,
                0xff202020,
                0xff303030,
        0xff404040,
        0xff505050};

        @Override
        public int getCount() {
            return res.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView img = new ImageView(Tutorial_ViewPager.this);
            img.setImageResource(res[position]);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Each page is a vertical LinearLayout holding the image, which matches the
            // LinearLayout cast in destroyItem.
            LinearLayout rl = new LinearLayout (Tutorial_ViewPager.this);
            rl.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            rl.setBackgroundColor(backgroundcolor[position]);
            rl.setLayoutParams(llParams);


            rl.addView(img);
            container.addView(rl);
            return rl;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
