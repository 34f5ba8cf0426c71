/*
 * Runs an action on each holder from the first to the last visible position, so first 3 and last 5
 * visit 3, 4 and 5.
 */
package com.obvitro.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

inline fun RecyclerView.forEachVisibleHolder(action: (viewHolder: RecyclerView.ViewHolder) -> Unit) {
    // Any layout manager other than a LinearLayoutManager fails this cast.
    val manager = layoutManager as LinearLayoutManager
    val startWithIndex = manager.findFirstVisibleItemPosition()
    val endWithIndex = manager.findLastVisibleItemPosition()
    for (position in startWithIndex..endWithIndex) {
        val holder = this.findViewHolderForAdapterPosition(position)
        // Positions that have no holder are skipped.
        if (holder != null) {
            action(holder)
        }
    }
}
