package com.zomato.photofilters.imageprocessors.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import photo.filter.support.Drawables;

/**
 * Stretches an overlay drawable over the bitmap and blends it at alpha 0 to 255, where 0 is
 * invisible and 255 opaque. The bitmap must be mutable for Canvas.
 */
public class f_2 implements com.zomato.photofilters.imageprocessors.c {

    private int b=0;
    private Context a;


    public f_2(Context context, int alpha) {
        this.a =context;
        this.b = alpha;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {


        // The overlay is decoded again on every call.
        Bitmap overlay = BitmapFactory.decodeResource(a.getResources(), Drawables.overlay);
        // Stretches to the exact size, ignoring aspect ratio, with bilinear filtering.
        overlay = Bitmap.createScaledBitmap(overlay, bitmap.getWidth(), bitmap.getHeight(), true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
          paint.setAlpha(b);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(overlay, 0, 0, paint);

        return bitmap;
    }
}
