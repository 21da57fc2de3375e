package in;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of full-size images. ViewPager asks each page's views canScrollHorizontally before it
 * turns the page, so a zoomed TouchImageView is panned to its edge first.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
