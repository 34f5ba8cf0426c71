/*
 * Runs the draft overlay adjustment on a RecyclerView holder, and does nothing for any holder that
 * is not a DraftHolder.
 */
package com.obvitro.ui.decorator

import androidx.recyclerview.widget.RecyclerView

import com.obvitro.holders.DraftHolder

object AdjustOverlayAction : (RecyclerView.ViewHolder) -> Unit {
    override fun invoke(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is DraftHolder) {
            viewHolder.adjustOverlay()
        }
    }
}
