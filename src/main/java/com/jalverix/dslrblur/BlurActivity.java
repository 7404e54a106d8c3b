/*
 * Loads the cropped image that CropImageActivity saved in the cache as "tempBlur", scales it to
 * fit the screen width and the screen height less 150dp, and shows it in a BlurBrushView placed in
 * the root layout. The tool bar toggles three panels: blur types, brush size, and an unblur mode
 * that hands the view the unfiltered image. Each of the four blur types attaches its own listener
 * to the one shared intensity seek bar. Every progress change rebuilds the filtered bitmap from
 * originalBitmap, never from an earlier result, and passes it to applyBlurShader. Done captures
 * the root layout as a PNG on external storage and opens FiltersActivity with its URI.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalverix.dslrblur.util.FileUtils;
import com.jalverix.dslrblur.view.BlurBrushView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import blur.image.util.BitmapBlur;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

public class BlurActivity extends AppCompatActivity
        implements View.OnClickListener {

    private DisplayMetrics displayMetrics;
    private float density;
    /**
     * Pixel bounds the image is scaled to fit; viewHeight keeps 150dp of the screen height out of
     * the image area.
     */
    int screenWidth;
    int viewHeight;
    private LinearLayout blurToolLayout, unblurToolLayout, brushToolLayout,
            brushSizeLayout,intensityLayout,blurTypeLayout;
    private RelativeLayout rootLayout;
    private SeekBar intensitySeekBar,brushSizeSeekBar;
    private Uri savedImageUri;
    /**
     * decodedBitmap is the full-size decode of the cache file. originalBitmap is its scaled copy,
     * and every blur is computed from it. blurredBitmap is the initial strength-30 blur handed to
     * the view's constructor.
     */
    private Bitmap decodedBitmap,originalBitmap, blurredBitmap;
    private BlurBrushView blurImageView;
    /**
     * Replaced by a new instance on every filter change and used only to produce one filtered
     * bitmap.
     */
    private GPUImage gpuImage;
    private AdView adView;

    /**
     * Attached by img_blur1 with a maximum of 100. The progress goes straight in as the second
     * argument of BitmapBlur.blur, so lowering the bar lowers the blur instead of stacking it.
     */
    SeekBar.OnSeekBarChangeListener blurSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurImageView.showCursor();
            blurImageView.applyBlurShader(BitmapBlur.blur(originalBitmap, progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Attached by img_blur2 with a maximum of 30. The progress is the Gaussian blur size, and each
     * change runs the filter on the UI thread.
     */
    SeekBar.OnSeekBarChangeListener gaussianSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurImageView.showCursor();
            // A fresh GPUImage seeded with originalBitmap makes each result independent of the
            // previous slider position.
            gpuImage = new GPUImage(BlurActivity.this);
            gpuImage.setImage(originalBitmap);
            GPUImageGaussianBlurFilter blur = new GPUImageGaussianBlurFilter();

            blur.setBlurSize(progress);
            gpuImage.setFilter(blur);

            blurImageView.applyBlurShader(gpuImage.getBitmapWithFilterApplied());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same rebuild-from-original pattern as gaussianSeekListener; the max of 30 comes from
     * img_blur4.
     */
    SeekBar.OnSeekBarChangeListener boxSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurImageView.showCursor();
            gpuImage = new GPUImage(BlurActivity.this);
            gpuImage.setImage(originalBitmap);
            GPUImageBoxBlurFilter blur = new GPUImageBoxBlurFilter();

            blur.setBlurSize(progress);
            gpuImage.setFilter(blur);

            blurImageView.applyBlurShader(gpuImage.getBitmapWithFilterApplied());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Attached by img_blur3 with a maximum of 50. The progress sets the bilateral filter's
     * distance normalization factor rather than a blur size.
     */
    SeekBar.OnSeekBarChangeListener bilateralSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurImageView.showCursor();
            gpuImage = new GPUImage(BlurActivity.this);
            gpuImage.setImage(originalBitmap);
            GPUImageBilateralBlurFilter blur = new GPUImageBilateralBlurFilter();

            blur.setDistanceNormalizationFactor(progress);
            gpuImage.setFilter(blur);

            blurImageView.applyBlurShader(gpuImage.getBitmapWithFilterApplied());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * Brush size runs from 0 to 100 and starts at 30, as set in onCreate.
     */
    SeekBar.OnSeekBarChangeListener brushSizeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurImageView.showCursor();
            blurImageView.setBrushSize(progress);
            System.out.println(".....333......."+progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * The drawing cache is built only to read the layout's pixel size. The returned image comes
     * from drawing the layout into a new ARGB_8888 bitmap of that size.
     */
    public Bitmap captureRootView() {

        View relativeLayout = findViewById(R.id.rl_root);

        // The background is removed so only the child views are drawn, and it is not put back
        // afterwards.
        relativeLayout.setBackground(null);
        // Destroying first forces the cache to be rebuilt from the current state instead of
        // reusing an older one.
        relativeLayout.destroyDrawingCache();
        relativeLayout.setDrawingCacheEnabled(true);

        Bitmap cacheBitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());

        relativeLayout.setDrawingCacheEnabled(false);
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap.getWidth(), cacheBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        relativeLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a lossless PNG into a "Temp" folder at the root of external storage. It
     * sets savedImageUri only when the write completes, and a failure just prints the stack trace.
     */
    public void saveBitmapToTemp(Bitmap bmp) {
        File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "Temp");
        if (!imageFileFolder.exists()) {
            // mkdir creates only the last folder level. When it fails, execution still reaches the
            // FileOutputStream below, whose exception lands in the catch.
            boolean result = imageFileFolder.mkdir();
            if (result) {
                Log.e("Create Directory", "Main Directory Created : " + imageFileFolder);
            }
        }

        // The name is whole seconds since the epoch, so 1700000000123 ms gives "1700000000.png",
        // and two saves within the same second write to the same file.
        String timestamp = ((new Date().getTime()) / 1000) + ".png";

        File mediaFile = new File(imageFileFolder.getAbsolutePath(), timestamp);

        try (FileOutputStream fos = new FileOutputStream(mediaFile)) {

            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            // Reached only after compress and flush finish without throwing, so the URI points at
            // a complete file.
            savedImageUri = Uri.fromFile(mediaFile.getAbsoluteFile());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the final image and moves on to FiltersActivity, replacing this activity.
     */
    public void openFiltersActivity() {
        // hideCursor runs before captureRootView draws the layout, and FileUtils.deleteTempFolder
        // runs before the new file is written.
        blurImageView.hideCursor();
        FileUtils.deleteTempFolder();
        // Throwable is caught, so errors such as running out of memory while capturing also end in
        // the null check below rather than a crash.
        try {
            saveBitmapToTemp(captureRootView());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This reads the field, so it passes whenever any save in this activity instance has
        // succeeded, not only the one just attempted.
        if (savedImageUri == null) {
            Toast.makeText(this, R.string.txt_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(BlurActivity.this, FiltersActivity.class);
        intent.putExtra("image_uri", savedImageUri.toString());
        // finish() follows at once, so FiltersActivity takes this activity's place on the back
        // stack.
        startActivityForResult(intent, 2);
        finish();
    }

    /**
     * Toggles the brush size panel and hides the intensity and blur type panels. The shader bitmap
     * is left as it was last set.
     */
    public void showBrushMode()
    {
        blurImageView.showCursor();
        blurImageView.invalidate();

        intensityLayout.setVisibility(View.GONE);

        if(brushSizeLayout.getVisibility() == View.GONE)
            brushSizeLayout.setVisibility(View.VISIBLE);
        else
            brushSizeLayout.setVisibility(View.GONE);

        blurTypeLayout.setVisibility(View.GONE);

        FileUtils.forceGc();
    }

    /**
     * Always reapplies the BitmapBlur result at the current intensity progress, whichever blur
     * type was chosen last, then toggles the blur type panel.
     */
    public void showBlurMode()
    {
        blurImageView.showCursor();
        blurImageView.invalidate();

        // The progress may have been set under another type's range; for example, 25 on the
        // Gaussian bar becomes BitmapBlur strength 25 here.
        blurImageView.applyBlurShader(BitmapBlur.blur(originalBitmap, intensitySeekBar.getProgress()));
        if(blurTypeLayout.getVisibility() == View.GONE)
            blurTypeLayout.setVisibility(View.VISIBLE);
        else
            blurTypeLayout.setVisibility(View.GONE);


        intensityLayout.setVisibility(View.GONE);
        brushSizeLayout.setVisibility(View.GONE);

        FileUtils.forceGc();
    }

    /**
     * Sets originalBitmap itself, with no filter applied, as the view's shader bitmap, and closes
     * all option panels.
     */
    public void showUnblurMode()
    {
        blurImageView.showCursor();
        blurImageView.invalidate();

        blurImageView.applyBlurShader(originalBitmap);
        intensityLayout.setVisibility(View.GONE);
        brushSizeLayout.setVisibility(View.GONE);
        blurTypeLayout.setVisibility(View.GONE);
        FileUtils.forceGc();
    }

    /**
     * The order matters: the file is decoded, scaled, blurred once, and then the view is built
     * from that blur before anything is attached to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur);

        displayMetrics = getResources().getDisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        screenWidth = displayMetrics.widthPixels;
        // Screen height minus 150dp
        viewHeight = (int) (displayMetrics.heightPixels - 150 * density);

        // Must match the cache file that CropImageActivity writes before launching this activity.
        String mFilePath = getCacheDir().getAbsolutePath() + "/tempBlur";

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);

        blurToolLayout = (LinearLayout) findViewById(R.id.ll_blur);
        unblurToolLayout = (LinearLayout) findViewById(R.id.ll_unblur);
        brushToolLayout = (LinearLayout) findViewById(R.id.ll_brush);
        brushSizeLayout = (LinearLayout) findViewById(R.id.ll_brushsize);
        intensityLayout = (LinearLayout) findViewById(R.id.ll_intensity);
        blurTypeLayout = (LinearLayout) findViewById(R.id.ll_blurtype);
        intensitySeekBar = (SeekBar) findViewById(R.id.intensity_seek);

        brushSizeSeekBar = (SeekBar) findViewById(R.id.sb_brush);
        brushSizeSeekBar.setMax(100);
        // The listener is attached only after this call, because blurImageView does not exist yet
        // and a progress callback now would dereference null.
        brushSizeSeekBar.setProgress(30);
        brushSizeSeekBar.setVisibility(View.VISIBLE);
        brushSizeSeekBar.setOnSeekBarChangeListener(brushSizeSeekListener);

        decodedBitmap = BitmapFactory.decodeFile(mFilePath);

        originalBitmap = FileUtils.scaleToFit(decodedBitmap, screenWidth, viewHeight);

        // Blurs at strength 30 for the view's constructor, which takes the height before the
        // width.
        blurredBitmap = BitmapBlur.blur(originalBitmap, 30);

        blurImageView = new BlurBrushView(getApplicationContext(), blurredBitmap,
                blurredBitmap.getHeight(), blurredBitmap.getWidth());
        // Sizes the root layout exactly to the scaled image and centers it, so the layout's size
        // equals the bitmap's pixel size.
        RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(
                originalBitmap.getWidth(), originalBitmap.getHeight());
        layoutParamsImage.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        rootLayout.setLayoutParams(layoutParamsImage);
        rootLayout.addView(blurImageView);

        // Hands the view the unfiltered image, so it starts out showing no blur.
        blurImageView.applyBlurShader(originalBitmap);

        blurToolLayout.setOnClickListener(this);
        unblurToolLayout.setOnClickListener(this);
        brushToolLayout.setOnClickListener(this);

        findViewById(R.id.img_blur1).setOnClickListener(this);
        findViewById(R.id.img_blur2).setOnClickListener(this);
        findViewById(R.id.img_blur3).setOnClickListener(this);
        findViewById(R.id.img_blur4).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        adView = (AdView) findViewById(R.id.adViewBlur);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Asks for confirmation first; "no" just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Really Exit?");
        dialog.setMessage("Are you sure you want to exit?");
        dialog.setNegativeButton(android.R.string.no, null);
        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // On "yes", the default back handling finishes this activity and MainActivity is
                // started fresh.
                BlurActivity.super.onBackPressed();
                Intent intent = new Intent(BlurActivity.this,MainActivity.class);
                startActivity(intent);
            }
        }).create().show();
    }

    // Time of the last accepted click; clicks within a second of it are ignored
    private long lastClickTime = 0;

    /**
     * Every case shares lastClickTime, so an accepted click on any control blocks all of them for
     * one second. For example, clicks at 5000 ms and 5600 ms leave the second ignored, while one
     * at 6100 ms is accepted.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_blur:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();

                showBlurMode();
                break;

            case R.id.ll_unblur:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                showUnblurMode();
                break;
            case R.id.ll_brush:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                showBrushMode();
                break;

            case R.id.img_blur1:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                blurImageView.showCursor();
                blurTypeLayout.setVisibility(View.GONE);
                // Swapping the listener before setMax means any progress clamp done by setMax is
                // handled by the newly chosen blur type.
                intensitySeekBar.setOnSeekBarChangeListener(blurSeekListener);
                intensitySeekBar.setMax(100);
                // Applies the chosen type at once at the current progress, so the preview changes
                // without touching the bar.
                blurImageView.applyBlurShader(BitmapBlur.blur(originalBitmap, intensitySeekBar.getProgress()));
                if(intensityLayout.getVisibility() == View.GONE)
                    intensityLayout.setVisibility(View.VISIBLE);
                else
                    intensityLayout.setVisibility(View.VISIBLE);



                brushSizeLayout.setVisibility(View.GONE);

                FileUtils.forceGc();
                break;

            case R.id.img_blur2:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                blurImageView.showCursor();
                blurTypeLayout.setVisibility(View.GONE);
                // Because the Gaussian listener is already attached, lowering the maximum from 100
                // to 30 clamps a progress of 80 down to 30 and fires that listener.
                intensitySeekBar.setOnSeekBarChangeListener(gaussianSeekListener);
                intensitySeekBar.setMax(30);
                gpuImage = new GPUImage(BlurActivity.this);
                gpuImage.setImage(originalBitmap);
                GPUImageGaussianBlurFilter gaussianBlur = new GPUImageGaussianBlurFilter();
                gaussianBlur.setBlurSize(intensitySeekBar.getProgress());
                gpuImage.setFilter(gaussianBlur);
                blurImageView.applyBlurShader(gpuImage.getBitmapWithFilterApplied());

                if(intensityLayout.getVisibility() == View.GONE)
                    intensityLayout.setVisibility(View.VISIBLE);
                else
                    intensityLayout.setVisibility(View.GONE);



                brushSizeLayout.setVisibility(View.GONE);

                FileUtils.forceGc();
                break;

            case R.id.img_blur3:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                blurImageView.showCursor();
                blurTypeLayout.setVisibility(View.GONE);

                intensitySeekBar.setOnSeekBarChangeListener(bilateralSeekListener);
                // Bilateral uses a range of 0 to 50; the computed bitmap does not depend on the
                // panel toggle placed before it.
                intensitySeekBar.setMax(50);
                gpuImage = new GPUImage(BlurActivity.this);
                gpuImage.setImage(originalBitmap);
                GPUImageBilateralBlurFilter bilateralBlur = new GPUImageBilateralBlurFilter();

                bilateralBlur.setDistanceNormalizationFactor(intensitySeekBar.getProgress());
                gpuImage.setFilter(bilateralBlur);
                if(intensityLayout.getVisibility() == View.GONE)
                    intensityLayout.setVisibility(View.VISIBLE);
                else
                    intensityLayout.setVisibility(View.GONE);


                blurImageView.applyBlurShader(gpuImage.getBitmapWithFilterApplied());
                brushSizeLayout.setVisibility(View.GONE);

                FileUtils.forceGc();
                break;

            case R.id.img_blur4:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                blurImageView.showCursor();
                blurTypeLayout.setVisibility(View.GONE);
                intensitySeekBar.setOnSeekBarChangeListener(boxSeekListener);
                // Box uses the same 0 to 30 range as Gaussian.
                intensitySeekBar.setMax(30);
                gpuImage = new GPUImage(BlurActivity.this);
                gpuImage.setImage(originalBitmap);
                GPUImageBoxBlurFilter boxBlur = new GPUImageBoxBlurFilter();

                boxBlur.setBlurSize(intensitySeekBar.getProgress());
                gpuImage.setFilter(boxBlur);
                if(intensityLayout.getVisibility() == View.GONE)
                    intensityLayout.setVisibility(View.VISIBLE);
                else
                    intensityLayout.setVisibility(View.GONE);

                blurImageView.applyBlurShader(gpuImage.getBitmapWithFilterApplied());
                brushSizeLayout.setVisibility(View.GONE);
                FileUtils.forceGc();

                break;
            case R.id.btn_done:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Subject to the same one-second debounce, so the save cannot start twice from a
                // double tap.
                openFiltersActivity();
                break;

            default:
                break;
        }

    }
}
