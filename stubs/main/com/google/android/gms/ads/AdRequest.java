// Stand-in for AdMob's AdRequest (com.google.android.gms.ads), which no registry here serves.
// An ad request carries nothing here: no ad service is reached.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
