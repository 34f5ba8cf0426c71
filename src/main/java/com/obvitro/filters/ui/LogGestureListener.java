/*
 * Logs each gesture callback it overrides at debug level under TAG, including the event text. Each
 * boolean callback returns false, so these events are reported as not consumed.
 */
package com.obvitro.filters.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LogGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Tag used to pick these lines out of logcat.
     */
    public static final String TAG = "LogGestureListener";

    @Override public boolean onDown(MotionEvent e) {
        Log.d(TAG, "onDown" + e.toString());
        // Because this returns false, this listener alone does not mark the down event as handled.
        return false;
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
        Log.d(TAG, "onDoubleTap" + e.toString());
        return false;
    }

    @Override public boolean onDoubleTapEvent(MotionEvent e) {
        Log.d(TAG, "onDoubleTapEvent" + e.toString());
        return false;
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d(TAG, "onSingleTapConfirmed" + e.toString());
        return false;
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp" + e.toString());
        return false;
    }

    @Override public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress" + e.toString());
    }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Either MotionEvent can be null on some platform versions, so they are logged via String.valueOf.
        Log.d(TAG, "onScroll \n" + String.valueOf(e1) + "\n" + String.valueOf(e2) + "\n" + distanceX + "\n" + distanceY);
        return false;
    }

    @Override public void onShowPress(MotionEvent e) {
        Log.d(TAG, "onShowPress" + e.toString());
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Uses String.valueOf for the same reason as onScroll, so a null event is logged as null
        // instead of throwing.
        Log.d(TAG, "onFling \n" + String.valueOf(e1) + "\n" + String.valueOf(e2) + "\n" + velocityX + "\n" + velocityY);
        return false;
    }
}
