package com.obvitro.extensions

/**
 * [safe] with developerThrowback set: the block's result, or null once the throwable has been
 * forwarded to the app delegate.
 */
inline fun <T> safeThrows(block: () -> T): T? = safe(developerThrowback = true, block = block)
