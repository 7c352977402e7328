package com.quarotro.ballantinesgolfclub.common.blur;

import android.graphics.Bitmap;

/**
 * Blur of a bitmap by a box filter run twice in each direction.
 */
public class ConvolutionMatrix {

    /**
     * Returns a blurred copy of the bitmap; the source is left as it is. A radius below 1 gives an
     * unblurred copy.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, w, h, radius);
            boxBlur(buffer, pixels, h, w, radius);
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each row of in over a window of 2 * radius + 1 pixels (edges repeated) and writes
     * the result transposed into out, so a second call blurs the columns.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, w)];
                a += (p >>> 24);
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int pOut = in[row + clamp(x - radius, w)];
                int pIn = in[row + clamp(x + radius + 1, w)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
