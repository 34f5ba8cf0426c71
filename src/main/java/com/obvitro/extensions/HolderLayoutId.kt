package com.obvitro.extensions

/**
 * Implemented by a holder's companion: the layout the holder binds, and the layout that wraps it
 * (0 for none).
 */
interface HolderLayoutId {
    val layoutId: Int
    /**
     * The default 0 means the holder has no wrapper layout.
     */
    val layoutWrapperId: Int
        get() = 0
}
