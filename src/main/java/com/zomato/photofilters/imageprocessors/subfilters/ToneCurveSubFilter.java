/*
 * Applies tone curves to a bitmap in place. The constructor keeps one point array per channel plus
 * a master curve, putting the identity pair (0,0) to (255,255) in any null slot. process sorts
 * each array by x, turns each into a 256-entry lookup table with CurveInterpolator, and passes the
 * tables to ImageProcessor.applyCurves. Each table is built only on the first call and cached, so
 * every later call reuses it.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.ImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

import photo.filter.support.curve.CurveInterpolator;
import photo.filter.support.curve.CurvePoint;

public class ToneCurveSubFilter implements SubFilter {

    private CurvePoint[] rgbKnots;
    private CurvePoint[] redKnots;
    private CurvePoint[] greenKnots;
    private CurvePoint[] blueKnots;

    private int[] rgbTable;
    private int[] redTable;
    private int[] greenTable;
    private int[] blueTable;

    public ToneCurveSubFilter(CurvePoint[] rgbCurve, CurvePoint[] redCurve, CurvePoint[] greenCurve, CurvePoint[] blueCurve) {

        // One identity array may be shared by several channels, and sortPointsOnXAxis() edits
        // arrays in place.
        CurvePoint[] transformations = {new CurvePoint(0, 0), new CurvePoint(255, 255)};

        if (rgbCurve == null)
            this.rgbKnots = transformations;
        else
            this.rgbKnots = rgbCurve;

        if (redCurve == null)
            this.redKnots = transformations;
        else
            this.redKnots = redCurve;

        if (greenCurve == null)
            this.greenKnots = transformations;
        else
            this.greenKnots = greenCurve;

        if (blueCurve == null)
            this.blueKnots = transformations;
        else
            this.blueKnots = blueCurve;

    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // buildLookupTable expects points in ascending x, so each array is sorted first. Sorting
        // happens in place, so an out-of-order array the caller passed in is reordered too.
        this.rgbKnots = sortPointsOnXAxis(rgbKnots);
        this.redKnots = sortPointsOnXAxis(redKnots);
        this.greenKnots = sortPointsOnXAxis(greenKnots);
        this.blueKnots = sortPointsOnXAxis(blueKnots);

        if (rgbTable == null)
            this.rgbTable = CurveInterpolator.buildLookupTable(rgbKnots);
        if (redTable == null)
            this.redTable = CurveInterpolator.buildLookupTable(redKnots);
        if (greenTable == null)
            greenTable = CurveInterpolator.buildLookupTable(this.greenKnots);
        if (blueTable == null)
            blueTable = CurveInterpolator.buildLookupTable(blueKnots);

        // The curves rewrite this bitmap's own pixels, so the same object is changed and returned
        // rather than a copy.
        ImageProcessor.applyCurves(rgbTable, redTable, greenTable, blueTable, bitmap);
        return bitmap;
    }

    // Bubble sort of the points by their x coordinate
    public CurvePoint[] sortPointsOnXAxis(CurvePoint[] transformations) {

        if (transformations == null)
            return null;

        // Makes n - 1 passes over all adjacent pairs. Points with equal x are never swapped, so
        // they keep their order. An array of zero or one point comes back unchanged.
        for (int i = 0; i < transformations.length - 1; i++) {

            for (int j = 0; j <= transformations.length - 2; j++) {
                if (transformations[j].x > transformations[j + 1].x) {
                    CurvePoint t = transformations[j];
                    transformations[j] = transformations[j + 1];
                    transformations[j + 1] = t;
                }
            }
        }

        return transformations;
    }
}
