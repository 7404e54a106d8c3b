package com.zomato.photofilters.imageprocessors.d;

import android.graphics.Bitmap;

import photo.filter.support.curve.CurveInterpolator;
import photo.filter.support.curve.CurvePoint;

/**
 * Tone-curve filter with a master RGB curve and one curve per channel. A null curve becomes the
 * identity from (0,0) to (255,255).
 */
public class e_2 implements com.zomato.photofilters.imageprocessors.c {

    private CurvePoint[] a_4;
    private CurvePoint[] c;
    private CurvePoint[] b_3;
    private CurvePoint[] d;

    private int[] e;
    private int[] f;
    private int[] g_3;
    private int[] h;

    public e_2(CurvePoint[] rgbCurve, CurvePoint[] redCurve, CurvePoint[] greenCurve, CurvePoint[] blueCurve) {

        // One identity array may be shared by several channels, and b() edits arrays in place.
        CurvePoint[] transformations = {new CurvePoint(0, 0), new CurvePoint(255, 255)};

        if (rgbCurve == null)
            this.a_4 = transformations;
        else
            this.a_4 = rgbCurve;

        if (redCurve == null)
            this.c = transformations;
        else
            this.c = redCurve;

        if (greenCurve == null)
            this.b_3 = transformations;
        else
            this.b_3 = greenCurve;

        if (blueCurve == null)
            this.d = transformations;
        else
            this.d = blueCurve;

    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        // The arrays the caller passed are edited in place.
        this.a_4 = b(a_4);
        this.c = b(c);
        this.b_3 = b(b_3);
        this.d = b(d);

        // Tables are built on the first call only. Later calls reuse them even though the curves
        // are processed again.
        if (e == null)
            this.e = CurveInterpolator.buildLookupTable(a_4);
        if (f == null)
            this.f = CurveInterpolator.buildLookupTable(c);
        if (g_3 == null)
            g_3 = CurveInterpolator.buildLookupTable(this.b_3);
        if (h == null)
            h = CurveInterpolator.buildLookupTable(d);

        com.zomato.photofilters.imageprocessors.b.a(e, f, g_3, h, bitmap);
        // Returns the same object it was given.
        return bitmap;
    }

    // Bubble sort of the points by their x coordinate
    public CurvePoint[] b(CurvePoint[] transformations) {

        if (transformations == null)
            return null;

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
