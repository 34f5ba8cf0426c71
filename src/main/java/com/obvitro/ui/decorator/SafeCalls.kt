package com.obvitro.ui.decorator

import com.obvitro.extensions.safe

/**
 * Runs the block and gives its result, or null when it throws; the throwable goes to the app
 * delegate (see [safe]).
 */
inline fun <T> safeCall(block: () -> T): T? = safe(block = block)

/**
 * Same as [safeCall], for blocks whose result is used.
 */
inline fun <T> safeResult(block: () -> T): T? = safe(block = block)

/**
 * Same as [safeCall], with the throwable flagged for developers.
 */
inline fun <T> safeThrows(block: () -> T): T? = safe(developerThrowback = true, block = block)
