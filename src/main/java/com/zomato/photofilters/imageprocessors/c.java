package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * One step of a Filter.
 */
public interface c {

    /** Applies this step to the bitmap and returns the result. */
    Bitmap a(Bitmap bitmap);
}
