package in.infinitepager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for an InfinitePagerAdapter. It opens on the first real page, placed far enough
 * from position 0 that the user can also swipe back past it.
 */
public class InfiniteViewPager extends ViewPager {

    private static final int LAPS = 100;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            setCurrentItem(((InfinitePagerAdapter) adapter).getRealCount() * LAPS, false);
        }
    }
}
