/*
 * Tests the story book reached from menu item 1, reading the page index fIndex and the page's
 * audio player fAudioPlayer from the top activity by reflection. Read to me starts on page 1 with
 * audio, keeps playing across a recreate, and turns pages with the arrows or with swipes. Autoplay
 * turns pages over time. Read to myself never has an audio player.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import com.telvaria.efpe.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoryBookTest {
    private static int page(AppHost host) {
        return ReflectionHelpers.getField(host.top(), "fIndex");
    }

    private static MediaPlayer audio(AppHost host) {
        return ReflectionHelpers.getField(host.top(), "fAudioPlayer");
    }

    @Test
    public void readToMeTurnsByArrowsAndSwipes_autoplayTurnsByItself_readToMyselfIsSilent() throws Exception {
        AppHost host = Flow.start();
        Flow.openMenuItem(host, 1);
        host.step("click", "readtome");
        assertEquals(EStoryBookActivity.class, host.top().getClass());
        assertEquals(1, page(host));
        MediaPlayer first = audio(host);
        assertTrue(first.isPlaying());
        // Recreating the activity must release the old player (END state) and start a new one. The
        // left arrow must stay hidden on page 1.
        host.top().recreate();
        host.settle(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(audio(host).isPlaying());
        assertEquals(View.GONE, host.top().findViewById(R.id.left).getVisibility());
        host.step("click", "right");
        assertEquals(2, page(host));
        assertTrue(audio(host).isPlaying());
        // A swipe from x 100 to 200 goes back a page, and the reverse goes forward. Waiting 4000
        // ms in read-to-me mode must not turn the page.
        host.step("swipe", "100 200", "200 200");
        assertEquals(1, page(host));
        host.step("swipe", "200 200", "100 200");
        assertEquals(2, page(host));
        host.settle(4000);
        assertEquals(2, page(host));
        host.step("click", "close");
        assertEquals(EStartStoryBookActivity.class, host.top().getClass());

        host.step("click", "autoplay");
        // 7000 ms of autoplay must bring the page index to 3, with no clicks in between.
        host.settle(7000);
        assertEquals(3, page(host));
        host.step("back");

        host.step("click", "readtomyself");
        // In read-to-myself mode fAudioPlayer stays null, even after a page turn, and the right
        // arrow does not finish the activity.
        assertNull(audio(host));
        host.step("click", "right");
        assertNull(audio(host));
        assertFalse(host.top().isFinishing());
    }
}
