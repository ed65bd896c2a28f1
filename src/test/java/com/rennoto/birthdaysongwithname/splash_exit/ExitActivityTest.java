/*
 * Tests the exit screen against a real HTTP server on a free local port that serves the other-apps
 * JSON. Setup points Utils.strURLExitHalf at that server and clears the shared static list, so no
 * test sees another's data. Connectivity is switched through Robolectric's ConnectivityManager
 * shadow. This covers the online fetch, the fallback to saved JSON when offline, the reload on a
 * connectivity broadcast, and the Yes, No and Back controls.
 */
package com.rennoto.birthdaysongwithname.splash_exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennoto.birthdaysongwithname.R;
import com.rennoto.birthdaysongwithname.splash_exit.activities.ExitActivity;
import com.rennoto.birthdaysongwithname.splash_exit.activities.SplashActivity;
import com.rennoto.birthdaysongwithname.splash_exit.parser.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    private static final String TWO_APPS = "{\"data\":[{\"app_name\":\"Cake Maker\",\"app_url\":\"market://details?id=cake\"},"
            + "{\"app_name\":\"Party Cards\",\"app_url\":\"market://details?id=cards\"}]}";
    private HttpServer server;
    /**
     * volatile because the server thread reads it while the test thread swaps in a new body.
     */
    private volatile String served = TWO_APPS;
    private ConnectivityManager connectivity;
    private NetworkInfo online;

    @Before
    public void serveApps() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps.json", exchange -> {
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Utils.strURLExitHalf = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json";
        // The list is static and outlives each test, so it is reset here.
        Utils.exitAppLists = new ArrayList<>();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can restore the connected state after simulating offline.
        online = connectivity.getActiveNetworkInfo();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls for up to 10 seconds, because the fetch runs on another thread. It then checks each
     * cell's text in order against the names.
     */
    private static void waitForApps(GridView grid, String... names) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (grid.getAdapter() == null || grid.getAdapter().getCount() != names.length) {
            assertTrue("the grid never showed " + names.length + " apps", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Runs the main looper's posted tasks, including the callback that fills the grid.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < names.length; i++) {
            // A fresh cell built from the adapter, so its text reflects the adapter's current
            // data.
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], cell.getText().toString());
        }
    }

    @Test
    public void gridComesFromServerThenSavedJsonOfflineAndReloadsOnNetworkChange() throws Exception {
        ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);
        GridView grid = exit.findViewById(R.id.gvAppList);
        waitForApps(grid, "Cake Maker", "Party Cards");

        // The second cell should open its app_url through an ACTION_VIEW intent.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=cards", view.getDataString());

        // From here an intent that no installed activity handles fails to start, which makes the
        // screen show its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // With no active network, a new exit screen should still show the two apps from the JSON
        // saved by the first fetch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ExitActivity offline = Robolectric.setupActivity(ExitActivity.class);
        GridView offlineGrid = offline.findViewById(R.id.gvAppList);
        waitForApps(offlineGrid, "Cake Maker", "Party Cards");

        // A new body goes live only after connectivity returns. The broadcast then makes the
        // offline screen fetch again and show a single app.
        served = "{\"data\":[{\"app_name\":\"Song Book\",\"app_url\":\"market://details?id=songs\"}]}";
        shadowOf(connectivity).setActiveNetworkInfo(online);
        offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForApps(offlineGrid, "Song Book");
    }

    @Test
    public void offlineWithNothingSavedLeavesTheGridEmpty() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);
        // With no network and nothing saved, the grid never gets an adapter.
        assertNull(((GridView) exit.findViewById(R.id.gvAppList)).getAdapter());
    }

    @Test
    public void yesShowsFinalDialogWhoseButtonReportsOkNoGoesHomeBackStays() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);

        // Back on the exit screen must not close it.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());

        // No returns to the home screen without finishing.
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(exit.isFinishing());

        // Yes shows a full-screen dialog whose check-mark animation is running.
        exit.findViewById(R.id.btnYes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.check)).getDrawable()).isRunning());

        // The dialog's button dismisses it and finishes the screen with RESULT_OK, which the home
        // screen treats as the signal to close.
        dialog.findViewById(R.id.final_yes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }
}
