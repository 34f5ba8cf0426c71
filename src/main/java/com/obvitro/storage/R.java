package com.obvitro.storage;

/**
 * Stub class for Android resources.
 */
public final class R {
    private R() {
    }
}
