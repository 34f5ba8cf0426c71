package com.cybetor.obvitro.plus.utils;

import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logcat front end. The tag may be a String, a Class (its simple name is used) or any object
 * (the simple name of its class is used), so callers can pass {@code this}.
 * Verbose and debug lines are written only in debug builds.
 */
public class Log {

    private Log() {
    }

    static String tag(Object tag) {
        // A null tag logs under "null" instead of throwing.
        if (tag == null) return "null";
        if (tag instanceof String) return (String) tag;
        Class<?> type = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        // anonymous classes have no simple name
        String name = type.getSimpleName();
        // For an anonymous class this gives the binary name, e.g. "com.example.Foo$1".
        return name.isEmpty() ? type.getName() : name;
    }

    private static String join(String msg, String... more) {
        if (more == null || more.length == 0) return msg;
        // String.valueOf turns a null msg into "null". Example: d(this, "a", "b", "c") logs "a b
        // c".
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (String s : more) sb.append(' ').append(s);
        return sb.toString();
    }

    public static void v(Object tag, String msg) {
        // v and d write only when DEBUG is set. i, w and e always write.
        if (ObvitroAppSettings.DEBUG) android.util.Log.v(tag(tag), String.valueOf(msg));
    }

    public static void v(Object tag, String msg, Throwable tr) {
        if (ObvitroAppSettings.DEBUG) android.util.Log.v(tag(tag), String.valueOf(msg), tr);
    }

    public static void d(Object tag, String msg) {
        if (ObvitroAppSettings.DEBUG) android.util.Log.d(tag(tag), String.valueOf(msg));
    }

    public static void d(Object tag, String msg, String... more) {
        if (ObvitroAppSettings.DEBUG) android.util.Log.d(tag(tag), join(msg, more));
    }

    public static void d(Object tag, String msg, Throwable tr) {
        if (ObvitroAppSettings.DEBUG) android.util.Log.d(tag(tag), String.valueOf(msg), tr);
    }

    public static void i(Object tag, String msg) {
        android.util.Log.i(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg, Throwable tr) {
        android.util.Log.i(tag(tag), String.valueOf(msg), tr);
    }

    public static void w(Object tag, String msg) {
        android.util.Log.w(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg, Throwable tr) {
        android.util.Log.w(tag(tag), String.valueOf(msg), tr);
    }

    public static void e(Object tag, String msg) {
        android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg, Throwable tr) {
        android.util.Log.e(tag(tag), String.valueOf(msg), tr);
    }

    /**
     * Logs the throwable and reports it as a non-fatal to Crashlytics, with the message left as a
     * breadcrumb. Crashlytics is only used once BlackBox has started it (user agreement given).
     */
    public static void crash(String msg, Throwable tr) {
        // Always goes to logcat under the tag "crash", whether or not Crashlytics is running.
        android.util.Log.e("crash", String.valueOf(msg), tr);
        if (!BlackBox.craslyticsInitialized) return;
        // Errors from Crashlytics itself are swallowed, so reporting one failure can't cause
        // another.
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // Logged before recordException so the message appears in that report's log.
            if (msg != null) crashlytics.log(msg);
            if (tr != null) crashlytics.recordException(tr);
        } catch (Throwable ignored) {
        }
    }
}
