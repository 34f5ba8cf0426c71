/*
 * Typed getters and setters over the "persistence" preferences file, which is fetched through
 * App.the() on every call. Getters without a default fall back to 0, 0L, false or null. Setters
 * use apply(), so later reads see the value at once while it is written to disk in the background.
 */
package com.cybetor.obvitro.plus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitro.base.App;

/**
 * Small values kept across app starts in one preferences file.
 */
public class Persistence {

    static final String PREFS = "persistence";

    private Persistence() {
    }

    private static SharedPreferences prefs() {
        return App.the().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A key scoped to a class: "SimpleName.name".
     */
    public static String key(Class<?> owner, String name) {
        // For example, key(Foo.class, "count") gives "Foo.count". Two classes with the same simple
        // name in different packages get the same key.
        return owner.getSimpleName() + "." + name;
    }

    public static int getI(String key) {
        return getI(key, 0);
    }

    public static int getI(String key, int defaultValue) {
        // If a key was stored with another type, for example by setS and then read by getI, getInt
        // throws ClassCastException.
        return prefs().getInt(key, defaultValue);
    }

    public static void setI(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getL(String key) {
        return getL(key, 0L);
    }

    public static long getL(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void setL(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getB(String key) {
        return getB(key, false);
    }

    public static boolean getB(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setB(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getS(String key) {
        return getS(key, null);
    }

    public static String getS(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setS(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
