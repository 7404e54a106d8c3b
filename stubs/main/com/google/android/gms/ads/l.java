// Stand-in for AdMob's load error, under the name AdManager uses, which no registry here serves.
package com.google.android.gms.ads;

public class l {
    private final String message;

    public l(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String c() {
        return message;
    }
}
