package com.obvitro.indexer.utils;

import java.util.Locale;

/**
 * Utils around time handling
 */
public class TimeUtils {

    /**
     * Seconds to human readable time
     */
    public static String prettyTime(int seconds) {
        // Boundaries are exclusive, so exactly 3600 prints "60m 0s" and exactly 60 prints "60s";
        // 3725 prints "1h 2m".
        if (seconds > 3600) {
            return (seconds / 3600) + "h " + (seconds / 60) % 60 + "m";
        } else if (seconds > 60) {
            return (seconds / 60) + "m " + seconds % 60 + "s";
        } else {
            return seconds + "s";
        }
    }

    public static String prettyTime2(long millis) {

        // The cast binds before the modulo, so millis/1000 is truncated to int first; the result
        // is still 0..59.
        int ms = (int) (millis / 1000) % 60;      // how many seconds on top of minutes
        int mn = (int) ((millis / (1000 * 60)) % 60); // how many minutes on top of hours
        // Hours wrap at 24, so a full day or more is reported by its leftover hours only.
        int hn = (int) ((millis / (1000 * 60 * 60)) % 24); // how many hours on top of days

        if (hn > 0) {
            String t = hn > 1 ? "%d hours" : "%d hour";
            // The format has one placeholder; the minute argument is ignored by String.format.
            return String.format(Locale.US, t, hn, mn);
        } else if (mn > 0) {
            String t = mn > 1 ? "%d minutes" : "%d minute";
            return String.format(Locale.US, t, mn, ms);
        } else {
            // Zero seconds prints "0 second", since only values above 1 take the plural.
            String t = ms > 1 ? "%d seconds" : "%d second";
            return String.format(Locale.US, t, ms);
        }
    }

}
