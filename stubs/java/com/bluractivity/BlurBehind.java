/*
 * Stand-in for the BlurBehind library (com.bluractivity), which no registry serves: written from
 * the app's calls. execute captures the calling screen and blurs it; the screen opened next
 * paints that capture as its window background with setBackground.
 */
package com.bluractivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import priretro.in.model.Blur;

public class BlurBehind {

    /** The capture is taken at this fraction of the screen size, which also widens the blur. */
    private static final float SCALE = 0.25f;
    private static final int RADIUS = 8;

    private static BlurBehind mInstance;

    private Bitmap mBlurred;
    private int mAlpha = 0;
    private int mFilterColor = Color.TRANSPARENT;

    public static BlurBehind getInstance() {
        if (mInstance == null) {
            mInstance = new BlurBehind();
        }
        return mInstance;
    }

    /**
     * Captures and blurs what activity shows now, then calls listener.
     */
    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View decor = activity.getWindow().getDecorView();
        mBlurred = null;
        int width = (int) (decor.getWidth() * SCALE);
        int height = (int) (decor.getHeight() * SCALE);
        if (width > 0 && height > 0) {
            Bitmap capture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(capture);
            canvas.scale(SCALE, SCALE);
            decor.draw(canvas);
            mBlurred = Blur.fastblur(activity, capture, RADIUS);
            capture.recycle();
        }
        listener.onBlurComplete();
    }

    /**
     * Opacity (0 to 255) of the filter colour laid over the capture.
     */
    public BlurBehind withAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        mFilterColor = filterColor;
        return this;
    }

    /**
     * Paints the last capture, under the filter colour, as activity's window background.
     */
    public void setBackground(Activity activity) {
        if (mBlurred == null) {
            return;
        }
        ColorDrawable filter = new ColorDrawable(mFilterColor);
        filter.setAlpha(mAlpha);
        activity.getWindow().setBackgroundDrawable(new LayerDrawable(new Drawable[]{
                new BitmapDrawable(activity.getResources(), mBlurred), filter}));
    }
}
