/*
 * Exercises BlurBrushView in NATIVE graphics mode so that its bitmaps hold real pixels. The
 * brush() helper builds a 400×400 white source under a green blur shader. touch() builds
 * multi-finger MotionEvents and passes them straight to onTouchEvent, and pinch() strings such
 * events into a two-finger spread. The tests read the view's zoomScale, sourceBitmap and
 * clipBounds fields directly to check zoom, painted pixels and centring.
 */
package com.jalverix.dslrblur.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The brush editor's view: its strokes, cursor and pinch zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurBrushViewTest {

    /**
     * Returns a 400×400 ARGB bitmap cleared to one colour, used for the photo, the blur layer and
     * throwaway draw targets.
     */
    private static Bitmap filled(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** A 400 x 400 white photo under a green brush, laid out and drawn once, as the brush editor leaves it. */
    private static BlurBrushView brush() {
        // After layout to 400×400, the view is drawn once into a throwaway black bitmap before any
        // touch, matching the state the brush editor leaves it in.
        BlurBrushView brush = new BlurBrushView(RuntimeEnvironment.getApplication(), filled(Color.WHITE), 400, 400);
        brush.applyBlurShader(filled(Color.GREEN));
        brush.layout(0, 0, 400, 400);
        brush.draw(new Canvas(filled(Color.BLACK)));
        return brush;
    }

    /** Fingers at the given x and y pairs; the action's pointer index, if any, is in the action. */
    private static void touch(BlurBrushView view, int action, float... positions) {
        // positions holds x,y pairs, so count is half its length, and each pointer's id equals its
        // index.
        int count = positions.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = positions[2 * i];
            places[i].y = positions[2 * i + 1];
            places[i].pressure = 1;
            places[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // The event uses down time and event time of now, with meta state 0, button state 0,
        // precision 1 on both axes, and device, edge flags, source and flags all 0.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, count, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers about (200, 200) spread from 200 to 400 apart, then lift. */
    private static void pinch(BlurBrushView brush) {
        // Putting index 1 into the pointer-index bits makes POINTER_DOWN and POINTER_UP refer to
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(brush, MotionEvent.ACTION_DOWN, 100, 200);
        touch(brush, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 300, 200);
        // The gap goes from 200 to 240, then 300, then 400, while the midpoint stays at (200,
        // 200), doubling the spread overall.
        touch(brush, MotionEvent.ACTION_MOVE, 80, 200, 320, 200);
        touch(brush, MotionEvent.ACTION_MOVE, 50, 200, 350, 200);
        touch(brush, MotionEvent.ACTION_MOVE, 0, 200, 400, 200);
        touch(brush, MotionEvent.ACTION_POINTER_UP | second, 0, 200, 400, 200);
        touch(brush, MotionEvent.ACTION_UP, 0, 200);
    }

    @Test
    public void thePinchZoomsAboutTheFingersAndPaintsNothing() {
        BlurBrushView brush = brush();
        // A copy of the source is taken before the pinch so that sameAs can later show no pixel
        // was painted.
        Bitmap before = brush.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        pinch(brush);

        // A spread ratio of 400 / 200 = 2 must push the zoom above 1.5.
        assertTrue(brush.zoomScale > 1.5f);
        assertTrue(before.sameAs(brush.sourceBitmap));
        // after the pinch the view stays centred where the fingers were
        brush.draw(new Canvas(filled(Color.BLACK)));
        // A fresh draw refreshes clipBounds, whose centre must stay within 2 px of (200, 200).
        assertEquals(200, brush.clipBounds.centerX(), 2);
        assertEquals(200, brush.clipBounds.centerY(), 2);
    }

    @Test
    public void theCursorShowsWhileTheFingerPaintsAndHidesWhenItLifts() {
        BlurBrushView brush = brush();
        List<Integer> cursor = new ArrayList<>();
        // Records the paint colour of every drawCircle call, and the list accumulates across both
        // draws.
        Canvas screen = new Canvas(filled(Color.BLACK)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                cursor.add(paint.getColor());
            }
        };
        touch(brush, MotionEvent.ACTION_DOWN, 100, 100);
        touch(brush, MotionEvent.ACTION_MOVE, 150, 100);
        brush.draw(screen);
        // While the finger is down, the cursor circle is drawn in the colour #FFB6C1.
        assertEquals(Color.parseColor("#FFB6C1"), (int) cursor.get(0));

        // The stroke runs along y = 100 from x = 100 to x = 200. After lift, the recorded entry at
        // index 2 must be transparent. The pixel at (150, 70), 30 px off that line, must then have
        // a red channel below 64, whereas white has full red.
        touch(brush, MotionEvent.ACTION_UP, 200, 100);
        brush.draw(screen);
        assertEquals(Color.TRANSPARENT, (int) cursor.get(2));
        // the stroke went into the white photo, green where it ran
        assertTrue(Color.red(brush.sourceBitmap.getPixel(150, 70)) < 64);
    }
}
