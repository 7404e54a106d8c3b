package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * An entry of the filters list: its thumbnail and its filter.
 */
public class ThumbnailItem {
    public Bitmap image;
    public Filter filter;
}
