// Stand-in for Firebase Remote Config's value, which no registry serves here: a value kept as a
// string and converted on request. "true" and "1" read as true, "false" and "0" as false (case
// and outer spaces aside); a conversion that doesn't fit throws IllegalArgumentException, which
// RemoteConfigKt's asAny expects, and a static value (key not found) gives "", false or 0.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    static final int SOURCE_STATIC = 0;
    static final int SOURCE_DEFAULT = 1;
    static final int SOURCE_REMOTE = 2;

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    /**
     * Firebase also takes t, yes, y and on as true, and f, no, n and off as false; this stub takes
     * only these two words and the digits.
     */
    static boolean isTrue(String value) {
        String word = value.trim();
        return word.equalsIgnoreCase("true") || word.equals("1");
    }

    static boolean isFalse(String value) {
        String word = value.trim();
        return word.equalsIgnoreCase("false") || word.equals("0");
    }

    public String asString() {
        return source == SOURCE_STATIC ? "" : value;
    }

    public boolean asBoolean() throws IllegalArgumentException {
        if (source == SOURCE_STATIC) {
            return false;
        }
        if (isTrue(value)) {
            return true;
        }
        if (isFalse(value)) {
            return false;
        }
        throw new IllegalArgumentException("remote config value '" + value + "' is not a yes/no value");
    }

    public long asLong() throws IllegalArgumentException {
        if (source == SOURCE_STATIC) {
            return 0L;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("remote config value '" + value + "' is not a whole number", e);
        }
    }

    public double asDouble() throws IllegalArgumentException {
        if (source == SOURCE_STATIC) {
            return 0D;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("remote config value '" + value + "' is not a number", e);
        }
    }
}
