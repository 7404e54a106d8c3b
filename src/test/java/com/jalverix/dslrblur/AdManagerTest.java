/*
 * Checks how often the ad code logs a failed load under each log tag while no ad is ever served,
 * as the splash screen opens, an interstitial is shown and the result screen opens. Log counts
 * build up over the whole test, so each assertion expects the earlier total plus the loads that
 * step starts.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Counts entries under the tag whose message contains the text; contains is case-sensitive, so
     * "No fill" and "no fill" are matched apart.
     */
    private int logs(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void withNoAdServedAnInterstitialFallsBackAndEachShowStartsNewLoads() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // the splash screen loads one interstitial of each network; neither fills
        assertEquals(1, logs("Admob", "No fill"));
        assertEquals(1, logs("FB", "Interstitial ad failed to load"));

        // Showing with nothing loaded still starts a new load on each tag, raising both counts
        // from 1 to 2.
        AdManager.getInstance().showAd(splash);
        assertEquals(2, logs("Admob", "No fill"));
        assertEquals(2, logs("FB", "Interstitial ad failed to load"));

        // the result screen shows one, and its banner asks for an ad too
        Robolectric.buildActivity(ShowImageActivity.class,
                new android.content.Intent().putExtra("image_uri", "/sdcard/x.png")).setup();
        assertEquals(3, logs("Admob", "No fill"));
        // The banner's count is only required to be at least one.
        assertTrue(logs("AdView", "no fill") >= 1);
    }
}
