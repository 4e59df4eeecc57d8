package com.telvaria.efpe;

import android.graphics.Bitmap;
import android.widget.ScrollView;

import com.telvaria.efpe.host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowToast;

/** Steps a person takes through the app, for the tests. */
class Flow {
    /** Centres of the menu's items in the strip, at the screen's width of 320. */
    private static final int[] ITEMS = { 309, 450, 587, 727, 870 };

    /** The app started, past its intro video where it plays. */
    static AppHost start() throws Exception {
        AppHost host = AppHost.start();
        if (host.top().findViewById(R.id.videoPlayer).isShown()) {
            host.step("click", "videoPlayer");
        }
        return host;
    }

    static void openMenuItem(AppHost host, int item) {
        ScrollView scroll = (ScrollView) host.view("scrollView1");
        scroll.scrollTo(0, ITEMS[item] - 200);
        int y = ITEMS[item] - scroll.getScrollY();
        host.touch(160, y, 160, y);
        host.settle(1000);
    }

    /** A picture of one colour, written as a file. */
    static File image(int color, Bitmap.CompressFormat format) throws IOException {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = File.createTempFile("photo", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(format, 95, os);
        }
        return f;
    }

    /** From the photo bomb screen: the second character, the picker, then the gallery's choice of photo. */
    static void pickFromGallery(AppHost host, File photo) throws Exception {
        host.step("click", "right");
        host.step("tap", "160", "235");
        host.step("tap", "160", "350");
        host.step("pick", photo.getPath());
    }

    /** Points twitter4j at the Twitter stand-in's port, before twitter4j first reads its settings. */
    static int twitterPort() throws IOException {
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port + "/";
        System.setProperty("twitter4j.http.useSSL", "false");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        return port;
    }

    /** Opens the sign-in page from the share overlay's twitter button; null if it doesn't open. */
    static String openSignIn(AppHost host) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        host.step("click", "twitter");
        host.await(() -> host.top() instanceof ETwitterActivity || ShadowToast.shownToastCount() > toasts);
        if (!(host.top() instanceof ETwitterActivity)) return null;
        host.step("ok");
        return ((android.webkit.WebView) host.view("webView")).getUrl();
    }

    /** The PIN that the sign-in page shows the user. */
    static String pin(String page) throws IOException {
        try (java.io.InputStream in = new java.net.URL(page).openStream()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"pin\">(\\d+)<").matcher(new String(in.readAllBytes(), "UTF-8"));
            m.find();
            return m.group(1);
        }
    }

    static String awaitToast(AppHost host, int before) throws Exception {
        host.await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The share overlay for a red gallery photo with the second character. */
    static AppHost toShare() throws Exception {
        AppHost host = start();
        openMenuItem(host, 0);
        pickFromGallery(host, image(android.graphics.Color.RED, Bitmap.CompressFormat.PNG));
        host.step("click", "next");
        return host;
    }

    static boolean near(int color, int expected) {
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            d += Math.abs(((color >> shift) & 255) - ((expected >> shift) & 255));
        }
        return d < 30;
    }
}
