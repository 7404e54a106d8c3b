/*
 * Runs the shape blur editor on the generated 40×20 photo and inspects the ShapeView that sits as
 * the first child of the root layout, reading its private color and visible fields by reflection.
 * Each tap is preceded by pastDebounce so that it lands outside the debounce window. Other tests
 * cover a destroyed screen ignoring the custom-message border broadcast, and the missing-photo and
 * failed-save paths.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalverix.dslrblur.util.AppConstants;
import com.jalverix.dslrblur.view.ShapeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShapeBlurActivityTest {

    @Test
    public void pickAShapeAColourAndTheBorderThenDoneOpensFilters() throws Exception {
        ShapeBlurActivity activity = TestSupport.openOnPhoto(ShapeBlurActivity.class);
        RecyclerView shapes = activity.findViewById(R.id.list_shape);
        RecyclerView colours = activity.findViewById(R.id.list_color);
        // The shape list holds 32 items and the colour list 15.
        assertEquals(32, shapes.getAdapter().getItemCount());
        assertEquals(15, colours.getAdapter().getItemCount());
        ShapeView shape = (ShapeView) ((RelativeLayout) activity.findViewById(R.id.root)).getChildAt(0);

        TestSupport.pastDebounce();
        // AppConstants.shapeSelection is one-based, so tapping adapter position 2 stores 3.
        shapes.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(3, AppConstants.shapeSelection);

        TestSupport.pastDebounce();
        // Adjust swaps the colour list in and the shape list out. The looper is idled before view
        // holders are read from the newly shown list.
        activity.findViewById(R.id.ll_adjust).performClick();
        assertEquals(View.VISIBLE, colours.getVisibility());
        assertEquals(View.GONE, shapes.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.pastDebounce();
        // The swatch at adapter position 4 is expected to set the shape's colour to Color.RED.
        colours.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img_color).performClick();
        assertEquals(Color.RED, (int) ReflectionHelpers.getField(shape, "color"));

        ((SwitchCompat) activity.findViewById(R.id.toggle_border)).setChecked(false);
        // The border switch reaches the shape only after the looper runs, and at that point
        // visible is false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((boolean) ReflectionHelpers.getField(shape, "visible"));

        TestSupport.pastDebounce();
        // After the blur tab is tapped, Done must still save an image and open the filters screen.
        activity.findViewById(R.id.ll_blur).performClick();
        TestSupport.doneOpensFilters(activity);
    }

    @Test
    public void aClosedScreensShapeNoLongerHearsTheBorderSwitch() throws Exception {
        ShapeBlurActivity activity = TestSupport.openOnPhoto(ShapeBlurActivity.class);
        ShapeView shape = (ShapeView) ((RelativeLayout) activity.findViewById(R.id.root)).getChildAt(0);
        // onDestroy runs first, and the broadcast with pos false is sent afterwards. Because
        // visible stays true, the destroyed screen's shape no longer receives the border message.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("custom-message").putExtra("pos", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((boolean) ReflectionHelpers.getField(shape, "visible"));
    }

    @Test
    public void aPhotoThatCannotBeOpenedOrSavedIsReportedWithoutACrash() throws Exception {
        // A missing photo is reported with a toast and the screen returns home. A second screen,
        // with external storage replaced by a plain file, reports the failed save and stays open.
        TestSupport.openOnMissingPhoto(ShapeBlurActivity.class);
        TestSupport.doneWithNowhereToSave(TestSupport.openOnPhoto(ShapeBlurActivity.class));
    }
}
