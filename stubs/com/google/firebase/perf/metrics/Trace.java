// Stand-in for Firebase Performance Monitoring's Trace, which no registry serves here: start and
// stop take System.nanoTime, and stop writes the elapsed time to logcat. Nothing is uploaded.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {
    private static final String TAG = "Performance";
    private final String name;
    private long startNanos;
    private boolean started;
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (started) {
            Log.w(TAG, "Trace '" + name + "' has already started, should not start again!");
            return;
        }
        started = true;
        startNanos = System.nanoTime();
    }

    public synchronized void stop() {
        if (!started) {
            Log.w(TAG, "Trace '" + name + "' has not been started so unable to stop!");
            return;
        }
        if (stopped) {
            Log.w(TAG, "Trace '" + name + "' has already stopped, should not stop again!");
            return;
        }
        stopped = true;
        long elapsedMicros = (System.nanoTime() - startNanos) / 1000L;
        Log.d(TAG, "Trace '" + name + "': " + elapsedMicros + " us");
    }
}
