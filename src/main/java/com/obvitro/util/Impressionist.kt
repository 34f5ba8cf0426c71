package com.obvitro.util

/**
 * Item that's implementing this interface will get [.onImpressed] callback once
 * it's visible on screen.
 */
interface Impressionist {

    /**
     * A callback method that's being thrown E.g. here you call trackImpression event.
     */
    fun onImpressed()

    /**
     * Check if this item was already impressed.
     */
    fun wasImpressed(): Boolean

}
