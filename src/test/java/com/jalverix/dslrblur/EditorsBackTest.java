/*
 * Checks that back asks before leaving on each of the four editors. The negative button keeps the
 * editor open with nothing started, and the positive one opens MainActivity and finishes the
 * editor. A single tempBlur photo serves all four, and each editor is opened fresh inside the
 * loop.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorsBackTest {

    @Test
    public void eachEditorsBackAsksBeforeLeavingForHome() throws Exception {
        TestSupport.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tempBlur"), 40, 20);
        List<Class<? extends Activity>> editors = Arrays.asList(BlurActivity.class, FocusActivity.class,
                TemplateActivity.class, ShapeBlurActivity.class);
        for (Class<? extends Activity> editor : editors) {
            Activity activity = TestSupport.openOnPhoto(editor);
            activity.onBackPressed();
            // getLatestDialog returns the dialog shown most recently, here the one that back just
            // raised.
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // idle() runs what the button queued before the checks look at the activity.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Back is pressed again after the cancel, so the same editor has to ask a second time.
            activity.onBackPressed();
            ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
