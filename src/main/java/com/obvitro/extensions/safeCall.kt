package com.obvitro.extensions

/**
 * Runs the block through [safe]: its result, or null once the throwable has been forwarded to the
 * app delegate.
 */
inline fun <T> safeCall(block: () -> T): T? = safe(block = block)
