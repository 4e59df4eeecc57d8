/*
 * Checks when BackgroundSoundService plays. Music must be wanted, which doResume and doPause
 * switch, and at least one caller must be taking part, which doStartParticipating and
 * doStopParticipating count. The service's MediaPlayer is read by reflection.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.telvaria.efpe.host.AppHost;
import com.telvaria.efpe.services.BackgroundSoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /** The music plays only while wanted and someone takes part; the last to leave pauses it a second later. */
    @Test
    public void playsWhileWantedAndSomeoneTakesPart() throws Exception {
        BackgroundSoundService s = AppHost.start().service();
        MediaPlayer player = ReflectionHelpers.getField(s, "player");
        s.doPause();
        s.doStartParticipating();
        assertFalse(player.isPlaying());
        s.doResume();
        assertTrue(player.isPlaying());
        // Leaving and rejoining at once, then waiting 1300 ms and running the main looper, must
        // leave the music playing. The delayed pause must not take effect once someone has
        // rejoined.
        s.doStopParticipating();
        s.doStartParticipating();
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // Two stops follow the one start left. The loop then polls up to 100 times at 50 ms (about
        // 5 s), running the main looper each time so the delayed pause can run.
        s.doStopParticipating();
        s.doStopParticipating();
        for (int i = 0; i < 100 && player.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(player.isPlaying());
    }
}
