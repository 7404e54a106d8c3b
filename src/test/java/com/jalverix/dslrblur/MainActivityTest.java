/*
 * Drives the home screen under Robolectric, building a fresh MainActivity for each scenario
 * through home() and then checking the intents, dialogs and finishing state that the shadows
 * record. A photo pick runs in this order: an editor button, then the picker dialog, then its Open
 * item, which issues a pick request. A result is then fed back with receiveResult, and it must
 * launch the editor that matches the button. MainActivity.selectedMode is a static that the tests
 * read after each tap. The AppRate singleton is reset by hand because it outlives each test's
 * application.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.vorlonsoft.android.rate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume, and the first assertion checks
     * that this launch asked for a permission with request code 100. Clearing the started
     * activities afterwards means later getNextStartedActivity calls see only what the test's own
     * taps start.
     */
    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the clock past the debounce window so the test's first tap is not swallowed.
        TestSupport.pastDebounce();
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Taps an editor button, then Open in the picker dialog, and returns the picker request. */
    private ShadowActivity.IntentForResult openPicker(MainActivity home, int button) {
        // The returned request is a wrapper intent, and callers unwrap the actual pick intent from
        // its EXTRA_INTENT.
        home.findViewById(button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.iv_open).performClick();
        assertFalse(picker.isShowing());
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void eachEditorPicksAPhotoAndOpensItsScreen() {
        // buttons and screens are parallel arrays in which blur and focus both open
        // CropImageActivity. selectedMode is expected to be the index plus one, so blur is 1,
        // template 2, shape 3 and focus 4.
        int[] buttons = {R.id.btn_blur, R.id.btn_template, R.id.btn_shape, R.id.btn_focus};
        Class<?>[] screens = {CropImageActivity.class, TemplateActivity.class, ShapeBlurActivity.class,
                CropImageActivity.class};
        Uri photo = Uri.parse("file:///sdcard/photo.png");
        for (int i = 0; i < buttons.length; i++) {
            // A new home screen is built on each pass, because the previous one finishes once it
            // hands off to its editor.
            MainActivity home = home();
            ShadowActivity.IntentForResult picker = openPicker(home, buttons[i]);
            Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals("image/*", pick.getType());

            // Answering the recorded request with RESULT_OK and the photo as data makes the home
            // screen start the editor, passing the Uri as the string extra image_uri.
            shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
            Intent editor = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), editor.getComponent().getClassName());
            assertEquals(photo.toString(), editor.getStringExtra("image_uri"));
            assertEquals(i + 1, MainActivity.selectedMode);
            assertTrue(home.isFinishing());
        }
    }

    @Test
    public void notNowClosesThePickerAndACancelledPickStaysHome() {
        MainActivity home = home();
        home.findViewById(R.id.btn_shape).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.iv_notnow).performClick();
        assertFalse(picker.isShowing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // The request recorded on one throwaway home screen is answered on a second, fresh one.
        // RESULT_CANCELED with null data must start nothing and leave that screen open.
        ShadowActivity.IntentForResult request = openPicker(home(), R.id.btn_template);
        MainActivity other = home();
        shadowOf(other).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(other).getNextStartedActivity());
        assertFalse(other.isFinishing());
    }

    @Test
    public void aSecondTapWithinASecondIsIgnored() {
        MainActivity home = home();
        // The blur tap shows a picker and sets mode 1. The focus tap follows with no pastDebounce,
        // so it must neither replace the dialog nor change the mode to 4.
        home.findViewById(R.id.btn_blur).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.btn_focus).performClick();
        assertEquals(first, ShadowDialog.getLatestDialog());
        assertEquals(1, MainActivity.selectedMode);
    }

    @Test
    public void shareAndRateTheApp() {
        MainActivity home = home();
        // Share starts a wrapper whose EXTRA_INTENT is an ACTION_SEND carrying the txt_share
        // string as its text. Rate then opens the store page for the app's package id.
        home.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.txt_share), share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=com.jalverix.dslrblur",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void showsTheRatePromptOnceDue() throws Exception {
        // AppRate keeps the context it first had; each test has a new application.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // On the first launch no prompt is shown, because the preferences hold no history yet.
        MainActivity home = home();
        assertEquals(null, ShadowDialog.getLatestDialog());
        SharedPreferences rate = home.getSharedPreferences("androidrate_pref_file", 0);
        // Sets the install date three days back (3 × 86,400,000 ms) and records three launches in
        // AppRate's preference file. The dialog record is then reset so that getLatestDialog sees
        // only what the second launch shows.
        rate.edit().putLong("androidrate_install_date", System.currentTimeMillis() - 3 * 86_400_000L)
                .putInt("androidrate_launch_times", 3).commit();
        ShadowDialog.reset();
        home();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity home = home();
        // Back only shows an AlertDialog. After the positive button is clicked, the main looper is
        // idled so that anything the click posted runs before the finishing check.
        home.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(home.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
