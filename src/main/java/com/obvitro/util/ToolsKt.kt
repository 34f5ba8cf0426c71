/*
 * Wraps Android and Firebase lookups so that failures give null or an empty string instead of
 * exceptions.
 */
@file:JvmName("ToolsKt")

package com.obvitro.util

import android.provider.Settings
import android.util.Log
import com.cybetor.obvitro.plus.App
import com.obvitro.extensions.await
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/**
 * Returns the ANDROID_ID setting, or an empty string when the lookup throws or yields null.
 */
fun deviceUUID(): String {
    return kotlin.runCatching {
        Settings.Secure.getString(App.the().contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrElse {
        com.obvitro.base.App.delegate().onSafeCalled(it)
        null
    }
            ?: ""
}

// getInstance may throw; returns null in that case
fun firebaseInstanceId(): FirebaseInstanceId? = try {
    FirebaseInstanceId.getInstance()
} catch (err: Throwable) {
    Log.e("EEFirebase", "failed getting firebase instance", err)
    null
}

/**
 * Returns null when the trace can't be created.
 */
fun firebaseTrace(name: String): Trace? = kotlin.runCatching {
    FirebasePerformance.getInstance().newTrace(name)
}.getOrNull()

/**
 * Suspends until the instance id task completes. Any failure, including one from await, is
 * reported and gives null.
 */
suspend fun firebaseToken(): String? = kotlin.runCatching {
    firebaseInstanceId()?.instanceId?.await()?.token
}.getOrElse { com.obvitro.base.App.delegate().onSafeCalled(it); null }
