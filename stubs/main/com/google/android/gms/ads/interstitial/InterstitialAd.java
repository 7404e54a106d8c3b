// Stand-in for AdMob's InterstitialAd, which no registry here serves. No ad service is reached:
// every load reports no fill through its callback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    /** Loads an interstitial for the ad unit and reports to the callback. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError("No fill for " + adUnitId));
    }

    /** Shows the loaded ad over the activity. */
    public abstract void show(Activity activity);
}
