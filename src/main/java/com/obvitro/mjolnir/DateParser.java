/*
 * Converts date strings from the API into epoch milliseconds. It first rewrites the offset and
 * fraction into forms SimpleDateFormat can read, then tries a fixed list of patterns in order. A
 * pattern counts only when it consumes the whole string. SimpleDateFormat objects are not
 * thread-safe, so each domain gets its own array of them, created lazily under the class lock. A
 * parse then holds that array's lock while it walks the patterns.
 */
package com.obvitro.mjolnir;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the API's ISO 8601 date strings into epoch milliseconds. The first argument names the
 * caller's domain; each domain keeps its own formatters, so callers on different threads of one
 * domain share them under a lock.
 */
public final class DateParser {

    /**
     * Ordered from most to least detailed, with offset patterns before those without. So
     * "2020-05-01T10:20:30.123+0000" is taken by the first pattern and "2020-05-01" only by the
     * last.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * Maps each domain to its formatters. Entries are added and never removed, and every access
     * goes through the synchronized formats().
     */
    private static final HashMap<String, SimpleDateFormat[]> FORMATS = new HashMap<>();

    private DateParser() {
    }

    /**
     * A trailing "Z" and offsets written as "+01:00" are both accepted; dates without an offset
     * are read as UTC. Throws ParseException for empty or unreadable input.
     */
    public static long toMilliseconds(String domain, String date) throws ParseException {
        if (date == null || date.trim().length() == 0) {
            throw new ParseException("empty date", 0);
        }
        String s = normalize(date.trim());
        SimpleDateFormat[] formats = formats(domain);
        // Threads of the same domain wait on one another here, while other domains lock other
        // arrays and parse in parallel.
        synchronized (formats) {
            for (SimpleDateFormat format : formats) {
                ParsePosition pos = new ParsePosition(0);
                Date parsed = format.parse(s, pos);
                // Requiring the whole string keeps a short pattern from accepting a prefix. For
                // example, "2020-05-01 junk" stops at index 10 under "yyyy-MM-dd" and is rejected.
                if (parsed != null && pos.getIndex() == s.length()) return parsed.getTime();
                // next pattern
            }
        }
        throw new ParseException("unparseable date: " + date, 0);
    }

    private static String normalize(String s) {
        // Fractions beyond milliseconds are cut: ".123456" -> ".123"
        s = s.replaceFirst("(\\.\\d{3})\\d+", "$1");
        if (s.endsWith("Z")) {
            return s.substring(0, s.length() - 1) + "+0000";
        }
        // "+01:00" -> "+0100"
        int len = s.length();
        // Example: "2020-05-01T10:20:30.123+01:00" has ':' three characters from the end and '+'
        // six from the end, so it becomes "2020-05-01T10:20:30.123+0100". Strings without a 'T'
        // are left as they are.
        if (len > 6 && s.charAt(len - 3) == ':' && (s.charAt(len - 6) == '+' || s.charAt(len - 6) == '-')
                && s.indexOf('T') > 0) {
            return s.substring(0, len - 3) + s.substring(len - 2);
        }
        return s;
    }

    private static synchronized SimpleDateFormat[] formats(String domain) {
        // A null domain shares the formatters of the empty-string domain.
        String key = domain == null ? "" : domain;
        SimpleDateFormat[] formats = FORMATS.get(key);
        if (formats == null) {
            formats = new SimpleDateFormat[PATTERNS.length];
            for (int i = 0; i < PATTERNS.length; i++) {
                formats[i] = new SimpleDateFormat(PATTERNS[i], Locale.US);
                // Patterns without an offset are therefore read as UTC. Non-lenient parsing
                // rejects out-of-range fields such as month 13 instead of rolling them over.
                formats[i].setTimeZone(TimeZone.getTimeZone("UTC"));
                formats[i].setLenient(false);
            }
            FORMATS.put(key, formats);
        }
        return formats;
    }
}
