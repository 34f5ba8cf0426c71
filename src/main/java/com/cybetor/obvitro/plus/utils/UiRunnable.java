package com.cybetor.obvitro.plus.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the wrapped runnable on the UI thread: at once when called there, else posted to it.
 */
public class UiRunnable implements Runnable {

    private static final Handler UI = new Handler(Looper.getMainLooper());

    private final Runnable runnable;

    public UiRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void run() {
        // On the UI thread the runnable has finished when run() returns; on any other thread run()
        // returns at once and the runnable runs later.
        if (isUiThread()) {
            runnable.run();
        } else {
            UI.post(runnable);
        }
    }
}
