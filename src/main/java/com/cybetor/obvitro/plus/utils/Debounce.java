/*
 * Rate-limits actions by string key. Each key holds a window length and the last time a call was
 * let through. Keys live in a 20-entry LRU map, so the least-used keys are dropped. d returns true
 * while a call is still inside the window, meaning the caller should skip it. It returns false
 * when it lets the call through, which restarts the window.
 */
package com.cybetor.obvitro.plus.utils;

import android.util.LruCache;

public class Debounce {
    private final long duration;

    private static LruCache<String, Debounce> data = new LruCache<>(20);

    /**
     * Never creates an entry; an unknown key returns _default.
     */
    public static boolean d(String key, long duration, boolean _default) {
        Debounce debounce = data.get(key);
        if(debounce == null) {
            return _default;
        }
        return debounce.debounce();
    }

    /**
     * Creates the key on first use. With duration 500, calls at 0, 300 and 600 ms return false,
     * true and false. The first call passes because last_called starts at 0.
     */
    public static boolean d(String key, long duration) {
        Debounce debounce = data.get(key);
        if(debounce == null) {
             debounce = new Debounce(duration);
             data.put(key, debounce);
        }
        return debounce.debounce();
    }

    /**
     * Arms the key: its window starts now, even when one is already running, so peek and d see a
     * call from this moment.
     */
    public static void debounceByKey(String key, long duration) {
        Debounce debounce = data.get(key);
        if(debounce == null) {
            debounce = new Debounce(duration);
            data.put(key, debounce);
        }
        debounce.last_called = System.currentTimeMillis();
    }

    // make assumption... i shouldn't add a new key
    public static boolean peek(String key) {
        Debounce debounce = data.get(key);
        if(debounce == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Read-only: unlike d, this never moves last_called.
        return now - debounce.last_called < debounce.duration;
    }

    public static void clear(String key) {
        Debounce debounce = data.get(key);
        if(debounce == null) {
            return;
        }
        // With last_called at 0, now minus 0 exceeds any realistic window, so the next d call
        // passes.
        debounce.last_called = 0;
    }

    private long last_called;

    public Debounce(long duration) {
        this.duration = duration;
    }

    private boolean debounce() {
        long now = System.currentTimeMillis();
        if(now - last_called < duration) {
            return true;
        }
        last_called = now;
        return false;
    }
}
