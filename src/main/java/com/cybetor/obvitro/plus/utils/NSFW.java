/*
 * Keeps two id sets, blacklisted and reported, in memory and mirrors them in the "nsfw"
 * preferences file. They are loaded lazily: isSafe and add call init first while loaded is false,
 * so callers need not call it. Each add puts the id into its set and then writes a full copy of
 * that set back with apply().
 */
package com.cybetor.obvitro.plus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitro.base.App;
import com.obvitro.sdk.Photo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which photos may be shown without the NSFW mask. A photo is hidden when the server marked it
 * blacklisted, or when this device blacklisted or reported it (ids kept in preferences).
 */
public class NSFW {

    static final String PREFS = "nsfw";
    static final String KEY_BLACKLISTED = "blacklisted";
    static final String KEY_REPORTED = "reported";

    /**
     * These are synchronized wrappers because isSafe reads the sets without the class lock that
     * init and add hold.
     */
    private static final Set<String> blacklisted = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> reported = Collections.synchronizedSet(new HashSet<String>());
    /**
     * This is volatile so isSafe sees a flag that init set on another thread. Two threads may both
     * run init, which only adds the same ids again.
     */
    private static volatile boolean loaded;

    private NSFW() {
    }

    private static SharedPreferences prefs() {
        return App.the().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Loads the ids stored on this device.
     */
    public static synchronized void init() {
        SharedPreferences prefs = prefs();
        // addAll copies the stored ids, so the set returned by getStringSet is neither kept nor
        // changed.
        blacklisted.addAll(prefs.getStringSet(KEY_BLACKLISTED, Collections.<String>emptySet()));
        reported.addAll(prefs.getStringSet(KEY_REPORTED, Collections.<String>emptySet()));
        loaded = true;
    }

    public static boolean isSafe(Photo photo) {
        if (photo == null) return false;
        if (photo.blacklisted) return false;
        if (!loaded) init();
        // A photo without an id can be hidden only by the server flag.
        return photo.id == null || (!blacklisted.contains(photo.id) && !reported.contains(photo.id));
    }

    public static void setBlacklisted(String photoId) {
        add(blacklisted, KEY_BLACKLISTED, photoId);
    }

    public static void setReported(String photoId) {
        add(reported, KEY_REPORTED, photoId);
    }

    private static synchronized void add(Set<String> set, String key, String photoId) {
        if (photoId == null) return;
        if (!loaded) init();
        set.add(photoId);
        HashSet<String> copy;
        // The copy is taken under the set's own lock, as iterating a synchronized set requires.
        // Storing a copy keeps later adds from changing the set handed to the editor.
        synchronized (set) {
            copy = new HashSet<>(set);
        }
        prefs().edit().putStringSet(key, copy).apply();
    }
}
