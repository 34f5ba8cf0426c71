/*
 * Resolves class names against a package into Class objects, and inspects route strings.
 * classForName relies on classify, and isWildcard relies on cleanUrl.
 */
package com.obvitro.router;

import android.text.TextUtils;

public class RouterUtils {
    /**
     * Leading dot appends to the package; ("com.app", ".Main") gives "com.app.Main". Any other dot
     * keeps the name as-is, and a bare name gets a dot inserted.
     */
    public static String classify(String packageName, String className) {
        if (className.startsWith(".")) {
            return packageName + className;
        } else if (className.contains(".")) {
            return className;
        } else {
            return packageName + "." + className;
        }
    }

    public static Class classForName(String packageName, String className) {
        // TextUtils.isEmpty treats null as empty, so null or "" returns null before classify is
        // reached.
        if (TextUtils.isEmpty(className)) {
            return null;
        } else {
            try {
                className = classify(packageName, className);
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    // A segment written as :name: is a placeholder
    public static boolean isWildcard(String url) {
        url = cleanUrl(url);
        String[] segments = url.split("/");
        int count = segments.length;

        for (int i = 0; i < count; ++i) {
            String segment = segments[i];
            // Needs more than two characters, so ":a:" counts but a bare "::" does not.
            if (segment.length() > 2) {
                char head = segment.charAt(0);
                char tail = segment.charAt(segment.length() - 1);
                if (head == ':' && tail == ':') {
                    return true;
                }
            }
        }

        return false;
    }

    public static String cleanUrl(String url) {
        // Strips at most one slash: "//a" becomes "/a".
        return url.startsWith("/") ? url.substring(1, url.length()) : url;
    }
}
