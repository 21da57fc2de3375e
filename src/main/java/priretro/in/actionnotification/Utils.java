/*
 * Paints a number badge onto a layer-list menu icon by putting a custom drawable into the layer
 * with id R.id.ic_badge. setCount stores the text and whether anything is drawn. draw works out
 * the circle size from the layer's bounds each time it paints, so the badge scales with the icon.
 * Later calls on the same icon update the badge already in that layer rather than adding a new
 * one.
 */
package priretro.in.actionnotification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import priretro.in.R;

/**
 * Count badges on menu icons. A badged icon is a layer-list whose badge layer has the id
 * R.id.ic_badge.
 */
public class Utils {

    /**
     * Draws count into the badge layer of icon; a count of 0 shows no badge.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;
        // Mutating first keeps the badge change from reaching other drawables that share this
        // icon's state.
        icon.mutate();
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // A badge left by an earlier call is reused; any other drawable in that layer is replaced.
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        icon.invalidateSelf();
    }

    /**
     * A red circle with the count in white, in the top right quarter of its bounds.
     */
    static class BadgeDrawable extends Drawable {

        private final Paint mBadgePaint;
        private final Paint mTextPaint;
        private final Rect mTxtRect = new Rect();
        private String mCount = "";
        private boolean mWillDraw = false;

        BadgeDrawable(Context context) {
            mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBadgePaint.setColor(Color.RED);
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setCount(int count) {
            mCount = Integer.toString(count);
            // Zero or a negative count hides the badge, though its text is still stored.
            mWillDraw = count > 0;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (!mWillDraw) {
                return;
            }
            Rect bounds = getBounds();
            // For 48 by 48 bounds the radius is 12, so the circle is centred 12 in from the right
            // and top edges and fills the top right quarter.
            float radius = Math.max(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius, mBadgePaint);
            mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
            // Adding half the text height lowers the baseline so the digits sit roughly centred on
            // the circle.
            canvas.drawText(mCount, centerX, centerY + mTxtRect.height() / 2f, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }
}
