/*
 * Wraps a Runnable so that its work executes on the main thread. run() calls the wrapped task
 * directly when already on the main looper; otherwise it posts this wrapper to a shared
 * main-looper Handler, whose later call to run() takes the direct branch. The static helpers
 * schedule or cancel plain runnables on that same Handler.
 */
package com.obvitro.indexer.utils;

import android.os.Handler;
import android.os.Looper;

public class UiRunnable implements Runnable {

    private final static Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Runnable runnable;

    public UiRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    final public void run() {
        if (isUiThread()) {
            runnable.run();
        } else {
            uiHandler.post(this);
        }
    }

    public static boolean isUiThread() {
        Looper mainLooper = Looper.getMainLooper();
        // A thread with no looper cannot be the main thread, so a null myLooper yields false
        // before the comparison.
        if (mainLooper == null || Looper.myLooper() == null) {
            return false;
        }
        return Looper.myLooper().equals(Looper.getMainLooper());
    }

    public static void postDelayed(Runnable runnable, long delay) {
        uiHandler.postDelayed(runnable, delay);
    }

    public static void cancelRunnable(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }
}
