/*
 * Fetches a JSON game-info document over HTTP on a daemon thread and caches the parsed status in
 * an app-wide singleton, whose constructor starts the first fetch. getStatus answers at once from
 * the cache while the status is live or not yet expired. Otherwise it queues the callback and
 * starts a fetch if none is running. When a fetch ends, queued callbacks are posted to the Handler
 * of the first getStatus caller's thread and then cleared. A failed fetch hands them a fallback
 * status without touching the cache.
 */
package com.telvaria.efpe.util;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Connection
{
    public interface Callback {
        public abstract void success(Status s);
    }

    /**
     * Callbacks waiting on the fetch in progress, guarded by this object's monitor.
     */
    private ArrayList<Callback> fCallback = new ArrayList<Connection.Callback>();
    private Status fStatus;
    /**
     * Starts true because the constructor has already launched a fetch; it keeps getStatus from
     * starting a second one.
     */
    private boolean fRunning = true;
    /**
     * Expiry in epoch milliseconds: 30 seconds after a non-live response, 10 days after a live
     * one.
     */
    private long fTimeout;
    private Handler fHandler;
    private static Connection gConnection = new Connection();

    private Connection()
    {
        RequestThread thread = new RequestThread();
        thread.setDaemon(true);
        thread.start();
    }

    public static Connection shared()
    {
        return gConnection;
    }

    public synchronized void getStatus(Callback c)
    {
        if (fHandler == null) {
            // Created on the first caller's thread, which must have a Looper; later callbacks are
            // posted to that thread whichever thread queued them.
            fHandler = new Handler();
        }
        if (fStatus == null) {
            fCallback.add(c);
            if (fRunning == false) {
                fRunning = true;
                RequestThread thread = new RequestThread();
                thread.setDaemon(true);
                thread.start();
            }
        } else {
            long now = System.currentTimeMillis();
            // A live status is reused regardless of expiry. A non-live status fetched at time t is
            // returned from the cache at t+20s but refetched at t+40s.
            if (fStatus.isLive() == true || now < fTimeout) {
                // Runs synchronously on the caller's thread while this object's lock is held.
                c.success(fStatus);
            } else {
                fCallback.add(c);
                if (fRunning == false) {
                    fRunning = true;
                    RequestThread thread = new RequestThread();
                    thread.setDaemon(true);
                    thread.start();
                }
            }
        }
    }

    public static class Status
    {
        private String url;
        private boolean live;
        private String message;

        private Status(JSONObject resp)
        {
            // Without a gameInfo object, url and message stay null and live stays false.
            JSONObject r = resp.optJSONObject("gameInfo");
            if (r != null) {
                url = r.optString("url");
                live = r.optBoolean("live");
                message = r.optString("message");
            }
        }

        /**
         * Used only as the result of a failed fetch; it is never stored in fStatus.
         */
        private Status()
        {
            url = "";
            live = false;
            message = "Unable to connect to the Internet";
        }

        public String getUrl()
        {
            return url;
        }

        public boolean isLive()
        {
            return live;
        }

        public String getMessage()
        {
            return message;
        }
    }

    private class RequestThread extends Thread
    {
        @Override
        public void run()
        {
            try {
                byte[] array = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The efpe.gameinfo.url system property points the request at another server.
                URL url = new URL(System.getProperty("efpe.gameinfo.url", "https://escape-from-planet-earth.s3.amazonaws.com/api/gameinfo.android.json"));
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(10*1000);
                conn.setReadTimeout(20*1000);
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());

                for (;;) {
                    int len = is.read(array);
                    // read returns -1 at end of stream; a zero-length read also ends the loop.
                    if (len <= 0) {
                        break;
                    }
                    baos.write(array, 0, len);
                }
                is.close();
                baos.close();
                String jsonString = new String(baos.toByteArray(), "UTF-8");
                JSONTokener tokener = new JSONTokener(jsonString);
                Object oval = tokener.nextValue();
                // A top-level value that is not an object throws ClassCastException here, handled
                // by the failure path below.
                JSONObject jobj = (JSONObject) oval;
                synchronized (Connection.this) {
                    fStatus = new Status(jobj);
                    fTimeout = System.currentTimeMillis();
                    if (fStatus.live == false) {
                        fTimeout += 30*1000;
                    } else {
                        // 10*24*60*60*1000 is 864,000,000 ms, which fits in an int before being
                        // added to the long.
                        fTimeout += 10*24*60*60*1000;
                    }
                    // No Handler exists before the first getStatus call, but no callback can be
                    // queued then either, since getStatus creates the Handler before queueing.
                    if (fHandler != null) {
                        fHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized(Connection.this) {
                                    for (Callback c : fCallback) {
                                        c.success(fStatus);
                                    }
                                    fCallback.clear();
                                }
                            }
                        });
                    }
                    // Cleared under the lock, so a getStatus arriving after this point starts a
                    // new fetch if the cache does not satisfy it.
                    fRunning = false;
                }
            } catch (Throwable e) {
                synchronized (Connection.this) {
                    if (fHandler != null) {
                        fHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Status tmp = new Status();
                                synchronized(Connection.this) {
                                    for (Callback c : fCallback) {
                                        c.success(tmp);
                                    }
                                    fCallback.clear();
                                }
                            }
                        });
                    }
                    fRunning = false;
                }
            }
        }
    }
}
