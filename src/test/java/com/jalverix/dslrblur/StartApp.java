package com.jalverix.dslrblur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalverix.dslrblur.api.RetrofitClient;
import com.jalverix.dslrblur.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

import host.VersionServer;

/**
 * Starts the app in its host here (README: "Start the app"): PhotoApp and SplashActivity against
 * the stand-in version server, then the screen the splash screen leads to, written to
 * target/start.png. Run only when asked for by name, as its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        int status = Integer.parseInt(System.getProperty("status", "0"));
        String version = System.getProperty("version", "1.0");
        try (VersionServer server = new VersionServer(version, status, "placement-id")) {
            AppConstants.baseUrl = server.baseUrl();
            RetrofitClient.retrofitInstance = null;
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                    || splash.findViewById(R.id.rl_update).getVisibility() == View.VISIBLE);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity shown = next == null ? splash
                    : Robolectric.buildActivity(MainActivity.class, next).setup().get();
            screenshot(shown.getWindow().getDecorView(), "target/start.png");
            System.out.println("Started " + shown.getClass().getSimpleName() + ": target/start.png");
        }
    }

    /** Draws the view into a PNG file; real pixels need the NATIVE graphics mode. */
    static void screenshot(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
