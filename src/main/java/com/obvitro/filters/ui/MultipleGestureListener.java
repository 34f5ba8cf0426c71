/*
 * Passes each gesture callback it overrides on to a list of registered SimpleOnGestureListener
 * instances, called in the order they were added. Most of the boolean callbacks report true when
 * any listener returned true.
 */
package com.obvitro.filters.ui;

import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

import java.util.Vector;

public class MultipleGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Vector<SimpleOnGestureListener> listeners = new Vector<SimpleOnGestureListener>();

    public void addListener(SimpleOnGestureListener listener) {
        // Duplicates are ignored, so a listener added twice is still called once per event.
        if( listeners.contains(listener) ) return;
        listeners.add(listener);
    }

    public void removeListener(SimpleOnGestureListener listener) {
        // Removing a listener from inside one of its own callbacks changes the Vector while it is
        // being iterated, and its fail-fast iterator can then throw
        // ConcurrentModificationException.
        listeners.remove(listener);
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
        boolean r = false;
        for (SimpleOnGestureListener l : listeners) {
            // The result is computed before the OR, so every listener still gets the event after
            // one has returned true. Writing r || l.onSingleTapUp(e) would skip the remaining
            // listeners.
            boolean temp = l.onSingleTapUp(e);
            r = r || temp;
        }
        return r;
    }

    @Override public void onLongPress(MotionEvent e) {
        for (SimpleOnGestureListener l : listeners) {
            l.onLongPress(e);
        }
    }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean r = false;
        for (SimpleOnGestureListener l : listeners) {
            boolean temp = l.onScroll(e1, e2, distanceX, distanceY);
            r = r || temp;
        }
        return r;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean r = false;
        for (SimpleOnGestureListener l : listeners) {
            boolean temp = l.onFling(e1, e2, velocityX, velocityY);
            r = r || temp;
        }
        return r;
    }

    @Override public void onShowPress(MotionEvent e) {
        for (SimpleOnGestureListener l : listeners) {
            l.onShowPress(e);
        }
    }

    @Override public boolean onDown(MotionEvent e) {
        boolean r = false;
        for (SimpleOnGestureListener l : listeners) {
            boolean temp = l.onDown(e);
            r = r || temp;
        }
        return r;
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
        boolean r = false;
        for (SimpleOnGestureListener l : listeners) {
            boolean temp = l.onDoubleTap(e);
            r = r || temp;
        }
        return false;
    }

    @Override public boolean onDoubleTapEvent(MotionEvent e) {
        boolean r = false;
        for (SimpleOnGestureListener l : listeners) {
            boolean temp = l.onDoubleTapEvent(e);
            r = r || temp;
        }
        return false;
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean r = false;
        for (SimpleOnGestureListener l : listeners) {
            boolean temp = l.onSingleTapConfirmed(e);
            r = r || temp;
        }
        return r;
    }
}
