/*
 * Opens the result screen on a 40×20 PNG that show() writes into a DSLR Editor folder under
 * external storage, passing a plain file path as image_uri. It then checks the share buttons and
 * the back and up navigation. Shares are read from the wrapper's EXTRA_INTENT. A targeted
 * ACTION_SEND carries a content Uri from the app's provider authority, share_more sends the same
 * Uri with no package, and each target whose package is not installed starts nothing and shows a
 * toast instead.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    /**
     * mkdirs creates the folder if it is absent in the fresh test environment. The extra here is a
     * file path, unlike the Uri string that TestSupport.openOnPhoto passes.
     */
    private ActivityController<ShowImageActivity> show() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DSLR Editor");
        folder.mkdirs();
        File saved = new File(folder, "1700000000.png");
        TestSupport.photo(saved, 40, 20);
        return Robolectric.buildActivity(ShowImageActivity.class,
                new Intent().putExtra("image_uri", saved.getPath())).setup();
    }

    @Test
    public void sharesToAnInstalledAppOrAnyAppAndAsksToInstallAMissingOne() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a PackageInfo that holds only the package name is enough for the screen to
        // treat that share target as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(whatsapp);
        ShowImageActivity activity = show().get();

        activity.findViewById(R.id.whatsapp_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/*", share.getType());
        // The image goes out as a content Uri under the app's provider authority, not as the file
        // path it was opened with.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.jalverix.dslrblur.provider", image.getAuthority());

        activity.findViewById(R.id.share_more).performClick();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getPackage());
        // share_more sends the same content Uri with no package, so any app may take it.
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // missing and names are parallel arrays. Each of these packages is absent, so each tap
        // starts nothing and shows "Please Install " followed by the matching name.
        int[] missing = {R.id.facebook_share, R.id.instagram_share, R.id.messanger_share, R.id.twitter_share};
        String[] names = {"Facebook", "Instagram", "Facebook Messanger", "Twitter"};
        for (int i = 0; i < missing.length; i++) {
            activity.findViewById(missing[i]).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("Please Install " + names[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backAndUpGoHome() throws Exception {
        ShowImageActivity activity = show().get();
        // Back starts MainActivity and finishes this screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh screen is built because the first one is already finishing. The up item must
        // behave like back and report itself handled by returning true.
        activity = show().get();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
