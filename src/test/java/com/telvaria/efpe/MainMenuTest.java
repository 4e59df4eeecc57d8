/*
 * Drives the main menu screen through an AppHost that starts the app, finds views by name and
 * steps through screens. The method names carry a_, b_ and c_ prefixes so that NAME_ASCENDING runs
 * them in that order. The intro video and the blinking hint are checked through the static
 * hasBlinked field of MainActivity, read by reflection. The test also checks that a second start
 * within the same test shows neither the intro nor the hint. Menu navigation and the music toggle
 * are checked against the live activity, the broadcast manager and the music service's player.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telvaria.efpe.host.AppHost;

import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    @Test
    public void a_introPlaysOnceAndATapSkipsIt_thenTheHintBlinksOnce() throws Exception {
        AppHost host = AppHost.start();
        // The intro video must already be playing when the app is up, and one click on its
        // container must hide it.
        assertTrue(((VideoView) host.view("videoView")).isPlaying());
        host.view("videoPlayer").performClick();
        assertEquals(View.GONE, host.top().findViewById(R.id.videoPlayer).getVisibility());
        // Advances 3000 ms so the hint's animation can run to its end. After that the static flag
        // must be set and the hint hidden.
        host.settle(3000);
        View blink = host.top().findViewById(R.id.blink);
        assertTrue((Boolean) ReflectionHelpers.getStaticField(MainActivity.class, "hasBlinked"));
        assertEquals(View.GONE, blink.getVisibility());

        // A second start in the same test must skip both the intro and the hint.
        AppHost again = AppHost.start();
        assertFalse(again.top().findViewById(R.id.videoPlayer).isShown());
        assertFalse(again.top().findViewById(R.id.blink).isShown());
    }

    @Test
    public void b_eachMenuItemOpensItsScreen_theMenuListensForTheMusicOnceOnReturn() throws Exception {
        AppHost host = Flow.start();
        // Counts the receivers registered with LocalBroadcastManager, read from its private
        // mReceivers map, before any screen is visited. An equal count at the end shows that
        // returning to the menu does not register the music listener again.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(host.top()), "mReceivers");
        int listening = receivers.size();
        // The array is indexed by menu item, and item 2 is null and never opened here. For
        // example, item 3 must open EPlayerActivity, and back must land on MainActivity again.
        Class<?>[] screens = { EPhotoBombActivity.class, EStartStoryBookActivity.class, null, EPlayerActivity.class, EWebActivity.class };
        for (int item = 0; item < screens.length; item++) {
            if (screens[item] != null) {
                Flow.openMenuItem(host, item);
                assertEquals(screens[item], host.top().getClass());
                host.step("back");
                assertEquals(MainActivity.class, host.top().getClass());
            }
        }
        assertEquals(listening, receivers.size());
    }

    @Test
    public void c_musicButtonFlipsTheIconAndTheLoopingTrack() throws Exception {
        AppHost host = Flow.start();
        // The service's private player is read by reflection. Music is off at start, and each
        // click on the music button flips both playback (looping when on) and the button's
        // drawable.
        MediaPlayer player = ReflectionHelpers.getField(host.service(), "player");
        assertFalse(player.isPlaying());
        host.step("click", "music");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(R.drawable.icon_audio_on, shadowOf(((ImageView) host.view("music")).getDrawable()).getCreatedFromResId());
        host.step("click", "music");
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.icon_audio_off, shadowOf(((ImageView) host.view("music")).getDrawable()).getCreatedFromResId());
    }
}
