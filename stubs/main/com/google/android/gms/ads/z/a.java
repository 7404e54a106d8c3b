// Stand-in for AdMob's interstitial ad, under the names AdManager uses, which no registry here
// serves. No ad service is reached: every load reports no fill through its callback.
package com.google.android.gms.ads.z;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.l;

public abstract class a {

    /** Loads an interstitial for the ad unit and reports to the callback. */
    public static void a(Context context, String adUnitId, AdRequest request, b callback) {
        callback.a(new l("No fill for " + adUnitId));
    }

    /** Shows the loaded ad over the activity. */
    public abstract void d(Activity activity);
}
