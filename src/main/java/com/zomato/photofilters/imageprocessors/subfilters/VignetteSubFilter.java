/*
 * Blends a resource overlay image, stretched to the input's size, over the input bitmap at a fixed
 * paint alpha, drawing into the input itself.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zomato.photofilters.imageprocessors.SubFilter;

import photo.filter.support.Drawables;

public class VignetteSubFilter implements SubFilter {

    private int alpha=0;
    private Context context;


    /**
     * alpha is a Paint alpha from 0 to 255; at 0 the overlay has no visible effect.
     */
    public VignetteSubFilter(Context context, int alpha) {
        this.context =context;
        this.alpha = alpha;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {


        Bitmap overlay = BitmapFactory.decodeResource(context.getResources(), Drawables.overlay);
        // Stretching to the exact width and height makes the overlay cover the whole bitmap, even
        // if its aspect ratio changes.
        overlay = Bitmap.createScaledBitmap(overlay, bitmap.getWidth(), bitmap.getHeight(), true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
          paint.setAlpha(alpha);

        // Drawing straight onto the input needs a mutable bitmap, and the returned object is that
        // same bitmap.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(overlay, 0, 0, paint);

        return bitmap;
    }
}
