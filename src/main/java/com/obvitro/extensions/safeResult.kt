package com.obvitro.extensions

/**
 * The block's result, or null when it throws; the throwable is forwarded as by [safe].
 */
inline fun <T> safeResult(block: () -> T): T? = safe(block = block)
