/*
 * Stand-in for SmallBangView of the SmallBang library (xyz.hanks.library.bang), which no registry
 * serves. The splash screen only places it around its logo and calls none of its members, so it
 * is a plain FrameLayout that holds the logo.
 */
package xyz.hanks.library.bang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmallBangView extends FrameLayout {

    public SmallBangView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
