/*
 * Builds random tokens from a 62-character alphabet of letters and digits, drawing each character
 * independently from one shared SecureRandom.
 */
package com.cybetor.obvitro.plus.utils;

import java.security.SecureRandom;

public class RandomUtils {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * A random string of letters and digits, e.g. for an OAuth nonce.
     */
    public static String generateRandomToken(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) returns an index from 0 to 61 with no modulo bias.
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
