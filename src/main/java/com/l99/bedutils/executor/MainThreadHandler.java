/*
 * Keeps one shared Handler bound to the main looper, built on the first getInstance call, so code
 * on any thread can post, delay or cancel Runnables on the UI thread.
 */
package com.l99.bedutils.executor;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

    private final Handler handler;

    private static class SingletonHolder {
        private static final MainThreadHandler instance = new MainThreadHandler();
    }

    public static MainThreadHandler getInstance() {
        return SingletonHolder.instance;
    }

    private MainThreadHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public void post(Runnable action) {
        handler.post(action);
    }

    public void postDelayed(Runnable action, long delay) {
        // Any pending post of the same Runnable is dropped first, so repeated calls leave only the
        // latest delay in effect.
        handler.removeCallbacks(action);
        handler.postDelayed(action, delay);
    }

    public void cancel(Runnable action) {
        handler.removeCallbacks(action);
    }

}
