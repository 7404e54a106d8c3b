/*
 * Runs the splash screen against a local VersionServer that answers with a version, a status and a
 * placement id, and checks where the splash leads. Before each build, baseUrl points at the server
 * and the cached Retrofit instance is cleared so that a new client is built against that address.
 * The answer is handled asynchronously, so tests poll with TestSupport.waitFor until either the
 * app key equals the placement id or an activity has started. The tests cover status 0 going home
 * and statuses 1 and 2 showing the update panel with and without Skip. They also show that a
 * current version, a 500 response or no server at all still leads home.
 */
package com.jalverix.dslrblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import com.jalverix.dslrblur.api.RetrofitClient;
import com.jalverix.dslrblur.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import host.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the splash screen against a version server and waits for its answer to be acted on. */
    private SplashActivity start(String version, int status) throws Exception {
        // Clearing the key means the wait for placement-7 can succeed only once this run's answer
        // has been stored. The server is closed when the try block ends, after that wait has
        // finished.
        PhotoApp.getInstance().setAppKey(null);
        try (VersionServer server = new VersionServer(version, status, "placement-7")) {
            AppConstants.baseUrl = server.baseUrl();
            // Without this reset, a client built in an earlier test would keep calling that test's
            // server address.
            RetrofitClient.retrofitInstance = null;
            final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestSupport.waitFor(() -> "placement-7".equals(PhotoApp.getInstance().getAppKey()));
            return splash;
        }
    }

    @Test
    public void statusZeroOpensHomeAndKeepsThePlacementId() throws Exception {
        // Status 0 opens home even when the server reports version 9.9, and the placement id
        // remains as the app key.
        SplashActivity splash = start("9.9", 0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("placement-7", PhotoApp.getInstance().getAppKey());
    }

    @Test
    public void statusOneShowsTheUpdatePromptWithSkipThatOpensHome() throws Exception {
        // Status 1 with server version 2.0 shows the update panel with Skip and starts nothing
        // until Skip is tapped.
        SplashActivity splash = start("2.0", 1);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_update).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_skip).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.btn_skip).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusTwoShowsTheUpdatePromptWithoutSkipAndUpdateOpensTheStore() throws Exception {
        // Status 2 hides Skip, and Update opens the store page through ACTION_VIEW.
        SplashActivity splash = start("2.0", 2);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_update).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_skip).getVisibility());

        splash.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalverix.dslrblur", store.getDataString());
    }

    @Test
    public void anUpToDateAppGoesHomeWhateverTheStatus() {
        for (int status = 1; status <= 2; status++) {
            // Only create() runs, and onVersionResult is called directly. Version 1.0 counts as up
            // to date here, so both status 1 and status 2 go home with the panel left hidden.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
            splash.onVersionResult(status, "1.0");
            assertEquals(MainActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, splash.findViewById(R.id.rl_update).getVisibility());
        }
    }

    @Test
    public void aServerThatAnswersWithAnErrorOrNotAtAllStillLetsTheUserIn() throws Exception {
        // Port 0 on loopback takes a free port. Each request gets a 500 response, and a length of
        // -1 means no body is sent.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        AppConstants.baseUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        // The first run meets the 500 response. After stop(0), the second run finds nothing
        // listening on that port, and both runs must still reach MainActivity.
        opensHome();
        failing.stop(0);
        opensHome();
    }

    private void opensHome() throws Exception {
        // peekNextStartedActivity checks without consuming, so getNextStartedActivity can still
        // read the started intent afterwards.
        RetrofitClient.retrofitInstance = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
