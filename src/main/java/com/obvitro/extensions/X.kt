/*
 * Small general helpers: an id-keyed debounce gate, a try wrapper that reports throwables to the
 * app delegate, a Kryo deep copy, list truncation, and a concurrent map over coroutines.
 */
package com.obvitro.extensions

import com.cybetor.obvitro.plus.utils.Debounce
import com.esotericsoftware.kryo.Kryo
import com.obvitro.base.App
import kotlin.math.min
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

fun debounce(id: String, time: Long = 300, block: () -> Unit) {
    if(!Debounce.d(id, time)) block()
}

/**
 * Catch and forward to the app delegate
 * @param mute If true the throwable is not forwarded
 */
inline fun <T> safe(mute: Boolean = false, developerThrowback: Boolean = false, block: () -> T): T? {
    return try {
        block()
    } catch (t: Throwable) {
        if(!mute) App.delegate().onSafeCalled(t)
        // A caught throwable and a block that returns null both give null to the caller.
        null
    }
}

inline fun <T> T.deepCopy(): T {
    return Kryo().copy(this)
}

inline fun <reified T> List<T>.trim(trimSize: Int): List<T> {
    // min caps the end at size, so a larger trimSize returns the whole list.
    return subList(0, min(size, trimSize))
}

suspend fun <A, B> Iterable<A>.pmap(f: suspend (A) -> B): List<B> = coroutineScope {
    // Every async starts before any await, so f runs concurrently; results keep input order.
    map { async { f(it) } }.map { it.await() }
}

val <T> T.exhaustive: T
    get() = this
