package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the tests share: a picked photo, a screen opened on it, the clock past the buttons' debounce, and waiting. */
final class TestSupport {
    private TestSupport() {
    }

    /** Writes a w x h PNG photo, left half red and right half blue, and returns its file:// Uri. */
    static Uri photo(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x < width / 2 ? Color.RED : Color.BLUE).getRGB());
            }
        }
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** Opens the screen on a 40 x 20 photo, handed on by its Uri as the app's screens do. */
    static <T extends Activity> T openOnPhoto(Class<T> screen) throws IOException {
        Uri photo = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 40, 20);
        return Robolectric.buildActivity(screen, new Intent().putExtra("image_uri", photo.toString())).setup().get();
    }

    /** Opens the screen on a photo that isn't there: it says so and goes back home. */
    static void openOnMissingPhoto(Class<? extends Activity> screen) {
        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png"));
        Activity shown = Robolectric.buildActivity(screen, new Intent().putExtra("image_uri", missing.toString())).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
        assertEquals(shown.getString(R.string.txt_open_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Taps Done on an editor: it opens the filters screen on the image it saved, which is returned. */
    static File doneOpensFilters(Activity editor) {
        pastDebounce();
        editor.findViewById(R.id.btn_done).performClick();
        Intent filters = shadowOf(editor).getNextStartedActivity();
        assertEquals(FiltersActivity.class.getName(), filters.getComponent().getClassName());
        File saved = new File(Uri.parse(filters.getStringExtra("image_uri")).getPath());
        assertTrue(saved.length() > 0);
        return saved;
    }

    /** With a plain file where external storage should be, Done saves nothing: the screen says so and stays. */
    static void doneWithNowhereToSave(Activity screen) throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(storage.delete() && storage.createNewFile());
        pastDebounce();
        screen.findViewById(R.id.btn_done).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.txt_save_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Moves the clock past every button's debounce window and runs what is due. */
    static void pastDebounce() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
