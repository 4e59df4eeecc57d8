/*
 * Binds an activity to the background music service and forwards control commands to it as
 * Messenger messages. The constructor starts the service if no connector has started it yet, then
 * binds to it. A command issued before the binding completes is held in a single pending slot and
 * sent from onServiceConnected. Callers pass an activity to unbind when they are done.
 */
package com.telvaria.efpe.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class BackgroundServiceConnector
{
    private Messenger fService;
    private Message fToSend;
    private ServiceConnection fConnection;
    /**
     * Static, so only the first connector constructed calls startService; every later connector
     * only binds to the running service.
     */
    private static boolean fServiceStarted;

    public BackgroundServiceConnector(Activity a)
    {
        Intent i = new Intent(a, BackgroundSoundService.class);
        if (fServiceStarted == false) {
            fServiceStarted = true;
            a.startService(i);
        }
        fConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName component, IBinder binder) {
                fService = new Messenger(binder);
                // Only the last command issued before binding is delivered, because send
                // overwrites the pending slot: a pause and then a resume sent before connecting
                // deliver only the resume.
                if (fToSend != null) {
                    try {
                        fService.send(fToSend);
                    } catch (RemoteException re) {}
                    fToSend = null;
                }
            }
            @Override
            public void onServiceDisconnected(ComponentName component) {
                fService = null;
            }
        };
        a.bindService(i, fConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Activity a)
    {
        if (fConnection != null) {
            a.unbindService(fConnection);
            // Cleared so that a second unbind call does nothing instead of unbinding again.
            fConnection = null;
        }
    }

    public void pauseBackgroundMusic()
    {
        Message msg = Message.obtain(null, BackgroundSoundService.MSG_PAUSE);
        send(msg);
    }

    public void resumeBackgroundMusic()
    {
        Message msg = Message.obtain(null, BackgroundSoundService.MSG_RESUME);
        send(msg);
    }

    public void startParticipating()
    {
        Message msg = Message.obtain(null, BackgroundSoundService.MSG_PARTICIPATING);
        send(msg);
    }
    public void stopParticipating()
    {
        Message msg = Message.obtain(null, BackgroundSoundService.MSG_STOPPARTICIPATING);
        send(msg);
    }

    public void requestStatus()
    {
        Message msg = Message.obtain(null, BackgroundSoundService.MSG_STATE);
        send(msg);
    }

    private void send(Message msg)
    {
        // fService is null until onServiceConnected runs and again after onServiceDisconnected, so
        // commands sent in those gaps go to the pending slot.
        if (fService != null) {
            try {
                fService.send(msg);
            } catch (RemoteException re) {}
        } else {
            fToSend = msg;
        }
    }
}
