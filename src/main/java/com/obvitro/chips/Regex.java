package com.obvitro.chips;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns for the things found in free text.
 */
public class Regex {
    /** A web address, with or without its scheme. */
    public static final Pattern VALID_URL = Patterns.WEB_URL;
}
