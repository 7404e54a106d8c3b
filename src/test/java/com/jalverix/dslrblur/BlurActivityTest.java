/*
 * Drives the brush blur editor on a 40 x 20 photo written to the cache file tempBlur. One test
 * picks each blur style and checks its intensity range, then paints a stroke and switches to
 * unblur. Done must then save into Temp in external storage, open the filters screen and finish.
 * The other test checks that Done with nowhere to save says so and stays open.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalverix.dslrblur.view.BlurBrushView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BlurActivityTest {

    /**
     * The photo is written before the screen is built, so the screen opens on it.
     */
    private BlurActivity open() throws Exception {
        TestSupport.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tempBlur"), 40, 20);
        BlurActivity activity = Robolectric.buildActivity(BlurActivity.class).setup().get();
        TestSupport.pastDebounce();
        return activity;
    }

    /**
     * Each tap calls TestSupport.pastDebounce() first, as open() does after setup.
     */
    private void tap(BlurActivity activity, int id) {
        TestSupport.pastDebounce();
        activity.findViewById(id).performClick();
    }

    /**
     * Builds a one-pointer event with equal down and event times and no meta state, and sends it
     * through the view's dispatch path, so the view handles it as a real touch.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void paintBlurWithEachStyleThenDoneSavesIntoTempAndOpensFilters() throws Exception {
        BlurActivity activity = open();
        RelativeLayout root = activity.findViewById(R.id.rl_root);
        // the photo is fitted to the screen's width
        assertEquals(320, root.getLayoutParams().width);
        // Scaling 40 x 20 to width 320 is a factor of 8, so the height is 20 * 8 = 160.
        assertEquals(160, root.getLayoutParams().height);
        BlurBrushView brush = (BlurBrushView) root.getChildAt(0);
        SeekBar intensity = activity.findViewById(R.id.intensity_seek);

        int[] styles = {R.id.img_blur1, R.id.img_blur2, R.id.img_blur3, R.id.img_blur4};
        // maxima[i] is the intensity bar's expected maximum after styles[i] is chosen, and the
        // loop sets each bar to half of it.
        int[] maxima = {100, 30, 50, 30};
        for (int i = 0; i < styles.length; i++) {
            // The style row shows after ll_blur and hides again once a style is picked.
            tap(activity, R.id.ll_blur);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_blurtype).getVisibility());
            tap(activity, styles[i]);
            assertEquals(View.GONE, activity.findViewById(R.id.ll_blurtype).getVisibility());
            assertEquals(maxima[i], intensity.getMax());
            intensity.setProgress(maxima[i] / 2);
        }
        tap(activity, R.id.ll_brush);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_brushsize).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_brush)).setProgress(60);

        // The view is drawn once on a 320 x 160 canvas, the root's size, before the stroke is
        // sent.
        brush.draw(new Canvas(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888)));
        // A stroke from (100,100) through (150,110) to (200,120), all inside the 320 x 160 view.
        touch(brush, MotionEvent.ACTION_DOWN, 100, 100);
        touch(brush, MotionEvent.ACTION_MOVE, 150, 110);
        touch(brush, MotionEvent.ACTION_UP, 200, 120);
        tap(activity, R.id.ll_unblur);

        File temp = new File(Environment.getExternalStorageDirectory(), "Temp");
        // doneOpensFilters returns the saved file, whose folder must be Temp in external storage.
        assertEquals(temp, TestSupport.doneOpensFilters(activity).getParentFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whenTheImageCannotBeSavedDoneSaysSoAndStays() throws Exception {
        TestSupport.doneWithNowhereToSave(open());
    }
}
