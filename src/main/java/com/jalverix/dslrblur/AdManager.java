/*
 * Keeps one shared pair of interstitial ads, one from Google Mobile Ads and one from the Facebook
 * Audience Network SDK, loads each in the background and shows whichever is ready. getInstance
 * creates the single object that callers share, and loadAdMobAd and loadFacebookAd fill its two
 * fields. showAd prefers the AdMob ad and otherwise hands off to showFacebookAd. Each show path
 * starts a fresh load afterwards, so the fields are refilled for the next call. The Facebook
 * placement id is read from PhotoApp's app key at the moment loadFacebookAd runs.
 */
package com.jalverix.dslrblur;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdManager {
    /**
     * Replaced by a new, unloaded object on every loadFacebookAd call, so showFacebookAd must
     * check isAdLoaded before showing it.
     */
    private InterstitialAd facebookAd;
    /**
     * Non-null only between a successful load and the next showAd; null means loading failed, is
     * still running, or the ad was just used.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd adMobAd;

    public static AdManager instance;

    /**
     * The first call creates the instance; every later call returns that same object, which is
     * what carries the loaded ads between screens.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAdMobAd(Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: this returns at once and adMobAd is set later by the callback,
        // so a showAd right after this call still sees null and falls back to Facebook.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context,
                context.getString(R.string.admob_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("Admob", loadAdError.getMessage());
                        // Clearing the field makes the next showAd fall back to the Facebook ad.
                        adMobAd = null;
                    }

                    @Override
                    public void onAdLoaded(
                            com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        adMobAd = interstitialAd;
                    }
                });
    }

    public void loadFacebookAd(final Context context) {
        facebookAd = new InterstitialAd(context, PhotoApp.getInstance().getAppKey());
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("FB", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("FB", "Interstitial ad dismissed.");
                // Queues the next ad as soon as this one closes, reusing the context captured when
                // this load began.
                loadFacebookAd(context);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FB", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // The listener must be attached in the load config; onAdLoaded is empty, so readiness is
        // only visible through isAdLoaded.
        facebookAd
                .loadAd(facebookAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

    }

    // Shows the AdMob interstitial if one is ready, otherwise falls back to Facebook
    public void showAd(Activity activity) {
        if (adMobAd != null) {
            adMobAd.show(activity);
        } else {
            showFacebookAd(activity);
        }
        // Dropping the reference makes sure one AdMob ad object is never shown twice; the reload
        // then fills the field again.
        adMobAd = null;
        loadAdMobAd(activity);
    }

    public void showFacebookAd(Context context) {
        try {
            if (facebookAd != null && facebookAd.isAdLoaded()) {
                facebookAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new load starts whether or not an ad was shown, replacing facebookAd with a fresh
        // object.
        loadFacebookAd(context);
    }

}
