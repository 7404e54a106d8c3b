/*
 * Tests the crop screen on a 40 x 20 photo. Done passes the crop to the editor chosen by
 * MainActivity.selectedMode: mode 1 writes tempBlur in the cache and opens BlurActivity, mode 4
 * opens FocusActivity, and mode 2 opens nothing. A listener wraps the screen's own callback, so
 * each cropped bitmap is recorded before the screen handles it.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /** Opens the crop screen on a 40 x 20 photo for the given editor mode, recording each crop. */
    private CropImageActivity crop(int mode, List<Bitmap> crops) throws Exception {
        // selectedMode is static, so it has to be set before the screen opens.
        MainActivity.selectedMode = mode;
        CropImageActivity activity = TestSupport.openOnPhoto(CropImageActivity.class);
        CropImageView view = activity.findViewById(R.id.cropimageview);
        // Setting a new listener replaces the screen's own handling, so the lambda records the
        // bitmap and then forwards the call to onCropImageComplete.
        view.setOnCropImageCompleteListener((v, result) -> {
            crops.add(result.getBitmap());
            activity.onCropImageComplete(v, result);
        });
        return activity;
    }

    /**
     * idle() runs whatever the click queued on the main looper before the assertions read it.
     */
    private void tap(CropImageActivity activity, int button) {
        TestSupport.pastDebounce();
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneWritesTheCropAndOpensTheBrushEditor() throws Exception {
        List<Bitmap> crops = new ArrayList<>();
        CropImageActivity activity = crop(1, crops);
        File temp = new File(activity.getCacheDir(), "tempBlur");
        // Deleting tempBlur first means the length check below shows that this Done wrote it.
        temp.delete();
        tap(activity, R.id.btn_done);

        assertEquals(40, crops.get(0).getWidth());
        assertEquals(20, crops.get(0).getHeight());
        // The full 40 x 20 crop keeps the photo's pixel at (5,10), which is expected to be red.
        assertEquals(Color.RED, crops.get(0).getPixel(5, 10));
        assertTrue(temp.length() > 0);
        assertEquals(BlurActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void squareRotateAndFreeShapeTheCropForTheFocusEditor() throws Exception {
        List<Bitmap> crops = new ArrayList<>();
        CropImageActivity activity = crop(4, crops);
        // Square cuts the 40 x 20 crop to 20 x 20, the largest square the height allows.
        tap(activity, R.id.btn_square);
        tap(activity, R.id.btn_done);
        assertEquals(20, crops.get(0).getWidth());
        assertEquals(20, crops.get(0).getHeight());
        assertEquals(FocusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // crop() adds to the same list, so this second crop ends up at index 1.
        activity = crop(4, crops);
        tap(activity, R.id.btn_square);
        // Rotating turns the 40 x 20 photo into 20 x 40, and Free then drops the square ratio, so
        // the crop is the whole rotated photo, 20 wide and 40 high.
        tap(activity, R.id.btn_rotate);
        tap(activity, R.id.btn_free);
        tap(activity, R.id.btn_done);
        assertEquals(20, crops.get(1).getWidth());
        assertEquals(40, crops.get(1).getHeight());
    }

    @Test
    public void aCropForAnotherEditorOpensNothingAndBackGoesHome() throws Exception {
        CropImageActivity activity = crop(2, new ArrayList<>());
        tap(activity, R.id.btn_done);
        // Mode 2 has no editor here, so Done starts nothing, and back then opens MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
