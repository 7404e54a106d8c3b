package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * One step of a Filter.
 */
public interface SubFilter {

    /** Applies this step to the bitmap and returns the result. */
    Bitmap process(Bitmap bitmap);
}
