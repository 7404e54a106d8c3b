/*
 * An Application class that keeps a static reference to itself, holds an appKey string, and starts
 * the Audience Network and Google Mobile Ads SDKs when the process starts.
 */
package com.jalverix.dslrblur;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class PhotoApp extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    public static PhotoApp instance;

    private String appKey;

    public static PhotoApp getInstance(){
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey){
        this.appKey = appKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AudienceNetworkAds.initialize(this);
        // The completion callback is empty, and nothing here waits for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }
}
