// Stand-in for AdMob's interstitial load callback, under the names AdManager uses, which no
// registry here serves.
package com.google.android.gms.ads.z;

import com.google.android.gms.ads.l;

public abstract class b {

    /** The load failed. */
    public void a(l loadAdError) {
    }

    /** An ad was loaded. */
    public void b(a interstitialAd) {
    }
}
