package in;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A text colour span whose alpha (0 to 255) is set apart from its colour, to fade a title.
 */
public class AlphaForeGroundColorSpan extends ForegroundColorSpan {

    private float mAlpha = 255;

    public AlphaForeGroundColorSpan(int color) {
        super(color);
    }

    public void setAlpha(float alpha) {
        mAlpha = Math.max(0, Math.min(255, alpha));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(((int) mAlpha << 24) | (getForegroundColor() & 0xffffff));
    }
}
