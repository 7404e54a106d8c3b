package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.util.ArrayList;
import java.util.List;

import photo.filter.support.curve.CurvePoint;

/**
 * The preset photo filters, built from tone curves and the overlay.
 */
public class FilterPack {

    /** The presets, in the order the filters screen lists them. */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        // warm: reds up, blues down
        filters.add(filter(new ToneCurveSubFilter(null, curve(0, 0, 128, 152, 255, 255), null, curve(0, 0, 128, 104, 255, 235))));
        // cool: blues up, reds down
        filters.add(filter(new ToneCurveSubFilter(null, curve(0, 0, 128, 104, 255, 235), null, curve(0, 0, 128, 152, 255, 255))));
        // contrast: an S curve
        filters.add(filter(new ToneCurveSubFilter(curve(0, 0, 64, 40, 192, 215, 255, 255), null, null, null)));
        // fade: lifted blacks, dimmed whites
        filters.add(filter(new ToneCurveSubFilter(curve(0, 48, 255, 224), null, null, null)));
        // bright
        filters.add(filter(new ToneCurveSubFilter(curve(0, 0, 128, 176, 255, 255), null, null, null)));
        // vintage: yellowed tones under the overlay
        filters.add(filter(new ToneCurveSubFilter(curve(0, 24, 255, 235), curve(0, 0, 128, 140, 255, 255),
                curve(0, 0, 128, 136, 255, 250), curve(0, 0, 128, 96, 255, 200)), new VignetteSubFilter(context, 60)));
        return filters;
    }

    private static Filter filter(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }

    /** Points from pairs of x and y levels. */
    private static CurvePoint[] curve(float... levels) {
        CurvePoint[] points = new CurvePoint[levels.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new CurvePoint(levels[2 * i], levels[2 * i + 1]);
        }
        return points;
    }
}
