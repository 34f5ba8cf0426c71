/*
 * Helpers for ZX: catching turns exceptions into logged nulls, and useLocked writes to a file
 * stream under a channel lock. useLocked then releases the lock and closes everything, reporting
 * success as a boolean.
 */
@file:JvmName("ZXKt")

package com.obvitro.upload

import android.util.Log

import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.nio.channels.FileLock

/**
 * Runs the block and returns its result, or null if it throws.
 */
internal inline fun <T> catching(block: () -> T): T? {
    return try {
        block()
    } catch (e: Exception) {
        Log.e("ZX", "catching", e)
        null
    }
}

/**
 * Returns true only if the block, flush, release and close calls all finish without an exception.
 * Each cleanup step is guarded separately, so one failing step does not skip the rest.
 */
internal fun FileOutputStream?.useLocked(block: (stream: BufferedOutputStream) -> Unit): Boolean {
    if (this == null) return false

    var stream: BufferedOutputStream? = null
    var lock: FileLock? = null

    fun cleanup() {
        catching { lock?.release() }
        catching {
            stream?.flush()
            stream?.close()
        }
        catching { this.close() }
    }

    try {
        stream = BufferedOutputStream(this)
        // The lock is taken on the underlying channel and held while the block writes into the
        // buffer.
        lock = this.channel?.lock()
        block(stream)
        stream.flush()
        lock?.release()
        // Clearing the reference keeps cleanup from releasing the lock a second time.
        lock = null
        stream.close()
        close()
        // already flushed and closed, so the cleanup below leaves it alone
        @Suppress("SuspiciousVarProperty")
        stream = null

        return true
    } catch (e: Exception) {
        Log.e("ZX", "useLocked", e)
        return false
    } finally {
        // The finally block also runs after a successful return; by then only the file stream's
        // close is repeated.
        cleanup()
    }
}
