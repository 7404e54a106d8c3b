/*
 * Loads the picture named by the "image_uri" extra, scales it to fit the screen width and the
 * height left after 150 dp, and keeps two bitmaps: the scaled original and a blurred copy. The
 * bottom ImageView shows one of them while the ShapeView in the container draws the other inside
 * the chosen shape. The result is either a sharp shape on a blurred background or the reverse, as
 * set by blurMode and the two shown-flags. The tab buttons, the shape and color lists, the
 * intensity seek bar and the border switch all change this pair of layers. Done captures the
 * on-screen result to a PNG and passes its URI to FiltersActivity.
 */
package com.jalverix.dslrblur;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class ShapeBlurActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Every assignment here keeps this opposite to isBlurredShown; together they say which bitmap
     * sits at the bottom, and updateBlurIntensity reads them to rebuild the layers.
     */
    public boolean isOriginalShown = true;
    public boolean isBlurredShown = false;
    private RecyclerView shapeList;
    private RecyclerView colorList;
    private RelativeLayout rootLayout;
    private RelativeLayout canvasContainer;
    private ShapeView blurView;
    private ImageView blurToggleImage;
    private ImageView bottomImageView;
    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;
    private DisplayMetrics displayMetrics;
    private float density;
    private LinearLayout blurButtonLayout;
    private LinearLayout shapesButtonLayout;
    private LinearLayout adjustButtonLayout;
    private SeekBar intensitySeekBar;
    private SwitchCompat borderSwitch;
    /**
     * blurToggled and blurMode change together in onClick: false with 0 means original at the
     * bottom and blurred copy in the shape, true with 1 the reverse. The shape list reads blurMode
     * to rebuild the same arrangement.
     */
    private boolean blurToggled = false;
    private int blurMode = 0;
    private int selectedColor;
    private Uri imageUri;
    /**
     * Pixel bounds that the original is scaled to fit in onCreate.
     */
    int screenWidth;
    int availableHeight;
    /**
     * Static, so the value outlives this instance; onCreate resets it to true to match the border
     * switch, which starts checked.
     */
    private static boolean borderEnabled;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The blur is recomputed only when the finger lifts, not on every progress step, since
            // each recompute blurs the whole bitmap.
            updateBlurIntensity();
        }
    };

    private String imagePath;
    private AdView adView;

    /**
     * Reblurs the original at the seek bar's progress, then rebuilds the container so the new
     * blurred bitmap lands in whichever layer currently holds the blur. If the two flags agree,
     * neither branch runs and the container is left empty.
     */
    public void updateBlurIntensity() {
        blurredBitmap = BitmapBlur.blur(originalBitmap, intensitySeekBar.getProgress());
        // Removing first is needed because adding blurView while it still has this parent would
        // throw IllegalStateException.
        canvasContainer.removeAllViews();
        if (isOriginalShown && !isBlurredShown) {
            bottomImageView.setImageBitmap(originalBitmap);
            blurView.setSourceBitmap(blurredBitmap);
            canvasContainer.addView(blurView);
        } else if (isBlurredShown && !isOriginalShown) {
            bottomImageView.setImageBitmap(blurredBitmap);
            blurView.setSourceBitmap(originalBitmap);
            canvasContainer.addView(blurView);
        }
    }

    /**
     * Renders rl_root, with the bottom image and the shape overlay, into a new ARGB_8888 bitmap.
     * The drawing-cache copy only supplies the width and height; the pixels come from drawing the
     * view itself onto the new canvas.
     */
    public Bitmap captureRootView() {
        View rootView = findViewById(R.id.rl_root);
        // The background is cleared so it is not painted into the capture; it stays cleared
        // afterwards.
        rootView.setBackground(null);
        // Discards any earlier cache so a stale one is not reused for the size.
        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap.getWidth(), cacheBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG into a Temp folder at the root of external storage and records
     * its file URI in imageUri. imageUri is assigned only after compress and flush finish without
     * an exception; on failure it keeps whatever value it had.
     */
    public void saveBitmapToTemp(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Temp");
        if (!dir.exists()) {
            boolean result = dir.mkdir();
            if (result) {
                Log.e("Create Directory", "Main Directory Created : " + dir);
            }
        }
        // Name is the clock in whole seconds, e.g. 12345 ms gives "12.png"; two saves within the
        // same second get the same name and the later one overwrites.
        String fileName = new Date().getTime() / 1000 + ".png";
        final File newFile = new File(dir.getAbsolutePath(), fileName);
        try (FileOutputStream out = new FileOutputStream(newFile)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            this.imageUri = Uri.fromFile(newFile.getAbsoluteFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears earlier temp output, captures the on-screen composite, and hands it to
     * FiltersActivity. If nothing was saved, a message says so and this screen stays.
     */
    public void saveAndOpenFilters() {
        // Old temp output is cleared before the new capture is written, so the file handed on is
        // not removed by this call.
        FileUtils.deleteTempFolder();
        try {
            Bitmap bitmap = captureRootView();
            saveBitmapToTemp(bitmap);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (imageUri == null) {
            Toast.makeText(this, R.string.txt_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, FiltersActivity.class);
        intent.putExtra("image_uri", imageUri.toString());
        // Request code 2; because this screen finishes right after, pressing back in
        // FiltersActivity does not return here.
        startActivityForResult(intent, 2);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving; the negative button has no listener and only dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Really Exit?");
        alertDialogBuilder.setMessage("Are you sure you want to exit?");
        alertDialogBuilder.setNegativeButton(android.R.string.no, null);
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Runs the default back handling first, then opens MainActivity as a new screen
                // and finishes this one.
                ShapeBlurActivity.super.onBackPressed();
                Intent intent = new Intent(ShapeBlurActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    protected void onDestroy() {
        // The shape view's receiver was registered when it was made; the screen is gone now.
        if (blurView != null) {
            // blurView is still null when onCreate returned early because the image could not be
            // opened, so the check avoids a NullPointerException there.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(blurView.receiver);
        }
        super.onDestroy();
    }

    /**
     * Shared by the tab buttons, which ignore taps within 1000 ms, and by both list adapters,
     * which ignore taps within 500 ms. A tap anywhere resets it, so after a shape tap at 10.0 s a
     * blur-tab tap at 10.8 s is ignored (0.8 s < 1 s).
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        // Each tab marks itself with colorPrimary and the other two with colorPrimaryDark;
        // img_blur falls through to ll_blur so both act as the blur toggle.
        switch (view.getId()) {
            case R.id.ll_adjust:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The adjust tab shows the color list and hides the shape list.
                colorList.setVisibility(View.VISIBLE);
                shapeList.setVisibility(View.GONE);
                adjustButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                shapesButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                blurButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            case R.id.img_blur:
            case R.id.ll_blur:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                colorList.setVisibility(View.GONE);
                shapeList.setVisibility(View.GONE);
                blurButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                shapesButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                adjustButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                // Swap which layer is blurred: the background image or the shape overlay
                if (this.blurToggled) {
                    // Back to mode 0: sharp original below, blurred copy drawn inside the shape.
                    this.blurMode = 0;
                    this.blurToggled = false;
                    blurToggleImage.setImageResource(R.drawable.blur_3);
                    blurToggleImage.setColorFilter(Color.WHITE);
                    isOriginalShown = true;
                    isBlurredShown = false;
                    bottomImageView.setImageBitmap(originalBitmap);
                    canvasContainer.removeAllViews();
                    blurView.setSourceBitmap(blurredBitmap);
                    canvasContainer.addView(blurView);
                } else {
                    if (blurToggled) {
                        return;
                    }
                    // Mode 1: blurred copy below, sharp original drawn inside the shape.
                    this.blurMode = 1;
                    this.blurToggled = true;
                    blurToggleImage.setImageResource(R.drawable.blur_2);
                    blurToggleImage.setColorFilter(Color.WHITE);
                    isOriginalShown = false;
                    isBlurredShown = true;
                    bottomImageView.setImageBitmap(blurredBitmap);
                    canvasContainer.removeAllViews();
                    blurView.setSourceBitmap(originalBitmap);
                    canvasContainer.addView(blurView);
                }
                break;
            case R.id.ll_shapes:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                colorList.setVisibility(View.GONE);
                shapeList.setVisibility(View.VISIBLE);
                shapesButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                adjustButtonLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            case R.id.btn_done:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The same 1000 ms guard keeps a double tap from saving and launching twice.
                saveAndOpenFilters();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_blur);
        displayMetrics = getResources().getDisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        this.screenWidth = this.displayMetrics.widthPixels;
        // 150 dp is taken off the screen height, e.g. 2400 px at density 3.0 gives 2400 − 450 =
        // 1950 px.
        this.availableHeight = (int) (this.displayMetrics.heightPixels - (density * 150.0f));
        ShapeBlurActivity.borderEnabled = true;
        imagePath = getIntent().getStringExtra("image_uri");
        InputStream inputStream = null;
        try {
            // If the URI cannot be opened, a message is shown and the user goes back to
            // MainActivity; the early return leaves every view field null.
            inputStream = getContentResolver().openInputStream(Uri.parse(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.txt_open_failed, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        AppConstants.showWatermark = true;
        originalBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The blurred copy is made from this scaled bitmap, so both layers have the same size.
        originalBitmap = FileUtils.scaleToFit(originalBitmap, screenWidth, availableHeight);
        // 60 is the starting strength; it stays until the seek bar is first released, which
        // reblurs at the bar's progress.
        blurredBitmap = BitmapBlur.blur(originalBitmap, 60);
        // One ShapeView is made and reused; every layer swap removes and re-adds this same
        // instance with a new source bitmap.
        blurView = new ShapeView(this);
        blurView.setSourceBitmap(blurredBitmap);
        rootLayout = findViewById(R.id.rl_root);
        canvasContainer = findViewById(R.id.root);
        bottomImageView = findViewById(R.id.img_bottom);
        blurToggleImage = findViewById(R.id.img_blur);
        intensitySeekBar = findViewById(R.id.intensity_seek);
        borderSwitch = findViewById(R.id.toggle_border);
        // Checked to match borderEnabled set above; this runs before the listener is attached, so
        // no broadcast is sent for it.
        borderSwitch.setChecked(true);
        blurButtonLayout = findViewById(R.id.ll_blur);
        shapesButtonLayout = findViewById(R.id.ll_shapes);
        adjustButtonLayout = findViewById(R.id.ll_adjust);
        shapeList = findViewById(R.id.list_shape);
        shapeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shapeList.setAdapter(new ShapeAdapter());
        colorList = findViewById(R.id.list_color);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(new ColorAdapter());
        bottomImageView.setImageBitmap(originalBitmap);
        // Sizes the root to the bitmap so the overlay lines up with the image beneath it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(originalBitmap.getWidth(), originalBitmap.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rootLayout.setLayoutParams(layoutParams);
        // The container starts with the overlay holding the blurred copy, matching mode 0 and the
        // initial flags.
        canvasContainer.addView(blurView);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        borderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stores the state and broadcasts it within the app under the "custom-message"
                // action, with the boolean in the "pos" extra.
                ShapeBlurActivity.borderEnabled = isChecked;
                Intent intent = new Intent("custom-message");
                intent.putExtra("pos", ShapeBlurActivity.borderEnabled);
                LocalBroadcastManager.getInstance(ShapeBlurActivity.this).sendBroadcast(intent);
            }
        });
        blurToggleImage.setOnClickListener(this);
        blurButtonLayout.setOnClickListener(this);
        shapesButtonLayout.setOnClickListener(this);
        adjustButtonLayout.setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        adView = (AdView) findViewById(R.id.adViewShape);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Lists AppConstants.shapeIcons in a horizontal row; the highlighted item is
     * selectedShapeIndex, starting at 0.
     */
    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {

        private int selectedShapeIndex = 0;

        @Override
        public ShapeAdapter.ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShapeViewHolder(LayoutInflater.from(ShapeBlurActivity.this).inflate(R.layout.item_shape, parent, false));
        }

        @Override
        public void onBindViewHolder(final ShapeViewHolder holder, final int position) {
            holder.shapeImage.setImageResource(AppConstants.shapeIcons[position]);
            LinearLayout linearLayout = holder.itemLayout;
            if (selectedShapeIndex == position) {
                linearLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                linearLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // AppConstants.shapeSelection is one-based: tapping the first icon (position
                    // 0) stores 1.
                    selectedShapeIndex = position;
                    AppConstants.shapeSelection = position + 1;
                    // The layers are rebuilt in the current mode, so ShapeView is re-added with
                    // its source bitmap set again after the shape changes.
                    if (blurMode == 0) {
                        blurToggleImage.setImageResource(R.drawable.blur_3);
                        blurToggleImage.setColorFilter(Color.WHITE);
                        canvasContainer.removeAllViews();
                        bottomImageView.setImageBitmap(originalBitmap);
                        blurView.setSourceBitmap(blurredBitmap);
                        canvasContainer.addView(blurView);
                    } else if (blurMode == 1) {
                        blurToggleImage.setImageResource(R.drawable.blur_2);
                        blurToggleImage.setColorFilter(Color.WHITE);
                        bottomImageView.setImageBitmap(blurredBitmap);
                        canvasContainer.removeAllViews();
                        blurView.setSourceBitmap(originalBitmap);
                        canvasContainer.addView(blurView);
                    }
                    FileUtils.forceGc();
                    // Rebinding every row moves the highlight from the old item to the new one.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return AppConstants.shapeIcons.length;
        }

        public class ShapeViewHolder extends RecyclerView.ViewHolder {
            private final ImageView shapeImage;
            private final LinearLayout itemLayout;

            public ShapeViewHolder(View itemView) {
                super(itemView);
                shapeImage = itemView.findViewById(R.id.img_shape);
                itemLayout = itemView.findViewById(R.id.ll_item);
            }
        }
    }

    /**
     * Lists AppConstants.colorHexes as swatches; a tap passes the parsed color to the ShapeView.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        private int selectedColorIndex = 0;

        @Override
        public ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(ShapeBlurActivity.this).inflate(R.layout.item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(final ColorViewHolder holder, final int position) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
            // every entry must be a valid color string.
            holder.colorSwatch.setBackgroundColor(Color.parseColor(AppConstants.colorHexes[position]));
            LinearLayout linearLayout = holder.itemLayout;
            Resources resources = getResources();
            int colorRes = R.color.colorPrimaryDark;
            if (selectedColorIndex == position) {
                colorRes = R.color.colorPrimary;
            }
            linearLayout.setBackgroundColor(resources.getColor(colorRes));
            // The listener is on the swatch rather than the whole row, so only taps on the swatch
            // select a color.
            holder.colorSwatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    selectedColorIndex = position;
                    selectedColor = Color.parseColor(AppConstants.colorHexes[position]);
                    blurView.setColor(selectedColor);
                    // Rebinds all rows so the highlight follows the new selection.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return AppConstants.colorHexes.length;
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout colorSwatch;
            private final LinearLayout itemLayout;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorSwatch = itemView.findViewById(R.id.img_color);
                itemLayout = itemView.findViewById(R.id.ll_item);
            }
        }
    }
}
