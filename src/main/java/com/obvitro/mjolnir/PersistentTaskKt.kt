/*
 * Logs library messages and rebuilds a Crate from WorkManager Data, keyed by the task UUID stored
 * there.
 */
package com.obvitro.mjolnir

import android.util.Log
import androidx.work.Data
import com.obvitro.base.App

private val DEBUG_LOG by lazy { !App.delegate().isRelease }

/**
 * Errors are always logged; debug messages appear only outside release builds.
 */
internal fun log(msg: String, t: Throwable? = null) {
    if (t != null) {
        Log.e("mjolnir", msg, t)
    } else if (DEBUG_LOG) {
        Log.d("mjolnir", msg)
    }
}

fun Data.asCrate(): Crate? {
    val uuid = getString(Crate.TASK_UUID)
    return if (uuid != null) {
        Crate(uuid, HashMap(keyValueMap))
    } else null
}
