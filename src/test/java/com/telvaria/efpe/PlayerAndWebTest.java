/*
 * Checks the two menu items that show remote content. Item 3 opens a video player that is set to a
 * fixed URL and started. Item 4 opens a web screen that loads the "url" extra of its intent. The
 * web screen's back and next buttons must follow the WebView history, and they are checked after
 * each page-finished callback.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.telvaria.efpe.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndWebTest {
    @Test
    public void videoPlaysTheGivenUrl() throws Exception {
        AppHost host = Flow.start();
        Flow.openMenuItem(host, 3);
        ShadowVideoView video = shadowOf((VideoView) host.view("videoPlayer"));
        assertEquals("http://media.example/videos/trailer-1.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void ticketsLoadTheirUrl_backAndNextShowOnlyWithHistory() throws Exception {
        AppHost host = Flow.start();
        Flow.openMenuItem(host, 4);
        WebView web = (WebView) host.view("webView");
        // The loaded URL must be exactly the intent's "url" extra, and it must start with the
        // expected ticket site's address.
        assertEquals(host.top().getIntent().getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.fandango.com/"));
        View back = host.top().findViewById(R.id.back), next = host.top().findViewById(R.id.next);
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        // The engine's history after a link is followed.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory("http://tickets.example/seats");
        // onPageFinished is called by hand after each history change, and the buttons are checked
        // after it. With two entries, back must show.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://tickets.example/seats");
        assertEquals(View.VISIBLE, back.getVisibility());
        // Clicking back calls goBack exactly once. After the next page finish, back hides and next
        // shows, as the history now has an entry ahead but none behind.
        host.step("click", "back");
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Refresh is clicked before webdone, and webdone must return to the main menu.
        host.step("click", "refresh");
        host.step("click", "webdone");
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
