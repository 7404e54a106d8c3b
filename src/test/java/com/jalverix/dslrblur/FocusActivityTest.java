/*
 * Drives the focus editor. Dragging the circle overlay moves its offsets by the length of the
 * drag, and releasing the intensity bar keeps the same overlay in place. Done then opens the
 * filters screen with the overlay hidden. AppConstants.shapeSelection is first set to another
 * shape, as the shape editor may leave it, so the test shows the focus screen still works with
 * that value left over.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalverix.dslrblur.util.AppConstants;
import com.jalverix.dslrblur.view.BlurOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FocusActivityTest {

    @Test
    public void panTheCircleSetTheIntensityAndDoneOpensFiltersWithTheOverlayHidden() throws Exception {
        // the shape editor's list was last left on another shape
        AppConstants.shapeSelection = 5;
        TestSupport.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tempBlur"), 40, 20);
        FocusActivity activity = Robolectric.buildActivity(FocusActivity.class).setup().get();
        RelativeLayout container = activity.findViewById(R.id.root);
        BlurOverlayView circle = (BlurOverlayView) container.getChildAt(0);

        long now = SystemClock.uptimeMillis();
        // A drag from (50,50) to (80,70) moves 80 - 50 = 30 across and 70 - 50 = 20 down, which
        // offsetX and offsetY must hold.
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 70, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 80, 70, 0));
        // The fields are read by reflection, and a tolerance of 0 requires exact values.
        assertEquals(30f, (float) ReflectionHelpers.getField(circle, "offsetX"), 0);
        assertEquals(20f, (float) ReflectionHelpers.getField(circle, "offsetY"), 0);

        SeekBar intensity = activity.findViewById(R.id.intensity_seek);
        intensity.setProgress(10);
        // setProgress does not call onStopTrackingTouch, so the test calls it directly, as
        // releasing the thumb would.
        shadowOf(intensity).getOnSeekBarChangeListener().onStopTrackingTouch(intensity);
        // The overlay is still the container's first child, so the intensity change did not
        // replace it.
        assertEquals(circle, container.getChildAt(0));
        ImageView bottom = activity.findViewById(R.id.img_bottom);
        // The bottom image is 320 wide, which is the 40-pixel photo scaled by 8.
        assertEquals(320, bottom.getDrawable().getIntrinsicWidth());

        TestSupport.doneOpensFilters(activity);
        // After Done, the circle's overlayVisible field must be false.
        assertFalse((boolean) ReflectionHelpers.getField(circle, "overlayVisible"));
    }

    @Test
    public void whenTheImageCannotBeSavedDoneSaysSoAndStays() throws Exception {
        TestSupport.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tempBlur"), 40, 20);
        // The photo is written again first, so this test does not depend on the one above.
        TestSupport.doneWithNowhereToSave(Robolectric.buildActivity(FocusActivity.class).setup().get());
    }
}
