/*
 * Lets the user blend a blurred and a sharp copy of an image through BlurOverlayView, set the blur
 * strength with a seek bar, and pass the composed result to FiltersActivity. onCreate reads the
 * cached tempBlur file, fits it to the screen, blurs it at strength 60 and layers the overlay over
 * bottomImage inside rl_root. When the seek bar is released, applyIntensity blurs sourceBitmap
 * again and restacks the two bitmaps according to originalVisible and blurVisible. Done captures
 * rl_root, saves it in the "Temp" folder and hands its file URI to FiltersActivity.
 */
package com.jalverix.dslrblur;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalverix.dslrblur.util.AppConstants;
import com.jalverix.dslrblur.util.FileUtils;
import com.jalverix.dslrblur.view.BlurOverlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import blur.image.util.BitmapBlur;

public class FocusActivity extends AppCompatActivity implements View.OnClickListener {

    private BlurOverlayView blurView;
    private SeekBar intensitySeekBar;
    private ImageView bottomImage;
    private RelativeLayout container;
    private RelativeLayout rootLayout;
    /**
     * With this true and blurVisible false, the sharp image sits at the bottom and the blurred one
     * in the overlay; the reverse holds when only blurVisible is true.
     */
    public boolean originalVisible = true;
    public boolean blurVisible = false;

    private Uri savedUri;
    private long lastClickTime = 0;
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    private AdView adView;
    private DisplayMetrics metrics;
    private float density;
    /**
     * The box the image is fitted into is the full screen width by the screen height less 150 dp;
     * e.g. a 1920 px tall screen at density 3 leaves 1470 px.
     */
    int width, height;

    public void applyIntensity() {

        // The raw progress value is the blur strength passed to BitmapBlur.blur, which always
        // starts from the unblurred sourceBitmap.
        int progress = intensitySeekBar.getProgress();

        // Let the user adjust the intensity of the blur effect.
        blurredBitmap = BitmapBlur.blur(sourceBitmap, progress);

        // The overlay is removed before being added back; if both flags have the same value it is
        // not added back.
        container.removeAllViews();

        if (originalVisible && !blurVisible) {
            // Sharp image at the bottom, blurred image in the overlay.
            bottomImage.setImageBitmap(sourceBitmap);
            blurView.setImage(blurredBitmap);
            container.addView(blurView);

        } else if (blurVisible && !originalVisible) {

            // Reversed layering: blurred image at the bottom, sharp image in the overlay.
            bottomImage.setImageBitmap(blurredBitmap);
            blurView.setImage(sourceBitmap);
            container.addView(blurView);

        }

    }

    public Bitmap captureRootView() {
        // Same capture as in FiltersActivity: the background is cleared, the cache gives only the
        // size, and the tree is drawn into a new ARGB_8888 bitmap the size of rl_root.
        View view = findViewById(R.id.rl_root);
        view.setBackground(null);
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap srcBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap destBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        view.draw(canvas);
        return destBitmap;
    }

    public void saveBitmap(Bitmap bitmap) {
        // Saved in a "Temp" folder at the external storage root, named by seconds since the epoch.
        final File direct = new File(Environment.getExternalStorageDirectory(), "Temp");
        if (!direct.exists()) {
            if (direct.mkdir()) {
                Log.e("Create Directory", "Main Directory Created : " + direct);
            }
        }
        long timeNow = new Date().getTime() / 1000;

        String fileName = timeNow + ".png";
        File imageFile = new File(direct.getAbsolutePath(), fileName);
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // A file: URI, which FiltersActivity opens through the ContentResolver.
            savedUri = Uri.fromFile(imageFile.getAbsoluteFile());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * hideOverlay runs before the view is drawn. The temp folder is cleared before the new
     * file is written, not after. This activity finishes once FiltersActivity is started.
     */
    public void saveAndShowFilters() {

        blurView.hideOverlay();
        FileUtils.deleteTempFolder();
        try {
            Bitmap rootViewBitmap = captureRootView();
            saveBitmap(rootViewBitmap);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (savedUri == null) {
            Toast.makeText(this, R.string.txt_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent1 = new Intent(this, FiltersActivity.class);
        intent1.putExtra("image_uri", savedUri.toString());
        // Started for a result, but this activity finishes at once and never receives it.
        startActivityForResult(intent1, 2);
        finish();

    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Really Exit?");
        adb.setMessage("Are you sure you want to exit?");
        adb.setNegativeButton(android.R.string.no, null);
        adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // super.onBackPressed finishes this activity, and MainActivity is then started
                // anew.
                FocusActivity.super.onBackPressed();
                Intent i = new Intent(FocusActivity.this, MainActivity.class);
                startActivity(i);
            }
        });
        adb.create().show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // Done presses within 1000 ms of the previous one are ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                saveAndShowFilters();
                break;

        }
    }

    /**
     * Only releasing the thumb calls applyIntensity, so a whole drag costs a single blur.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyIntensity();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_focus);
        // Resets two shared static settings in AppConstants each time this screen opens.
        AppConstants.showWatermark = true;
        AppConstants.shapeSelection = 1;
        metrics = this.getResources().getDisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        width = metrics.widthPixels;
        height = (int) (metrics.heightPixels - (150 * density));
        // The input image must already exist as a file named tempBlur in the app's cache
        // directory; no intent extra is read.
        final String path = getCacheDir().getAbsolutePath() + "/" + "tempBlur";
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        sourceBitmap = BitmapFactory.decodeFile(path);
        sourceBitmap = FileUtils.scaleToFit(sourceBitmap, width, height);
        // The first blur uses strength 60, which holds until the seek bar is first released.
        blurredBitmap = BitmapBlur.blur(sourceBitmap,60);
        blurView = new BlurOverlayView(this);
        blurView.setImage(blurredBitmap);


        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        container = (RelativeLayout) findViewById(R.id.root);
        bottomImage = (ImageView) findViewById(R.id.img_bottom);
        intensitySeekBar = (SeekBar) findViewById(R.id.intensity_seek);

        bottomImage.setImageBitmap(sourceBitmap);

        // rl_root is sized and centered to the bitmap, so captureRootView returns just the image.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);


        rootLayout.setLayoutParams(relativeParams);
        // The overlay starts above bottomImage, which matches the default flag values.
        container.addView(blurView);
        intensitySeekBar.setOnSeekBarChangeListener(seekListener);
        findViewById(R.id.btn_done).setOnClickListener(this);

        adView = (AdView) findViewById(R.id.adView_focus);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }
}
