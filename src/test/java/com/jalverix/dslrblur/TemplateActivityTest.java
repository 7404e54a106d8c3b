/*
 * Runs the template editor on the generated 40×20 photo, calling pastDebounce before each tap. It
 * checks that selecting a template, toggling blur and setting the intensity each leave the root
 * layout with one child, and that Done opens the filters screen. The blur toggle is checked by the
 * identity of the bitmap behind img_bottom's drawable. A second test covers the missing-photo and
 * failed-save paths.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.jalverix.dslrblur.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

    @Test
    public void pickATemplateToggleTheBlurSetTheIntensityAndDoneOpensFilters() throws Exception {
        TemplateActivity activity = TestSupport.openOnPhoto(TemplateActivity.class);
        RecyclerView templates = activity.findViewById(R.id.list_template);
        // The template list holds 33 items.
        assertEquals(33, templates.getAdapter().getItemCount());
        ImageView bottom = activity.findViewById(R.id.img_bottom);
        RelativeLayout container = activity.findViewById(R.id.root);

        TestSupport.pastDebounce();
        // AppConstants.ticSelection is one-based, so adapter position 3 stores 4, and the root
        // holds one layer after the pick.
        templates.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(4, AppConstants.ticSelection);
        assertEquals(1, container.getChildCount());

        // the blur toggle swaps the sharp and the blurred layers
        BitmapDrawable sharp = (BitmapDrawable) bottom.getDrawable();
        TestSupport.pastDebounce();
        activity.findViewById(R.id.img_blur).performClick();
        // The first tap must show a different bitmap object, and the second must bring back the
        // very same sharp bitmap.
        assertNotSame(sharp.getBitmap(), ((BitmapDrawable) bottom.getDrawable()).getBitmap());
        TestSupport.pastDebounce();
        activity.findViewById(R.id.img_blur).performClick();
        assertSame(sharp.getBitmap(), ((BitmapDrawable) bottom.getDrawable()).getBitmap());

        SeekBar intensity = activity.findViewById(R.id.intensity_seek);
        // setProgress does not end a drag, so the test calls onStopTrackingTouch by hand. The root
        // still holds one child afterwards.
        intensity.setProgress(20);
        shadowOf(intensity).getOnSeekBarChangeListener().onStopTrackingTouch(intensity);
        assertEquals(1, container.getChildCount());

        TestSupport.doneOpensFilters(activity);
    }

    @Test
    public void aPhotoThatCannotBeOpenedOrSavedIsReportedWithoutACrash() throws Exception {
        // A missing photo leads back home with a toast. A second screen, with storage replaced by
        // a plain file, reports the failed save and stays open.
        TestSupport.openOnMissingPhoto(TemplateActivity.class);
        TestSupport.doneWithNowhereToSave(TestSupport.openOnPhoto(TemplateActivity.class));
    }
}
