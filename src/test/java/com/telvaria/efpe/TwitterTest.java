/*
 * Tests Twitter posting against one local server started for the whole class. The server saves
 * post N as tweet-N.txt and tweet-N.png, and assertPosted checks that post N holds the text "My
 * photo bomb" and a picture that is red at (10, 10). NAME_ASCENDING runs test a before test b, and
 * b reuses the tokens that a saved.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;
import com.telvaria.efpe.host.AppHost;
import com.telvaria.efpe.stubs.TwitterStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwitterTest {
    /**
     * These fields are shared by all tests in the class. gToken and gSecret carry the token and
     * secret from test a to test b, so b fails when run alone.
     */
    private static HttpServer gServer;
    private static File gPosted;
    private static String gToken, gSecret;

    @BeforeClass
    public static void startStandIn() throws Exception {
        gPosted = Files.createTempDirectory("tweets").toFile();
        gServer = TwitterStandIn.start(Flow.twitterPort(), gPosted.toPath());
    }

    @AfterClass
    public static void stopStandIn() {
        gServer.stop(0);
    }

    private static void assertPosted(int n) throws Exception {
        assertArrayEquals("My photo bomb".getBytes("UTF-8"), Files.readAllBytes(new File(gPosted, "tweet-" + n + ".txt").toPath()));
        Bitmap b = BitmapFactory.decodeFile(new File(gPosted, "tweet-" + n + ".png").getPath());
        assertTrue(Flow.near(b.getPixel(10, 10), Color.RED));
    }

    @Test
    public void a_signInTradesThePinForSavedTokens_alsoAfterTheScreenIsMadeAnew() throws Exception {
        // Backing out of sign-in once, then recreating the screen and picking the photo again,
        // checks that sign-in still works on the rebuilt screen.
        AppHost host = Flow.toShare();
        Flow.openSignIn(host);
        host.step("back");
        host.top().recreate();
        Flow.pickFromGallery(host, Flow.image(Color.RED, Bitmap.CompressFormat.PNG));
        host.step("click", "next");
        String page = Flow.openSignIn(host);
        // The sign-in page must contain the authorize link. Flow.pin takes the PIN from that page,
        // and the PIN is typed into authID.
        assertTrue(page.contains("/oauth/authorize?oauth_token="));
        host.step("type", "authID", Flow.pin(page));
        int toasts = ShadowToast.shownToastCount();
        host.step("click", "submit");
        // A successful post stores authtoken and authsecret in the twitterPrefs preferences, and
        // they are kept here for test b.
        assertEquals("Your picture was posted to Twitter", Flow.awaitToast(host, toasts));
        SharedPreferences prefs = host.top().getSharedPreferences("twitterPrefs", 0);
        gToken = prefs.getString("authtoken", null);
        gSecret = prefs.getString("authsecret", null);
        assertNotNull(gToken);
        assertNotNull(gSecret);
        assertPosted(1);
    }

    @Test
    public void b_tweetsWithTheSavedTokensWithoutSignIn() throws Exception {
        AppHost host = Flow.toShare();
        // Writes the saved tokens back so that the twitter button posts without signing in. The
        // two posts become tweet-2 and tweet-3, after tweet-1 from test a.
        host.top().getSharedPreferences("twitterPrefs", 0).edit().putString("authtoken", gToken).putString("authsecret", gSecret).commit();
        for (int n = 2; n <= 3; n++) {
            int toasts = ShadowToast.shownToastCount();
            host.step("click", "twitter");
            assertEquals("Your picture was posted to Twitter", Flow.awaitToast(host, toasts));
            assertEquals(EPhotoBombActivity.class, host.top().getClass());
            assertPosted(n);
        }
    }
}
