/*
 * Shows a saved image whose path arrives in the "image_uri" extra and offers to share it. Each
 * named share button calls shareImageTo with a fixed package, which wraps the file in a
 * FileProvider content URI and opens a chooser limited to that package, or shows an install
 * message if the package is missing; the last button opens an unrestricted chooser. Back and the
 * toolbar's up arrow both start MainActivity and finish this screen, and ads are requested on
 * creation.
 */
package com.jalverix.dslrblur;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener {

    private String imagePath;
    private File imageFile;
    private ImageView imageView;
    private DisplayMetrics displayMetrics;
    private float density;
    int screenWidth;
    private AdView adView;

    /**
     * Returns true if getPackageInfo finds the package and false when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds one ACTION_SEND intent carrying the share text and the image, then targets it at
     * packageName. appName is used only in the message shown when the package is missing.
     */
    public void shareImageTo(String packageName, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share));
        // The authority must equal the provider's declared authority and the file must lie in a
        // path the provider exposes, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.jalverix.dslrblur.provider", imageFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This second setType replaces the earlier text/plain, so the intent goes out as an image
        // with the text as an extra.
        intent.setType("image/*");
        if (isPackageInstalled(packageName, this)) {
            // setPackage limits the chooser to that one app.
            intent.setPackage(packageName);
            startActivity(Intent.createChooser(intent, "Share Image"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each branch sets the target package and the name used in the install message, then
        // shares.
        String packageName = "";
        String shareTitle = "";
        switch (view.getId()) {
            case R.id.facebook_share:
                packageName = "com.facebook.katana";
                shareTitle = "Facebook";
                shareImageTo(packageName,shareTitle);
                break;

            case R.id.instagram_share:
                packageName = "com.instagram.android";
                shareTitle = "Instagram";
                shareImageTo(packageName,shareTitle);
                break;

            case R.id.messanger_share:
                packageName = "com.facebook.orca";
                shareTitle = "Facebook Messanger";
                shareImageTo(packageName,shareTitle);
                break;

            case R.id.twitter_share:
                packageName = "com.twitter.android";
                shareTitle = "Twitter";
                shareImageTo(packageName,shareTitle);
                break;
            case R.id.whatsapp_share:
                packageName = "com.whatsapp";
                shareTitle = "Whatsapp";
                shareImageTo(packageName,shareTitle);
                break;
            case R.id.share_more:
                // Same intent as shareImageTo but without setPackage, so any app that accepts
                // images can be picked.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share));
                Uri uri = FileProvider.getUriForFile(this, "com.jalverix.dslrblur.provider", imageFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "Share Image"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if(toolbar.getNavigationIcon()!=null) {
            // SRC_ATOP tints the back arrow white while keeping its shape.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        AdManager.getInstance().showAd(this);
        imagePath = getIntent().getStringExtra("image_uri");
        // The extra is used as a plain file path for sharing and parsed as a URI for display, so
        // it must work as both.
        imageFile = new File(imagePath);
        imageView = findViewById(R.id.img_show);
        displayMetrics = getResources().getDisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Full screen width with wrapped height, centered in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageURI(Uri.parse(imagePath));
        findViewById(R.id.whatsapp_share).setOnClickListener(this);
        findViewById(R.id.facebook_share).setOnClickListener(this);
        findViewById(R.id.instagram_share).setOnClickListener(this);
        findViewById(R.id.messanger_share).setOnClickListener(this);
        findViewById(R.id.twitter_share).setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);
        adView = findViewById(R.id.adViewShowImage);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow acts like back: it opens MainActivity and finishes this screen.
            case android.R.id.home:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
