/*
 * Stand-in for RangeBar of the Material RangeBar library (com.appyvet.materialrangebar), which no
 * registry serves: written from the calls of Price_Filter. Two pins sit on the ticks tickStart,
 * tickStart + 1, ..., tickEnd; the user drags them, and the listener hears each new pair.
 */
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private static final float TICK_INTERVAL = 1;

    private float mTickStart = 0;
    private float mTickEnd = 100;
    private int mLeftIndex = 0;
    private int mRightIndex = 100;
    private float mPinRadius;
    private int mConnectingLineColor = Color.DKGRAY;
    private int mPinColor = Color.DKGRAY;
    private int mSelectorColor = Color.DKGRAY;
    private boolean mTemporaryPins = true;
    private int mDragging = 0; // 0 none, 1 left pin, 2 right pin
    private OnRangeBarChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPinRadius = 12 * density;
        mPaint.setTextSize(12 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * The pins keep their values where the new range still holds them.
     */
    public void setTickStart(float tickStart) {
        float left = valueAt(mLeftIndex), right = valueAt(mRightIndex);
        mTickStart = tickStart;
        setRangePinsByValue(left, right);
    }

    public void setTickEnd(float tickEnd) {
        float left = valueAt(mLeftIndex), right = valueAt(mRightIndex);
        mTickEnd = tickEnd;
        setRangePinsByValue(left, right);
    }

    /**
     * Puts the pins on the ticks nearest to the values, within the range.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // In this stub, values outside tickStart to tickEnd are clamped to the nearest end and
        // rounded to a tick, and no listener is called. The library's RangeBar throws
        // IllegalArgumentException for out-of-range values, and calls the listener after placing
        // the pins.
        mLeftIndex = indexOf(leftPinValue);
        mRightIndex = Math.max(mLeftIndex, indexOf(rightPinValue));
        invalidate();
    }

    /**
     * true: a pin shows its value only while it is dragged; false: always.
     */
    public void setTemporaryPins(boolean temporaryPins) {
        mTemporaryPins = temporaryPins;
        invalidate();
    }

    public void setPinRadius(float pinRadius) {
        mPinRadius = pinRadius;
        requestLayout();
    }

    public void setConnectingLineColor(int color) {
        mConnectingLineColor = color;
        invalidate();
    }

    public void setPinColor(int color) {
        mPinColor = color;
        invalidate();
    }

    public void setSelectorColor(int color) {
        mSelectorColor = color;
        invalidate();
    }

    private int lastIndex() {
        return Math.max(0, Math.round((mTickEnd - mTickStart) / TICK_INTERVAL));
    }

    private int indexOf(float value) {
        return Math.max(0, Math.min(lastIndex(), Math.round((value - mTickStart) / TICK_INTERVAL)));
    }

    private float valueAt(int index) {
        return mTickStart + index * TICK_INTERVAL;
    }

    /**
     * A tick's value as text, without ".0" for whole numbers.
     */
    private String pinValue(int index) {
        float value = valueAt(index);
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private float left() {
        return getPaddingLeft() + mPinRadius;
    }

    private float barWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - mPinRadius - left());
    }

    private float xOf(int index) {
        return left() + (lastIndex() == 0 ? 0 : barWidth() * index / lastIndex());
    }

    private int indexAtX(float x) {
        return Math.max(0, Math.min(lastIndex(), Math.round((x - left()) / barWidth() * lastIndex())));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * mPinRadius + 2 * mPaint.getTextSize()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - 1.5f * mPinRadius;
        mPaint.setStrokeWidth(mPinRadius / 4);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, left() + barWidth(), y, mPaint);
        mPaint.setColor(mConnectingLineColor);
        canvas.drawLine(xOf(mLeftIndex), y, xOf(mRightIndex), y, mPaint);
        drawPin(canvas, mLeftIndex, y, mDragging == 1);
        drawPin(canvas, mRightIndex, y, mDragging == 2);
    }

    private void drawPin(Canvas canvas, int index, float y, boolean dragged) {
        float x = xOf(index);
        mPaint.setColor(mSelectorColor);
        canvas.drawCircle(x, y, mPinRadius / 2, mPaint);
        if (dragged || !mTemporaryPins) {
            mPaint.setColor(mPinColor);
            canvas.drawText(pinValue(index), x, y - 1.5f * mPinRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAtX(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer pin; from a point between two pins on one tick, the one that can move that way
                float toLeft = Math.abs(event.getX() - xOf(mLeftIndex));
                float toRight = Math.abs(event.getX() - xOf(mRightIndex));
                mDragging = toLeft < toRight || (toLeft == toRight && index < mLeftIndex) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                movePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = 0;
                invalidate();
                return true;
        }
        return false;
    }

    private void movePin(int index) {
        int left = mLeftIndex, right = mRightIndex;
        if (mDragging == 1) {
            mLeftIndex = Math.min(index, mRightIndex);
        } else if (mDragging == 2) {
            mRightIndex = Math.max(index, mLeftIndex);
        }
        invalidate();
        if ((left != mLeftIndex || right != mRightIndex) && mListener != null) {
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, pinValue(mLeftIndex), pinValue(mRightIndex));
        }
    }
}
