// Stand-in for Audience Network's AudienceNetworkAds (com.facebook.ads), which no registry here
// serves. There is no ad service to initialise.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
