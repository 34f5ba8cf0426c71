/*
 * Carries one draft row's url, sizes, padding and flags, and derives list ids from the url.
 */
package com.obvitro.sdk

import com.obvitro.holdem.GenericListAdapter

data class Draft(
    val draftId: String,
    val url: String,
    val width: Int,
    val height: Int,
    val viewWidth: Int,
    val viewHeight: Int,
    val paddingLeft: Int,
    val paddingRight: Int,
    val singleDraft: Boolean,
    val isLoading: Boolean
): GenericListAdapter.Identifier {
    /**
     * Uses the passed item, not this; non-Draft items throw, and equal urls give equal ids.
     */
    override fun getItemId(item: Any?) = when (item) {
        is Draft -> Math.abs(item.url.hashCode()).toLong()
        else -> throw IllegalStateException("unimplemented id for $item")
    }
}
