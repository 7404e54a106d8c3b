package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Tone curves applied to a bitmap's pixels in the native library NativeImageProcessor, which
 * FiltersActivity loads.
 */
public class ImageProcessor {

    /**
     * Maps every pixel of the bitmap through the master curve rgb and then through the curve of
     * its channel; each curve is a 256-entry table of levels 0 to 255. Alpha is kept.
     */
    public static void applyCurves(int[] rgb, int[] red, int[] green, int[] blue, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        nativeApplyCurves(pixels, rgb, red, green, blue);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static native void nativeApplyCurves(int[] pixels, int[] rgb, int[] red, int[] green, int[] blue);
}
