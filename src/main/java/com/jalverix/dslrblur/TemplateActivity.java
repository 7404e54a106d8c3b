/*
 * Lets the user blur part of a chosen photo before passing it to the filters screen. onCreate
 * decodes the image named by the "image_uri" extra, scales it to the screen minus a bottom strip,
 * makes a blurred copy and stacks two layers: bottomImage shows one bitmap and a ShapeView in
 * containerLayout draws the other. The blur button swaps the two layers, the seek bar recomputes
 * the blurred copy, and the template list stores the picked row in AppConstants.ticSelection. On
 * done, the root layout is rendered to a PNG in a Temp folder on external storage and its file URI
 * is sent to FiltersActivity.
 */
package com.jalverix.dslrblur;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverix.dslrblur.util.AppConstants;
import com.jalverix.dslrblur.util.FileUtils;
import com.jalverix.dslrblur.view.ShapeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import blur.image.util.BitmapBlur;

public class TemplateActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private RelativeLayout containerLayout;

    private RecyclerView templateList;

    private SeekBar intensitySeek;

    private ImageView bottomImage;
    private ImageView blurButton;
    /**
     * Set only by a successful saveBitmap; saveAndOpenFilters reads null as a failed save.
     */
    private Uri imageUri;

    private ShapeView blurView;

    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;

    private float density;
    private DisplayMetrics displayMetrics;

    int viewWidth;
    int viewHeight;

    private String imagePath;

    /**
     * showOriginal and showBlurred are always flipped together; updateBlurIntensity re-adds
     * blurView only when exactly one of them is true.
     */
    public boolean showOriginal = true;
    public boolean showBlurred = false;
    private boolean blurActive = false;


    /**
     * 0 while blurActive is false, 1 while it is true; the list adapter reads this value to
     * rebuild the layers.
     */
    private int blurMode = 0;

    /**
     * Shared by the blur button, the done button and the list rows, so a tap on any one blocks the
     * others for the window. Example: done tapped 300 ms after a row tap gives 300 < 1000 and is
     * ignored.
     */
    private long lastClickTime = 0;

    public void updateBlurIntensity() {
        // Always blurs from originalBitmap, so repeated changes replace the blur rather than
        // stacking it; onCreate's fixed 60 is replaced on the first change.
        blurredBitmap = BitmapBlur.blur(originalBitmap, intensitySeek.getProgress());
        // A view can only have one parent, so blurView is removed before being added again.
        containerLayout.removeAllViews();
        if (showOriginal && !showBlurred) {
            bottomImage.setImageBitmap(originalBitmap);
            blurView.setSourceBitmap(blurredBitmap);
            containerLayout.addView(blurView);
        } else if (showBlurred && !showOriginal) {
            bottomImage.setImageBitmap(blurredBitmap);
            blurView.setSourceBitmap(originalBitmap);
            containerLayout.addView(blurView);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The blur is recomputed once when the finger lifts, not on every progress step.
            updateBlurIntensity();
        }
    };

    /**
     * Renders rl_root into a new ARGB_8888 bitmap. The drawing-cache copy only supplies the size;
     * the pixels come from drawing the view onto a fresh canvas. With the background cleared
     * first, parts not covered by the layers stay transparent in the PNG.
     */
    public Bitmap captureView() {
        View v1 = findViewById(R.id.rl_root);
        v1.setBackground(null);
        v1.destroyDrawingCache();
        v1.setDrawingCacheEnabled(true);
        Bitmap temp = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        Bitmap bitmap = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(),
                Bitmap.Config.ARGB_8888);
        v1.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap) {
        File pictureFileDir = new File(
                Environment.getExternalStorageDirectory(), "Temp");

        if (!pictureFileDir.exists()) {
            // mkdir creates one level only; if it fails, opening the file below throws, the error
            // is caught and imageUri keeps its previous value.
            boolean isDirectoryCreated = pictureFileDir.mkdir();
            if (isDirectoryCreated) {
                Log.e("Create Directory", "Main Directory Created : "
                        + pictureFileDir);
            }
        }

        Date now = new Date();
        // The file name is whole seconds: a getTime of 123456 ms gives "123.png", so two saves
        // within the same second write the same file.
        long timeStamp = now.getTime() / 1000;

        String photoFile = Long.toString(timeStamp) + ".png";

        String filename = pictureFileDir.getAbsolutePath() + "/" + photoFile;
        File pictureFile = new File(filename);

        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            imageUri = Uri.fromFile(pictureFile.getAbsoluteFile());
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void saveAndOpenFilters() {
        FileUtils.deleteTempFolder();
        try {
            // Throwable also catches errors such as running out of memory while capturing; the
            // null check below then reports the failure.
            saveBitmap(captureView());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (imageUri == null) {
            Toast.makeText(this, R.string.txt_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent filterIntent = new Intent(this, FiltersActivity.class);
        filterIntent.putExtra("image_uri", imageUri.toString());
        // Finishing right after the start removes this screen from the back stack.
        startActivityForResult(filterIntent, 2);
        finish();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Really Exit?");
        builder.setMessage("Are you sure you want to exit?");
        builder.setNegativeButton(android.R.string.no, null);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // super.onBackPressed finishes this activity, and a fresh MainActivity is then
                // started in its place.
                TemplateActivity.super.onBackPressed();
                Intent intent = new Intent(TemplateActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_blur:
                // Taps within 1000 ms of the last accepted tap are ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Swap which bitmap is shown underneath and which one is masked by the shape view
                if (blurActive) {
                    blurMode = 0;
                    blurActive = false;
                    blurButton.setImageResource(R.drawable.blur_3);
                    blurButton.setColorFilter(Color.WHITE);

                    showOriginal = true;
                    showBlurred = false;
                    bottomImage.setImageBitmap(originalBitmap);
                    containerLayout.removeAllViews();
                    blurView.setSourceBitmap(blurredBitmap);
                    containerLayout.addView(blurView);
                } else if (!blurActive) {
                    blurMode = 1;
                    blurActive = true;
                    blurButton.setImageResource(R.drawable.blur_2);
                    blurButton.setColorFilter(Color.WHITE);

                    showOriginal = false;
                    showBlurred = true;
                    bottomImage.setImageBitmap(blurredBitmap);
                    containerLayout.removeAllViews();
                    blurView.setSourceBitmap(originalBitmap);
                    containerLayout.addView(blurView);
                }
                break;

            case R.id.btn_done:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                saveAndOpenFilters();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        displayMetrics = getResources().getDisplayMetrics();

        // Example: density 2.0 and 1920 px height give viewHeight = 1920 - 150 * 2.0 = 1620,
        // leaving room for the controls below the image.
        density = getResources().getDisplayMetrics().density;
        viewWidth = displayMetrics.widthPixels;
        viewHeight = (int) (displayMetrics.heightPixels - 150 * density);

        imagePath = getIntent().getStringExtra("image_uri");
        InputStream iStream = null;
        try {
            // If the URI cannot be opened, the user is sent back to MainActivity and onCreate
            // stops before any view is set up.
            iStream = getContentResolver().openInputStream(Uri.parse(imagePath));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.txt_open_failed, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        AppConstants.showWatermark = false;

        // Decoded at full size first, then scaled, and the stream is closed before the bitmap is
        // used.
        originalBitmap = BitmapFactory.decodeStream(iStream);
        try {
            iStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        originalBitmap = FileUtils.scaleToFit(originalBitmap, viewWidth, viewHeight);
        // The blurred copy is made from the scaled bitmap, so both layers have the same size and
        // line up.
        blurredBitmap = BitmapBlur.blur(originalBitmap, 60);

        // Created in code rather than from the layout, so it can be detached and re-added to
        // containerLayout whenever the layers swap.
        blurView = new ShapeView(this);
        blurView.setSourceBitmap(blurredBitmap);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        containerLayout = (RelativeLayout) findViewById(R.id.root);

        bottomImage = (ImageView) findViewById(R.id.img_bottom);
        blurButton = (ImageView) findViewById(R.id.img_blur);
        intensitySeek = (SeekBar) findViewById(R.id.intensity_seek);
        templateList = (RecyclerView) findViewById(R.id.list_template);

        templateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        templateList.setAdapter(new TemplateAdapter());

        bottomImage.setImageBitmap(originalBitmap);

        // The root is sized to the scaled bitmap and centered, so captureView returns an image of
        // that size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                originalBitmap.getWidth(), originalBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rootLayout.setLayoutParams(params);

        // The first layering matches the defaults: original underneath, blurred copy in blurView.
        containerLayout.addView(blurView);

        intensitySeek.setOnSeekBarChangeListener(seekBarListener);
        blurButton.setOnClickListener(this);

        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    /**
     * Shows one row per entry in AppConstants.ticIcons and highlights the row at selectedIndex
     * with colorPrimary.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
        private int selectedIndex = 0;

        @Override
        public int getItemCount() {
            return AppConstants.ticIcons.length;
        }

        @Override
        public void onBindViewHolder(final TemplateViewHolder holder, final int position) {
            holder.thumbnail.setImageResource(AppConstants.ticIcons[position]);
            if (selectedIndex == position) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses a 500 ms window on the same lastClickTime as the buttons.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    selectedIndex = position;
                    // Stored 1-based: the first row sets ticSelection to 1.
                    AppConstants.ticSelection = position + 1;
                    // The layers are rebuilt in the current blurMode, so picking a row re-adds
                    // blurView without changing which bitmap is blurred.
                    if (blurMode == 0) {
                        blurButton.setImageResource(R.drawable.blur_3);
                        blurButton.setColorFilter(Color.WHITE);
                        containerLayout.removeAllViews();
                        bottomImage.setImageBitmap(originalBitmap);
                        blurView.setSourceBitmap(blurredBitmap);
                        containerLayout.addView(blurView);
                    } else if (blurMode == 1) {
                        blurButton.setImageResource(R.drawable.blur_2);
                        blurButton.setColorFilter(Color.WHITE);
                        bottomImage.setImageBitmap(blurredBitmap);
                        containerLayout.removeAllViews();
                        blurView.setSourceBitmap(originalBitmap);
                        containerLayout.addView(blurView);
                    }
                    FileUtils.forceGc();
                    // Rebinding every row moves the highlight to the new selection and gives each
                    // row a listener with its current position.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            LayoutInflater lf = LayoutInflater.from(TemplateActivity.this);
            View view = lf.inflate(R.layout.item_template, parent, false);
            return new TemplateViewHolder(view);
        }

        public class TemplateViewHolder extends RecyclerView.ViewHolder {
            private final ImageView thumbnail;
            private final LinearLayout itemLayout;

            public TemplateViewHolder(final View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.img_template);
                itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            }
        }
    }
}
