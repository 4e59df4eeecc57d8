/*
 * Runs queued Runnables on up to five daemon worker threads that are never stopped. enqueue pushes
 * to the front of a shared list and wakes a waiting worker. Workers take from the back, so tasks
 * start in the order they were queued. The list's monitor guards the queue and both counters. Each
 * of the first five enqueue calls starts a new worker.
 */
package com.telvaria.efpe.util;

import android.util.Log;

import java.util.LinkedList;

public class ThreadPool {
    private static final int MAXPOOL = 5;
    private LinkedList<Runnable> fQueue = new LinkedList<Runnable>();
    private int fCount;
    private int fRunning;

    private static ThreadPool gShared;

    public static ThreadPool shared()
    {
        if (gShared == null) {
            gShared = new ThreadPool();
        }
        return gShared;
    }

    public void enqueue(Runnable r)
    {
        synchronized (fQueue) {
            // With addFirst here and removeLast in the workers, enqueueing A then B leaves [B, A],
            // so A runs first.
            fQueue.addFirst(r);
            if (fCount < MAXPOOL) {
                if (fCount >= fRunning) {
                    Thread thread = new InternalThread();
                    thread.setDaemon(true);
                    thread.start();
                    fCount++;
                }
            }
            // notify wakes at most one waiting worker; a worker started by this same call takes a
            // task without needing it.
            fQueue.notify();
        }
    }

    private class InternalThread extends Thread
    {
        @Override
        public void run() {
            // Keep the worker alive after a task throws
            for (;;) {
                try {
                    for (;;) {
                        Runnable r;
                        synchronized (fQueue) {
                            // The while loop re-checks after every wake-up, so spurious wake-ups
                            // and ignored interrupts only return the worker to waiting.
                            while (fQueue.size() == 0) {
                                try {
                                    fQueue.wait();
                                } catch (InterruptedException ie) {}
                            }
                            r = fQueue.removeLast();
                            fRunning++;
                        }

                        // enqueue accepts null, and such entries are taken from the queue and
                        // skipped.
                        if (r != null) {
                            r.run();
                        }

                        synchronized (fQueue) {
                            fRunning--;
                        }
                    }
                } catch (Throwable t) {
                    Log.d("EFPE", "Exception in thread", t);
                }
            }
        }
    }
}
