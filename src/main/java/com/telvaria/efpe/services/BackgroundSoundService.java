/*
 * Plays one looping audio resource in a sticky started service and takes commands through a
 * Messenger whose handler calls the do methods. Music plays only while the play flag is set by
 * resume and at least one participant is counted. Stopping participation lowers the count and
 * re-checks it one second later, pausing if nothing remains. A pause opens a 15-second window in
 * which a restart continues from the pause point. After the window, playback starts from the
 * beginning. A state request broadcasts the play flag locally under MusicStatus.
 */
package com.telvaria.efpe.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import com.telvaria.efpe.R;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundSoundService extends Service
{
    private MediaPlayer player;
    private Messenger fMessenger = new Messenger(new IncomingHandler());
    private long fStartTime;
    /**
     * Starts false, so nothing plays until a resume message arrives, even when participants are
     * counted.
     */
    private boolean fPlay;
    /**
     * Not clamped: more stops than starts push it below zero, and starts must then bring it back
     * above zero before music plays.
     */
    private int fParticipating;
    private Timer fTimer;
    private Handler fHandler;

    public static final int MSG_PAUSE = 1;
    public static final int MSG_RESUME = 2;
    public static final int MSG_PARTICIPATING = 3;
    public static final int MSG_STOPPARTICIPATING = 4;
    public static final int MSG_STATE = 10;

    public static final String MSG_STATUS_INTENT = "MusicStatus";

    @Override
    public IBinder onBind(Intent arg0)
    {
        return fMessenger.getBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.runaway_baby);
        player.setLooping(true); // Set looping
        player.setVolume(100,100);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    public void onStart(Intent intent, int startId)
    {
    }
    public IBinder onUnBind(Intent arg0)
    {
        return null;
    }

    public void doPause()
    {
        fPlay = false;
        // The participant count is left unchanged, so a later resume plays again if participants
        // remain.
        internalPause();
    }

    public void doResume()
    {
        fPlay = true;
        internalStart();
    }

/**
 * Sent when this instance stops participating; the music is paused a second later
 * if no participant remains.
 */
    public void doStopParticipating()
    {
        // The count drops at once, but the pause check is deferred 1000 ms. A stop followed by a
        // start 500 ms later brings the count back to 1, so the deferred check finds it above zero
        // and does not pause.
        fParticipating--;

        if (fTimer == null) {
            fTimer = new Timer("Music Timer", true);
            // The Handler is created on the thread handling messages, and the timer task posts
            // back to it, so the player and count are touched only on that thread, not on the
            // timer thread.
            fHandler = new Handler();
        }
        fTimer.schedule((new TimerTask() {
            public void run() {
                fHandler.post(new Runnable() {
                    public void run() {
                        if (fParticipating <= 0) {
                            internalPause();
                        }
                    }
                });
            }
            }),
            1000
        );
    }

/**
 * Sent when this instance starts participating.
 */
    public void doStartParticipating()
    {
        fParticipating++;
        internalStart();
    }

    private void internalPause()
    {
        if (player.isPlaying()) {
            // The window is measured from the moment of pausing: resuming within 15000 ms
            // continues from the paused position.
            fStartTime = System.currentTimeMillis() + 15000;
            player.pause();
        }
    }

    private void internalStart()
    {
        // All three conditions must hold; a resume with a count of 0 sets the flag but starts
        // nothing until a participant arrives.
        if (player.isPlaying() == false && fPlay == true && fParticipating > 0) {
            long now = System.currentTimeMillis();
            // Restart from the beginning once the 15 second resume window has passed
            if (fStartTime < now) {
                player.seekTo(0);
                fStartTime = now + 15000;
            }
            player.start();
        }
    }

    public void doState()
    {
        Intent intent = new Intent(MSG_STATUS_INTENT);
        // Reports the requested play flag, not whether the player is sounding; with the flag set
        // and no participants, it reads true while silent.
        intent.putExtra("play", fPlay);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the timer stops deferred pause checks from firing after the player is
        // released.
        if (fTimer != null) fTimer.cancel();
        player.stop();
        player.release();
    }

    private class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Codes other than the five constants fall through to the default Handler behaviour.
            switch (msg.what) {
            case MSG_PAUSE:
                doPause();
                break;
            case MSG_RESUME:
                doResume();
                break;
            case MSG_PARTICIPATING:
                doStartParticipating();
                break;
            case MSG_STOPPARTICIPATING:
                doStopParticipating();
                break;
            case MSG_STATE:
                doState();
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

}
