/*
 * Hides a floating action button while content scrolls down, shows it on upward scroll, and shows
 * it again once scrolling has stayed stopped for two seconds. Every nested-scroll callback clears
 * the handler's pending messages, so only the delayed task posted by the most recent stop can run,
 * and any new scroll start or scroll step cancels it. The delayed task holds the button through a
 * weak reference and is cached for reuse while it still points at the same button.
 */
package com.obvitro.ui.behavior;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * Delay in milliseconds between the end of a nested scroll and the idle re-show.
     */
    public static final long IDLE_TIME = 2000;
    /**
     * Created on the constructing thread's looper; all its pending posts are cleared as one group
     * by removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler();
    ShowIfIdle idleTask;

    /**
     * The context and attributes are not read; this two-argument form is the signature
     * CoordinatorLayout uses when a behavior is declared in layout XML.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        handler.removeCallbacksAndMessages(null);
        // Accepts a scroll whose axes equal the vertical flag exactly, otherwise the base behavior
        // decides.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Only consumed vertical distance matters: a positive dy hides a visible button, a
        // negative dy shows a hidden one, and zero changes nothing.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
        // Any scroll step cancels a pending idle re-show.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        handler.removeCallbacksAndMessages(null);
        // The task is scheduled only after pending messages were cleared, so repeated stops never
        // stack several re-shows.
        ShowIfIdle task = showIfIdle(child);
        if (task != null) {
            handler.postDelayed(task, IDLE_TIME);
        }
    }

    /**
     * Reuses the cached task when its weak reference still resolves to this same button, otherwise
     * builds and caches a new one; for example, once the first button is garbage-collected, get()
     * yields null and a fresh task replaces it.
     */
    public ShowIfIdle showIfIdle(FloatingActionButton fab) {
        View fabRef = null;
        if (idleTask != null && idleTask._child != null) {
            fabRef = idleTask._child.get();
        }

        if (fabRef == null || !fabRef.equals(fab)) {
            idleTask = new ShowIfIdle(fab);
        }
        return idleTask;
    }

    public static class ShowIfIdle implements Runnable {
        WeakReference<FloatingActionButton> _child;

        public ShowIfIdle(FloatingActionButton c) {
            _child = new WeakReference<>(c);
        }

        @Override
        public void run() {
            try {
                // If the button was collected, get() returns null and the resulting exception is
                // swallowed.
                _child.get().show();
            } catch (Exception ex) {
                // no-op;
            }
        }
    }
}
