package com.obvitro.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;

@Deprecated
public class Threading {
    private static final String TAG = "Threading";

    private final Handler handler;

    /**
     * Main-thread instance; anything posted here runs on the UI looper.
     */
    public static final Threading UI = new Threading(Looper.getMainLooper()) {
        public String toString() {return "UiThread";}
    };
    public static final Threading BG;
    static {
        // One shared background looper for the whole process, started once during class
        // initialization; its work runs one item at a time in posting order.
        HandlerThread t = new HandlerThread("Global.Background.Thread", 1);
        t.start();
        BG = new Threading(t.getLooper()) {
            public String toString() {return "BgThread";}
        };
    }

    private Threading(Looper looper) {
        handler = new Handler(looper);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void post(String message, Runnable runnable) {
        handler.post(runnable);
        Log.v(TAG, message);
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isCurrentThread() {
        return Looper.myLooper() == handler.getLooper();
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Posts the event to the bus on the UI thread after the delay, holding the bus only weakly so a
     * pending post does not keep it alive.
     */
    public static void defer(final Object event, final Bus bus, final long delay) {
        UI.postDelayed(new Deferred(bus, event), delay);
    }

    private static class Deferred implements Runnable {
        WeakReference<Bus> _bus;
        Object _event;

        private Deferred(Bus bus, Object event) {
            _bus = new WeakReference<Bus>(bus);
            _event = event;
        }

        /**
         * If the bus was collected first, get() yields null and the resulting exception
         * is swallowed, so the post is silently dropped.
         */
        @Override public void run() {
            try {
                _bus.get().post(_event);
            } catch (Throwable t) {}
        }
    }
}
