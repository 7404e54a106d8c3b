package blur.image.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU with a box blur across the rows and then down the columns, so that
 * each pixel becomes the mean of the square of side 2 * radius + 1 around it (edges clamped).
 */
public class BitmapBlur {

    /**
     * Returns a new blurred bitmap of the same size and leaves the input as it was. Radius 0 gives
     * an unblurred copy.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] rowsBlurred = new int[pixels.length];
            blurLines(pixels, rowsBlurred, width, height, radius, 1, width);
            blurLines(rowsBlurred, pixels, height, width, radius, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs lineCount lines of length pixels each, with a running sum per channel. step is the
     * distance between neighbours in a line, lineStep the distance between the starts of lines.
     */
    private static void blurLines(int[] in, int[] out, int length, int lineCount, int radius,
                                  int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                int added = in[start + clamp(i + radius + 1, length) * step];
                int dropped = in[start + clamp(i - radius, length) * step];
                a += (added >>> 24) - (dropped >>> 24);
                r += ((added >> 16) & 0xff) - ((dropped >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((dropped >> 8) & 0xff);
                b += (added & 0xff) - (dropped & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(index, length - 1));
    }
}
