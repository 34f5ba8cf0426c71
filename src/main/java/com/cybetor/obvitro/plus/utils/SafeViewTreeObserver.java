package com.cybetor.obvitro.plus.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a global layout listener on a view's ViewTreeObserver. The observer is fetched from the
 * view each time, so a dead observer (the view moved to another window) is never used, and
 * unregister may be called any number of times.
 */
public class SafeViewTreeObserver {

    private View view;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    private boolean registered;

    public SafeViewTreeObserver(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void register() {
        if (registered || view == null || listener == null) return;
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(listener);
            registered = true;
        }
    }

    public void unregister() {
        if (!registered || view == null) return;
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
        registered = false;
    }
}
