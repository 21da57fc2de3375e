package in.infinitepager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Repeats the pages of the adapter it wraps without end. The wrapped adapter gets the real page
 * index (position modulo its count). Its count may change, even to 0, behind a live pager: the
 * count here stays the same, and an empty adapter gives empty pages.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private static final Object EMPTY_PAGE = new Object();

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int count = getRealCount();
        if (count == 0) {
            return EMPTY_PAGE;
        }
        return adapter.instantiateItem(container, position % count);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int count = getRealCount();
        if (object != EMPTY_PAGE && count > 0) {
            adapter.destroyItem(container, position % count, object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != EMPTY_PAGE && adapter.isViewFromObject(view, object);
    }
}
