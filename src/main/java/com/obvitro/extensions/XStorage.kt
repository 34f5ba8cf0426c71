/*
 * Storage helpers that report failures to App.delegate(). One delivers a stored value now and on
 * later updates. The other empties a list store and persists it.
 */
package com.obvitro.extensions

import com.obvitro.base.App
import com.obvitro.storage.Storage
import com.obvitro.storage.Storage.Subscription

fun <T: Any> Storage<T>.subscribeAndGet(id : String, listener : (t : T)->Unit) : Subscription {
    val subscription = object : Subscription {
        override fun onUpdate(action: Subscription.Action?) {
            get(id)?.let(listener)
        }
    }
    // Called by hand before subscribing so the listener gets the current value at once. A null
    // from get(id) skips the listener.
    subscription.onUpdate(null)
    subscribe(id, subscription)
    return subscription
}


fun <T: Any> Storage<T>.List.clearSync() : Boolean? {
    return try {
        // An empty list is loaded first, so clear() and saveSync() act on the stored contents. The
        // result is saveSync()'s value, or null after a failure.
        if (size == 0) loadSync()
        clear()
        saveSync()
    } catch (t : Throwable) {
        App.delegate().onSafeCalled(t)
        null
    }
}
