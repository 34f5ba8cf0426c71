package com.obvitro.extensions

import com.obvitro.base.App
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Null when Play Services cannot be obtained; the error is reported, not thrown.
 */
val googleApiAvailability = try {
    GoogleApiAvailability.getInstance()
} catch (t: Throwable) {
    App.delegate().onSafeCalled(t)
    null
}

/**
 * Null when the check fails or the instance is missing.
 */
fun getPlayServicesAvailability() = try {
    googleApiAvailability?.isGooglePlayServicesAvailable(App.the())
} catch (t: Throwable) {
    App.delegate().onSafeCalled(t)
    null
}

/**
 * Suspends until the task succeeds or fails; cancelling the coroutine does not cancel the task.
 */
suspend fun Task<Void>.awaitVoid() = suspendCoroutine<Unit> { cont ->
    this.addOnSuccessListener {
        // Resume coroutine once the task has succeeded.
        cont.resume(Unit)
    }

    this.addOnFailureListener { exception ->
        // Resume coroutine with an exception provided by the API.
        cont.resumeWithException(exception)
    }
}

/**
 * Result is nullable because a successful task may still deliver null.
 */
suspend fun <TResult> Task<TResult>.await() = suspendCoroutine<TResult?> { cont ->
    this.addOnSuccessListener { result ->
        // Resume coroutine with a value provided by the API.
        cont.resume(result)
    }

    this.addOnFailureListener { exception ->
        // Resume coroutine with an exception provided by the API.
        cont.resumeWithException(exception)
    }
}
