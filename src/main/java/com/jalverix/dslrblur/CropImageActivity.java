/*
 * Shows the image named by the "image_uri" extra for cropping, with free or square rectangle
 * shapes and 90-degree rotation. Done starts an asynchronous crop. The result arrives in
 * onCropImageComplete, or in onActivityResult for the library's crop-screen request code.
 * handleCropResult writes the crop as a JPEG to the cache file "tempBlur" that BlurActivity reads,
 * then opens BlurActivity or FocusActivity according to MainActivity.selectedMode.
 */
package com.jalverix.dslrblur;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity
        implements View.OnClickListener, CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    private CropImageView cropImageView;
    private String imageUri;
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        imageUri = getIntent().getStringExtra("image_uri");
        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);

        Bitmap bitmap = null;
        // Tries a synchronous decode first. On IOException, the image is loaded asynchronously
        // from the same URI instead.
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imageUri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null)
            cropImageView.setImageBitmap(bitmap);
        else
            cropImageView.setImageUriAsync(Uri.parse(imageUri));

        // onSetImageUriComplete is empty, so the async load's outcome, including an error, is not
        // acted on.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);

        findViewById(R.id.btn_free).setOnClickListener(this);
        findViewById(R.id.btn_square).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        adView = (AdView) findViewById(R.id.adViewCrop);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // Saves the cropped bitmap to the cache and opens the editor for the selected mode
    private void handleCropResult(CropImageView.CropResult result) {

        // Nothing is saved or opened unless result.getError() returns null.
        if (result.getError() == null) {

            try {

                Bitmap croppedBitmap = result.getBitmap();

                // The file name and cache directory must match BlurActivity's read path. Each crop
                // overwrites the previous file at JPEG quality 75.
                FileOutputStream out = new FileOutputStream(new File(getCacheDir(), "tempBlur"));
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.txt_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            // Mode 1 opens BlurActivity and mode 4 opens FocusActivity. With any other value the
            // file is still written, but this screen stays open.
            if (MainActivity.selectedMode == 1) {
                Intent intent = new Intent(this, BlurActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                finish();
            } else if (MainActivity.selectedMode == 4) {
                Intent intent = new Intent(this, FocusActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView cropImageView, Uri uri, Exception error) {

    }

    @Override
    public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The crop screen's request code is the only one handled; results for other codes are
        // ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            handleCropResult(CropImage.getActivityResult(intent));
        }
    }

    /**
     * Back always returns to a new MainActivity and finishes this screen, without a confirmation
     * step.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CropImageActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    // Time of the last accepted click; clicks within a second of it are ignored
    private long lastClickTime = 0;
    /**
     * The cases share one lastClickTime, so an accepted click blocks every button for one second.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_free:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();

                cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
                // Free lets the crop window take any aspect ratio; square below locks the ratio
                // instead.
                cropImageView.setFixedAspectRatio(false);
                break;

            case R.id.btn_square:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();

                cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
                cropImageView.setFixedAspectRatio(true);
                break;

            case R.id.btn_rotate:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Each click adds another 90 degrees to the current rotation.
                cropImageView.rotateImage(90);
                break;

            case R.id.btn_done:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Returns at once; the crop is delivered later through onCropImageComplete.
                cropImageView.getCroppedImageAsync();

                break;

            default:
                break;
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
