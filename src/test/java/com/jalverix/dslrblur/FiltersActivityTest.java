/*
 * Runs the filters screen on a test photo. Picking the second entry changes the shown image but
 * leaves the original bitmap as it was. Picking the first entry restores the original pixels
 * exactly, and Done saves into the DSLR Editor folder in external storage and opens
 * ShowImageActivity with the file's path. The second test opens a missing photo and then tries a
 * save with nowhere to write, and neither may crash.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {

    /**
     * Reads the bitmap behind the view's drawable; the cast throws if the drawable is not a
     * BitmapDrawable.
     */
    private Bitmap shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void tapAPresetThenNoFilterThenDoneSavesAndOpensTheResult() throws Exception {
        FiltersActivity activity = TestSupport.openOnPhoto(FiltersActivity.class);
        RecyclerView list = activity.findViewById(R.id.list_filter);
        // Waits for 7 entries: position 0 is the no-filter entry, and positions 1 to 6 are
        // FilterPack's six presets in order, so position 1 is warm.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 7);
        ImageView image = activity.findViewById(R.id.img_bottom);
        Bitmap original = shown(image);
        // pixels holds the 40 x 20 original row by row, so pixels[39] is (39,0), the top-right
        // pixel.
        int[] pixels = new int[40 * 20];
        original.getPixels(pixels, 0, 40, 0, 0, 40, 20);

        TestSupport.pastDebounce();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the warm preset lowers the blue half
        assertNotEquals(pixels[39], shown(image).getPixel(39, 0));
        // The original keeps its pixel, so the preset ran on a copy.
        assertEquals(pixels[39], original.getPixel(39, 0));

        TestSupport.pastDebounce();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        int[] restored = new int[40 * 20];
        shown(image).getPixels(restored, 0, 40, 0, 0, 40, 20);
        // The restore has to match every pixel, not only the one checked above.
        assertArrayEquals(pixels, restored);

        TestSupport.pastDebounce();
        activity.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), result.getComponent().getClassName());
        // The saved file's path comes through the image_uri extra.
        File saved = new File(result.getStringExtra("image_uri"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DSLR Editor"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void aPhotoThatCannotBeOpenedOrSavedIsReportedWithoutACrash() throws Exception {
        TestSupport.openOnMissingPhoto(FiltersActivity.class);
        TestSupport.doneWithNowhereToSave(TestSupport.openOnPhoto(FiltersActivity.class));
    }
}
