package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the entries of the filters list and makes their thumbnails.
 */
public class ThumbnailsManager {
    private static final List<ThumbnailItem> items = new ArrayList<>();

    /** Adds an entry. */
    public static void addThumb(ThumbnailItem item) {
        items.add(item);
    }

    /** Clears the list. */
    public static void clearThumbs() {
        items.clear();
    }

    /**
     * The entries, each thumbnail replaced by a copy run through its filter. An entry added
     * without a filter gets an empty one, which leaves a photo as it is.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem item : items) {
            if (item.filter == null) {
                item.filter = new Filter();
            }
            item.image = item.filter.processFilter(item.image.copy(Bitmap.Config.ARGB_8888, true));
            processed.add(item);
        }
        return processed;
    }
}
