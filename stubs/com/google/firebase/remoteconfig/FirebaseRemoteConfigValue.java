// Stand-in for Firebase Remote Config's value, which no registry serves here: a value kept as a
// string and converted on request as the library does; a conversion that doesn't fit throws
// IllegalArgumentException, and a static value (key not found) gives "", false or 0.
package com.google.firebase.remoteconfig;

import java.util.regex.Pattern;

public class FirebaseRemoteConfigValue {
    static final int SOURCE_STATIC = 0;
    static final int SOURCE_DEFAULT = 1;
    static final int SOURCE_REMOTE = 2;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    static boolean isBoolean(String value) {
        String trimmed = value.trim();
        return TRUE.matcher(trimmed).matches() || FALSE.matcher(trimmed).matches();
    }

    static boolean parseBoolean(String value) {
        return TRUE.matcher(value.trim()).matches();
    }

    public String asString() {
        return source == SOURCE_STATIC ? "" : value;
    }

    public boolean asBoolean() throws IllegalArgumentException {
        if (source == SOURCE_STATIC) {
            return false;
        }
        String trimmed = value.trim();
        if (TRUE.matcher(trimmed).matches()) {
            return true;
        }
        if (FALSE.matcher(trimmed).matches()) {
            return false;
        }
        throw new IllegalArgumentException(
                "[Value: " + value + "] cannot be interpreted as a boolean.");
    }

    public long asLong() throws IllegalArgumentException {
        if (source == SOURCE_STATIC) {
            return 0L;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    public double asDouble() throws IllegalArgumentException {
        if (source == SOURCE_STATIC) {
            return 0D;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "[Value: " + value + "] cannot be converted to a double.", e);
        }
    }
}
