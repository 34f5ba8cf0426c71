/*
 * Picks a uniformly random element of a list with the thread-local generator, or null when empty.
 */
@file:JvmName("GridLightboxHolderKt")

package com.obvitro.holders

import java.util.concurrent.ThreadLocalRandom

fun <T> List<T>.pickRandom(): T? = when {
    this.isNotEmpty() -> this[ThreadLocalRandom.current().nextInt(0, this.size)]
    else -> null
}
