package in;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show through a circle: show grows the circle from a point on the
 * screen until it covers the layout, hide shrinks it back to that point.
 */
public class RevealLayout extends FrameLayout {

    private static final int DURATION = 500;

    private final Path mClipPath = new Path();
    private float mCenterX, mCenterY, mRadius;
    private boolean mClipping = false;
    private ValueAnimator mAnimator;

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * x and y are screen coordinates.
     */
    public void show(int x, int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        mCenterX = x - location[0];
        mCenterY = y - location[1];
        float far = (float) Math.hypot(Math.max(mCenterX, getWidth() - mCenterX),
                Math.max(mCenterY, getHeight() - mCenterY));
        animateRadius(0, far);
    }

    public void hide() {
        animateRadius(mRadius, 0);
    }

    private void animateRadius(float from, float to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mClipping = true;
        mRadius = from;
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mClipping) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.save();
        mClipPath.reset();
        mClipPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
