// Stand-in for AdMob's InterstitialAdLoadCallback, which no registry here serves.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    /** The load failed. */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** An ad was loaded. */
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
