/*
 * Runs a StalkerThread, built from the stored context and listener, on its own Thread. start
 * creates a new pair on each call, and stop needs a prior start.
 */
package com.zenvinix.devs;

import android.content.Context;

public class StalkerClient {


    Context context;
    StalkerThreadListener listener;

    public StalkerClient(Context context, StalkerThreadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    Thread thread;
    StalkerThread sthread;

    public void start() {
        sthread = new StalkerThread(context,listener);
        thread = new Thread(sthread);
        thread.start();
    }

    public boolean isRunning() {
        if (thread == null) {
            return false;
        }
        return thread.isAlive();
    }


    public void stop() {
        try {
            sthread.stop();
            // Blocks the caller until the worker thread ends.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
