/*
 * Decides on a remote version check whether to enter the app or ask for an update. onCreate binds
 * the update panel and skip button, starts both ad loads through AdManager, then calls
 * checkVersion. Its network result either opens MainActivity directly or passes the server's
 * status and latest version to onVersionResult. That method compares them with the installed
 * versionName and continues, shows the update panel, or shows it without the skip button. skip and
 * update receive the clicked View; update opens this package's store listing.
 */
package com.jalverix.dslrblur;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalverix.dslrblur.api.ApiService;
import com.jalverix.dslrblur.api.RetrofitClient;
import com.jalverix.dslrblur.api.VersionResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    RelativeLayout updateLayout;
    Button skipButton;

    /**
     * finish removes the splash from the back stack, so Back from the home screen does not return
     * here.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void checkVersion() {
        // A 200 is checked against the latest version. Any other answer, or none, opens the home
        // screen.
        RetrofitClient.getRetrofit().create(ApiService.class).fetchIndex().enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                if (response.code() == 200) {
                    // The app key is stored before the version result is handled, so later reads
                    // of PhotoApp's key see the server value.
                    PhotoApp.getInstance().setAppKey(response.body().getAppKey());
                    onVersionResult(response.body().getStatus(), response.body().getVersion());
                } else {
                    openMainActivity();
                }
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                openMainActivity();
            }
        });
    }

    public void onVersionResult(Integer state, String latestVersion) {
        // Used only if the package lookup fails. Versions are compared by exact string equality,
        // so "1.0" and "1.0.0" count as different.
        String currentVersion = "1.0";
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        // 1: update offered but can be skipped, 2: update required (skip hidden)
        switch (state) {
            // State 0 continues without comparing versions; a state other than 0, 1 or 2 matches
            // no case and leaves the splash on screen.
            case 0:
                openMainActivity();
                break;
            case 1:
                // Example: installed "1.2", latest "1.3", state 1: strings differ, so the panel
                // appears with skip still visible.
                if (currentVersion.equals(latestVersion)) {
                    openMainActivity();
                } else {
                    updateLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (currentVersion.equals(latestVersion)) {
                    openMainActivity();
                } else {
                    updateLayout.setVisibility(View.VISIBLE);
                    // Hiding skip leaves update as the only way forward.
                    skipButton.setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Both views must be bound before checkVersion, because its callback may change their
        // visibility.
        updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        skipButton = (Button) findViewById(R.id.btn_skip);

        AdManager.getInstance().loadFacebookAd(this);
        AdManager.getInstance().loadAdMobAd(this);

        checkVersion();
    }

    public void skip(View v) {
        openMainActivity();
    }

    public void update(View v) {
        // The market scheme is handled by an installed store app.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of history; NEW_DOCUMENT with MULTIPLE_TASK opens
        // it in its own task.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market link, the same listing opens as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

}
