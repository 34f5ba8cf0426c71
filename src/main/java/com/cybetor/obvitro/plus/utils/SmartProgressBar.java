package com.cybetor.obvitro.plus.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Shows a progress view only for work that takes a while: start() shows it after SHOW_DELAY_MS,
 * and once shown it stays at least MIN_SHOW_MS, so quick work doesn't flash it.
 */
public class SmartProgressBar {

    static final long SHOW_DELAY_MS = 300;
    static final long MIN_SHOW_MS = 500;

    private final View progress;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long shownAt = -1;

    private final Runnable show = new Runnable() {
        @Override
        public void run() {
            shownAt = SystemClock.uptimeMillis();
            progress.setVisibility(View.VISIBLE);
        }
    };

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            shownAt = -1;
            progress.setVisibility(View.GONE);
        }
    };

    public SmartProgressBar(View progress) {
        this.progress = progress;
    }

    public void start() {
        handler.removeCallbacks(hide);
        if (shownAt >= 0) return;
        handler.removeCallbacks(show);
        handler.postDelayed(show, SHOW_DELAY_MS);
    }

    public void finish() {
        handler.removeCallbacks(show);
        if (shownAt < 0) {
            progress.setVisibility(View.GONE);
            return;
        }
        long shownFor = SystemClock.uptimeMillis() - shownAt;
        if (shownFor >= MIN_SHOW_MS) {
            hide.run();
        } else {
            handler.postDelayed(hide, MIN_SHOW_MS - shownFor);
        }
    }

    /**
     * Hides at once and forgets any pending show or hide.
     */
    public void reset() {
        handler.removeCallbacks(show);
        handler.removeCallbacks(hide);
        hide.run();
    }
}
