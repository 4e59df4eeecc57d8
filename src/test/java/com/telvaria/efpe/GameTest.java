/*
 * Checks what the menu's game item does for each state of the game info that the app fetches from
 * the URL in the efpe.gameinfo.url property. askGame opens item 2 and returns the alert title, or
 * null when EWebActivity opens. serve() starts a single GameInfoStandIn over a temp file on first
 * use and rewrites the file for each case. The tests share that server and the app's cached
 * status, so they run in name order.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telvaria.efpe.host.AppHost;
import com.telvaria.efpe.stubs.GameInfoStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Connection keeps its status for the process, so these run in order: no server, not live, live. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Started lazily by serve() and shared by all three tests until stop().
     */
    private static HttpServer gServer;
    private static File gFile;

    @AfterClass
    public static void stop() {
        gServer.stop(0);
    }

    private static String askGame(AppHost host) throws Exception {
        // Comparing dialog references detects a new alert even when its title matches the last
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        Flow.openMenuItem(host, 2);
        host.await(() -> ShadowDialog.getLatestDialog() != before || host.top() instanceof EWebActivity);
        if (host.top() instanceof EWebActivity) return null;
        String title = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
        host.step("ok");
        return title;
    }

    private static void serve(String json) throws Exception {
        if (gServer == null) {
            gFile = File.createTempFile("gameinfo", ".json");
            gServer = GameInfoStandIn.start(0, gFile.toPath());
            // The property is set only once; the server then answers each request with the file's
            // current contents.
            System.setProperty("efpe.gameinfo.url", "http://127.0.0.1:" + gServer.getAddress().getPort() + GameInfoStandIn.PATH);
        }
        Files.write(gFile.toPath(), json.getBytes("UTF-8"));
    }

    @Test
    public void a_noServerOrNoStatusSaysSo() throws Exception {
        // Set before the app starts, so the first fetch fails to connect and gives the connection
        // alert.
        System.setProperty("efpe.gameinfo.url", "http://127.0.0.1:9/api/gameinfo.android.json");
        AppHost host = Flow.start();
        assertEquals("Unable to connect to the Internet", askGame(host));
        // A JSON array with no gameInfo object gives the same alert as no server at all.
        serve("[\"not a status\"]");
        assertEquals("Unable to connect to the Internet", askGame(host));
    }

    @Test
    public void b_notLiveShowsItsMessage_askedAgainAfterThirtySeconds() throws Exception {
        serve("{\"gameInfo\":{\"url\":\"\",\"live\":false,\"message\":\"The game opens soon\"}}");
        AppHost host = Flow.start();
        assertEquals("The game opens soon", askGame(host));
        serve("{\"gameInfo\":{\"url\":\"\",\"live\":false,\"message\":\"The game opens tomorrow\"}}");
        // The file now holds a new message, but the cached status still answers within the 30
        // seconds.
        assertEquals("The game opens soon", askGame(host));
        // 31 s of looper time passes the 30 s mark, so the next ask fetches "The game opens
        // tomorrow".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("The game opens tomorrow", askGame(host));
    }

    @Test
    public void c_liveOpensTheGameInTheWebView() throws Exception {
        serve("{\"gameInfo\":{\"url\":\"http://game.example/play\",\"live\":true,\"message\":\"\"}}");
        AppHost host = Flow.start();
        // Each test starts the clock anew: past the last test's cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        askGame(host);
        assertEquals(EWebActivity.class, host.top().getClass());
        // The live status's url reaches EWebActivity as the "url" extra.
        assertEquals("http://game.example/play", host.top().getIntent().getStringExtra("url"));
    }
}
