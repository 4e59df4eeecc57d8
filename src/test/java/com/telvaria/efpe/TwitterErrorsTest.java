/*
 * Checks Twitter sign-in failures against a local HTTP server that TwitterStandIn starts on the
 * port from Flow.twitterPort, saving what it receives in a temp directory. Without the server,
 * Flow.openSignIn returns null and a toast says Twitter can't be reached. With the server running,
 * leaving sign-in by webdone or by back shows no new toast and posts nothing. A wrong PIN shows
 * the connect error, posts nothing and stores no authtoken.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.telvaria.efpe.host.AppHost;
import com.telvaria.efpe.stubs.TwitterStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterErrorsTest {
    @Test
    public void noServerOrWrongPinSaySo_leavingSignInPostsNothing() throws Exception {
        int port = Flow.twitterPort();
        AppHost host = Flow.toShare();
        int toasts = ShadowToast.shownToastCount();
        // No server is listening yet, so opening sign-in fails.
        assertNull(Flow.openSignIn(host));
        assertEquals("Unable to connect to Twitter", ShadowToast.getTextOfLatestToast());

        File posted = Files.createTempDirectory("tweets").toFile();
        HttpServer server = TwitterStandIn.start(port, posted.toPath());
        try {
            Flow.openSignIn(host);
            host.step("click", "webdone");
            Flow.openSignIn(host);
            host.step("back");
            // Settling 2000 ms after back gives any late request time to finish before the toast
            // count is compared.
            host.settle(2000);
            assertEquals(EPhotoBombActivity.class, host.top().getClass());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());

            Flow.openSignIn(host);
            // A PIN that the server did not issue.
            host.step("type", "authID", "0000000x");
            host.step("click", "submit");
            assertEquals("Unable to connect to Twitter", Flow.awaitToast(host, toasts + 1));
            assertEquals(0, posted.list().length);
            assertNull(host.top().getSharedPreferences("twitterPrefs", 0).getString("authtoken", null));
        } finally {
            // stop(0) closes the server at once, freeing the port even when an assertion failed.
            server.stop(0);
        }
    }
}
