// Stand-in for Android-Image-Cropper's CropImage, which no registry here serves: reads the crop
// result that a result Intent carries.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;

public class CropImage {
    /** The request code of the crop screen's result. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final String EXTRA_BITMAP = "CROP_IMAGE_EXTRA_BITMAP";
    public static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    /** The crop result the Intent carries, or null when it carries none. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_BITMAP) || data.hasExtra(EXTRA_ERROR))) {
            return null;
        }
        return new CropImageView.CropResult((Bitmap) data.getParcelableExtra(EXTRA_BITMAP),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }
}
