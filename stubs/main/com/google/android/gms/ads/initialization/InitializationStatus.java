// Stand-in for AdMob's InitializationStatus, which no registry here serves.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
