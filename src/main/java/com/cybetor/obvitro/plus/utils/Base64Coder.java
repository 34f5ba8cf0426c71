package com.cybetor.obvitro.plus.utils;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class Base64Coder {

    private Base64Coder() {
    }

    public static char[] encode(byte[] in) {
        // NO_WRAP leaves out the line breaks the default flags add every 76 characters.
        return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
    }
}
