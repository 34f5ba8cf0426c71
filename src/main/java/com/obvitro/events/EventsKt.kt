/*
 * Event helpers: a page name cached per context hash, and a block id cut down to its last segment.
 */
package com.obvitro.events

import android.annotation.SuppressLint
import android.content.Context
import android.util.LruCache
import com.obvitro.sdk.BlockContent

private val pageNameCache = LruCache<Int, String>(100)

@SuppressLint("WrongConstant")
internal fun Context.pageName() = hashCode().let {
    pageNameCache[it] ?: (getSystemService("DiscoverPageProvider.pageName") as String).apply {
        pageNameCache.put(it, this)
    }
}

internal fun BlockContent.unboxedId(): String {
    // For example "a:b:c" gives "c"; an id with no colon comes back whole.
    return id.split(':').last()
}
