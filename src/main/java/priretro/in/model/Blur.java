package priretro.in.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur: each pixel becomes the mean of the pixels within radius, first
 * along the rows, then along the columns. Pixels past an edge repeat the edge pixel.
 */
public class Blur {

    /**
     * Returns a new blurred bitmap; src is left as it is, so callers may recycle it.
     */
    public static Bitmap fastblur(Context context, Bitmap src, int radius) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        boxBlur(pix, tmp, h, w, w, 1, radius);
        boxBlur(tmp, pix, w, h, 1, w, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length len: line l starts at l * lineStep, its pixels are step apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[start + clamp(i - r, len) * step];
                int pIn = in[start + clamp(i + r + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
