@file:JvmName("XDpKt")

package com.obvitro.extensions

/**
 * The same conversion as [dp], for Kotlin callers that write getDp(8) or 8.getDp().
 */
fun getDp(value: Int): Int = value.dp

/**
 * Both functions here would be getDp(int) on the JVM, and this name keeps them apart.
 */
@JvmName("intGetDp")
fun Int.getDp(): Int = dp
