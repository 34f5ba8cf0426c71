package com.obvitro.ui.decorator

import com.obvitro.storage.Storage

import java.lang.ref.WeakReference

/**
 * Subscribes to [storage] notifications about changes to the Item with ID = [id].
 */
class IdSubscription(val storage: Storage<*>, val id: String, val ref: WeakReference<DiscoverPageProvider>) : Storage.Subscription {

    /**
     * Subscribe to ID change notifications.
     */
    fun subscribe() {
        storage.subscribe(id, this)
    }

    /**
     * Unsubscribe from ID change notifications.
     */
    fun unsubscribe() {
        storage.unsubscribe(id, this)
    }

    /**
     * The action is ignored; the current item is re-read from storage and pushed only while the
     * provider is still alive.
     */
    override fun onUpdate(action: Storage.Subscription.Action?) {
        storage.get(id)?.let {
            // If the item is gone from storage nothing is pushed.
            ref.get()?.pushItem(it)
        }
    }

}
