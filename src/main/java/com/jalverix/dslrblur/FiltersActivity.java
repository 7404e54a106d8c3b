/*
 * Shows an image with a horizontal strip of filter thumbnails, applies the tapped filter to a
 * fresh copy of the source, and on Done saves the framed result and opens ShowImageActivity.
 * onCreate decodes the image named by the "image_uri" extra, sizes rl_root to it and starts
 * loadFilterThumbnails. That method builds the thumbnails on a worker thread and hands them to
 * FilterAdapter on the main thread through the shared filters list. Thumbnail taps and the Done
 * button share lastClickTime as a debounce. Saving runs captureRootView, then saveBitmap, which
 * sets savedUri, and saveAndShowImage checks savedUri before it navigates.
 */
package com.jalverix.dslrblur;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalverix.dslrblur.util.FileUtils;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FiltersActivity extends AppCompatActivity implements View.OnClickListener {
    static {
        // The native library backs the photofilters image processing, so it is loaded once when
        // the class is first used, before any Filter.processFilter call can run.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * The decoded, fitted image from onCreate; every filter tap starts from a copy of it, so a new
     * filter replaces the last one instead of stacking on it.
     */
    private Bitmap sourceBitmap;
    private ImageView bottomImage;
    private RecyclerView filterList;
    /**
     * The same list instance is handed to FilterAdapter, so filling it on the main thread and
     * notifying the adapter is enough to show the thumbnails.
     */
    private List<ThumbnailItem> filters = new ArrayList<>();
    private RelativeLayout rootLayout;
    private String imageUri;

    /**
     * Set only by saveBitmap after the PNG is written; saveAndShowImage treats null here as
     * nothing saved.
     */
    private Uri savedUri;
    private FilterAdapter adapter;
    /**
     * Shared debounce time for thumbnail taps (500 ms) and the Done button (1000 ms), so a tap on
     * one also holds back the other.
     */
    private long lastClickTime = 0;
    private AdView adView;

    public Bitmap captureRootView() {
        View view = findViewById(R.id.rl_root);
        // Clearing the background means only the child views' own pixels end up in the capture.
        view.setBackground(null);
        // Drops any stale cache so the size read below matches the current layout.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        // The cached copy is used only for its width and height; the pixels come from the fresh
        // draw below.
        Bitmap srcBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap destBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        // Draws the whole view tree into an ARGB_8888 bitmap the size of rl_root, which onCreate
        // sized to the source image.
        view.draw(canvas);
        return destBitmap;
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        /**
         * Starts at 0, the unfiltered item that loadFilterThumbnails adds first, so that thumbnail
         * is highlighted before any tap.
         */
        private int selectedPosition = 0;
        private List<ThumbnailItem> filters = new ArrayList<>();

        public FilterAdapter(List<ThumbnailItem> filters) {
            this.filters = filters;
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, final int position) {
            final ThumbnailItem item = filters.get(position);

            holder.thumbnail.setImageBitmap(item.image);
            // The selected thumbnail gets clr1 and all others get colorPrimaryDark; rebinding
            // after a tap moves the highlight.
            if (selectedPosition == position) {

                holder.filterLayout.setBackgroundColor(getResources().getColor(R.color.clr1));
            } else {

                holder.filterLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            holder.filterLayout.setOnClickListener(new View.OnClickListener() {
                private Bitmap temp;

                @Override
                public void onClick(View v) {
                    // Taps within 500 ms of the last thumbnail tap or Done press are ignored.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    selectedPosition = position;
                    // A mutable ARGB_8888 copy of sourceBitmap is filtered, so the source stays
                    // untouched for the next choice.
                    temp = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bottomImage.setImageBitmap(item.filter.processFilter(temp));
                    // Rebinds every row so both the old and the new selection repaint their
                    // backgrounds.
                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new FilterViewHolder(view);
        }


        public class FilterViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout filterLayout;
            private final ImageView thumbnail;

            public FilterViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.img_filter);
                filterLayout = view.findViewById(R.id.ll_filter);

            }
        }
    }


    public void loadFilterThumbnails() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The bundled img_thumb picture, fitted into 100 by 100, is the image every
                // thumbnail shows; if it can't be produced, the list stays empty.
                Bitmap thumbImage = FileUtils.scaleToFit(BitmapFactory.decodeResource(FiltersActivity.this.getResources(), R.drawable.img_thumb), 100, 100);
                if (thumbImage == null)
                    return;
                // Clears the manager's collected items first, so only this run's thumbnails are
                // processed.
                ThumbnailsManager.clearThumbs();
                // This first item has an image but is given no filter, which makes position 0 the
                // unfiltered choice.
                ThumbnailItem noneFilter = new ThumbnailItem();
                noneFilter.image = thumbImage;
                ThumbnailsManager.addThumb(noneFilter);
                List<Filter> filterList = FilterPack.getFilterPack(FiltersActivity.this);
                // Adds one item per filter in the pack, all sharing thumbImage; processThumbs then
                // produces the image shown for each.
                for (Filter imageFilter : filterList) {
                    ThumbnailItem filterItem = new ThumbnailItem();
                    filterItem.image = thumbImage;
                    filterItem.filter = imageFilter;
                    ThumbnailsManager.addThumb(filterItem);
                }

                final List<ThumbnailItem> items = ThumbnailsManager.processThumbs(FiltersActivity.this);
                // The list the RecyclerView reads is changed and notified on the main thread only.
                // onCreate sets adapter before it returns, and this posted runnable cannot run
                // until then.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filters.clear();
                        filters.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };

        // Thumbnail building runs off the main thread; only the list update inside it is posted
        // back.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void saveBitmap(Bitmap bitmap) {
        // The output folder is "DSLR Editor" at the external storage root, created on the first
        // save.
        final File direct = new File(Environment.getExternalStorageDirectory(), "DSLR Editor");
        if (!direct.exists()) {
            if (direct.mkdir()) {
                Log.e("Create Directory", "Main Directory Created : " + direct);
            }
        }
        // Seconds since the epoch name the file, e.g. 1700000000.png, so two saves within the same
        // second write to the same file.
        long timeNow = new Date().getTime() / 1000;

        String fileName = timeNow + ".png";
        File imageFile = new File(direct.getAbsolutePath(), fileName);
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // The plain file path, with no scheme, is what ShowImageActivity later receives.
            savedUri = Uri.parse(imageFile.getPath());

            // Asks the media scanner to index the new PNG so gallery apps can list it; the
            // callback only logs.
            MediaScannerConnection.scanFile(FiltersActivity.this
                    , new String[]{
                            imageFile.getAbsolutePath()
                    }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            // Failures are only printed, and savedUri then keeps whatever value it held before.
            e.printStackTrace();
        }
    }

    /**
     * Clears the temp folder, captures and saves the view, then opens ShowImageActivity with
     * savedUri. This activity finishes, so Back from the next screen does not return here. If
     * nothing was saved, a message says so and this screen stays.
     */
    public void saveAndShowImage() {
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

        Intent intent1 = new Intent(this, ShowImageActivity.class);
        intent1.putExtra("image_uri", savedUri.toString());
        // Started for a result, but this activity finishes right after and never receives it.
        startActivityForResult(intent1, 2);
        finish();

    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity as a fresh start instead of returning to the previous screen,
        // and this one finishes.
        Intent i = new Intent(FiltersActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cache and temp folder are cleared whenever this activity is destroyed, including right
        // after a successful save.
        FileUtils.clearCache(this);
        super.onDestroy();
        //Deleting the temp folder here
        FileUtils.deleteTempFolder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // Done presses within 1000 ms of the last tap are dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The temp folder is cleared here and again at the start of saveAndShowImage.
                FileUtils.deleteTempFolder();
                saveAndShowImage();

                break;

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_filters);

        Intent intent = getIntent();
        imageUri = intent.getStringExtra("image_uri");
        InputStream inputStream = null;
        try {
            // Opened through the ContentResolver so content: and file: URIs both work; if it can't
            // be opened, a toast appears and the user goes back to MainActivity.
            inputStream = getContentResolver().openInputStream(Uri.parse(imageUri));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.txt_open_failed, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        bottomImage = (ImageView) findViewById(R.id.img_bottom);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);

        sourceBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fits the bitmap to its own width and height.
        sourceBitmap = FileUtils.scaleToFit(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        bottomImage.setImageBitmap(sourceBitmap);

        // rl_root gets exactly the bitmap's size and is centered, so captureRootView returns the
        // image with no margins.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);


        rootLayout.setLayoutParams(relativeParams);
        loadFilterThumbnails();
        filterList = (RecyclerView) findViewById(R.id.list_filter);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter wraps the filters field itself, which the thumbnail worker later fills.
        adapter = new FilterAdapter(filters);
        filterList.setAdapter(adapter);
        findViewById(R.id.btn_done).setOnClickListener(this);
        adView = (AdView) findViewById(R.id.adViewFilter);
        // Loads a banner into adViewFilter with a default request.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }
}
