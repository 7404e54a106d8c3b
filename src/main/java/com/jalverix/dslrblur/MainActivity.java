/*
 * Home screen: four edit buttons each set selectedMode and open a dialog that launches an image
 * picker, and onActivityResult sends the picked URI as "image_uri" to the screen for that mode and
 * finishes. Mode 2 goes to TemplateActivity, mode 3 to ShapeBlurActivity, and any other mode, 1
 * and 4 included, goes to CropImageActivity. The screen also asks for storage permissions on
 * Android 6.0 and later, offers share and rate buttons, and sets up the rate prompt. All four edit
 * buttons share a 1000 ms debounce through lastClickTime.
 */
package com.jalverix.dslrblur;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vorlonsoft.android.rate.AppRate;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the picker; onActivityResult acts only on results that carry this code.
     */
    private int requestCode = 111;
    private Uri selectedUri;
    private long lastClickTime = 0;
    /**
     * Static, so the value is shared by all instances; it is read when the picker result comes
     * back.
     */
    public static int selectedMode;
    /**
     * Holds the latest dialog so its two buttons can dismiss it.
     */
    private AlertDialog pickerDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and null data are ignored, and this screen stays
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                if (data != null) {
                    if (selectedMode == 2 || selectedMode == 3) {
                        try {
                            // If the picker returns no URI, toString throws, the exception is
                            // caught below and the screen stays open.
                            selectedUri = data.getData();

                            if (selectedMode == 2) {
                                Intent intent = new Intent(MainActivity.this, TemplateActivity.class);
                                intent.putExtra("image_uri", selectedUri.toString());
                                startActivity(intent);
                            } else if (selectedMode == 3) {
                                Intent intent = new Intent(MainActivity.this, ShapeBlurActivity.class);
                                intent.putExtra("image_uri", selectedUri.toString());
                                startActivity(intent);
                            } else {
                                return;
                            }

                            // Reached only after TemplateActivity or ShapeBlurActivity has been
                            // started.
                            finish();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Modes 1 and 4, and any value other than 2 or 3, land here and open
                        // CropImageActivity.
                        Uri imageUri = data.getData();
                        Intent intent1 = new Intent(MainActivity.this, CropImageActivity.class);
                        intent1.putExtra("image_uri", imageUri.toString());
                        startActivity(intent1);
                        finish();

                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Exit?");
        adb.setMessage("Are you sure you want to exit?");
        adb.setNegativeButton(android.R.string.no, null);
        adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.super.onBackPressed();
            }
        });
        adb.create().show();

    }


    @Override
    public void onClick(View v) {
        Uri uri;
        Intent i;
        switch (v.getId()) {
            case R.id.btn_blur:
                // A press within 1000 ms of the last accepted edit-button press, on any of the
                // four, is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                selectedMode = 1;
                dialog(v);

                break;
            case R.id.btn_template:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                selectedMode = 2;
                dialog(v);

                break;
            case R.id.btn_shape:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                selectedMode = 3;
                dialog(v);

                break;
            case R.id.btn_focus:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                selectedMode = 4;
                dialog(v);

                break;

            case R.id.btn_share:
                try {
                    // Shares plain text, with the app name as subject and txt_share as body,
                    // through the system chooser; any error is swallowed.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share));
                    startActivity(Intent.createChooser(sharingIntent, "Share App Via"));
                } catch (Exception e) {
                }
                break;

            case R.id.btn_rate:
                try {
                    // Tries the Play Store app first; if nothing handles market: links, it opens
                    // the Play Store web page instead.
                    uri = Uri.parse("market://details?id=" + getPackageName());
                    i = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens the store in its own document and task, kept out of this app's
                    // history.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                break;


        }

    }

    /**
     * Both permissions must be granted.
     */
    private boolean hasStoragePermission() {
        return (((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)));
    }

    private void requestStoragePermission() {
        // Request code 100 is the one onRequestPermissionsResult checks; write comes first, so
        // grantResult[0] is the write permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 100);

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        // Runtime permission requests exist only from Android 6.0; older versions grant them at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission()) {
                requestStoragePermission();
            }
        }


        // AdManager.loadFacebookAd runs as the screen opens; the matching showAd call sits in the
        // picker dialog's open button.
        AdManager.getInstance().loadFacebookAd(this);
        findViewById(R.id.btn_blur).setOnClickListener(this);
        findViewById(R.id.btn_template).setOnClickListener(this);
        findViewById(R.id.btn_shape).setOnClickListener(this);
        findViewById(R.id.btn_focus).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);

        // Sets the rate library's install-day, launch-count and reminder thresholds, and monitor
        // records this launch; the dialog then shows only if those conditions are met.
        AppRate config = AppRate.with(this);
        config.setInstallDays((byte) 2);
        config.setLaunchTimes((byte) 3);
        config.setRemindInterval((byte) 1);
        config.setRemindLaunchesNumber((byte) 1);
        config.monitor();
        AppRate.showRateDialogIfMeetsConditions(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void dialog(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // The content view is passed only for layout parameters; attachToRoot is false, so the
        // dialog owns the inflated view.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.open_gallary_dialog, viewGroup, false);
        builder.setView(dialogView);
        pickerDialog = builder.create();
        // A transparent window background lets the layout's own shape show through.
        pickerDialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pickerDialog.show();

        ImageView open = (ImageView) dialogView.findViewById(R.id.iv_open);
        ImageView notNow = (ImageView) dialogView.findViewById(R.id.iv_notnow);

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // Uses requestCode 111 so the result reaches onActivityResult; the dialog closes
                // right after the picker launches.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
                pickerDialog.dismiss();
                AdManager.getInstance().showAd(MainActivity.this);


            }
        });
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        if (requestCode == 100) {
            // Only logs the first result, the write permission; nothing else changes on denial.
            Log.e("value", grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED ? "Permission Granted" : "Permission Denied");
        }

    }
}
