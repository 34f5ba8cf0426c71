/*
 * Looks at one RecyclerView holder per call and stores it in a shared reference when it is a
 * DraftHolder whose item view rectangle contains the given center point.
 */
package com.obvitro.ui.decorator

import android.graphics.PointF

import androidx.recyclerview.widget.RecyclerView

import com.obvitro.extensions.contains
import com.obvitro.extensions.viewRect
import com.obvitro.holders.DraftHolder

import kotlin.jvm.internal.Ref

class CurrentCenteredHolderFinder(private val center: PointF,
                                  private val holder: Ref.ObjectRef<DraftHolder?>) : (RecyclerView.ViewHolder) -> Unit {
    override fun invoke(viewHolder: RecyclerView.ViewHolder) {
        val viewRect = viewHolder.itemView.viewRect()
        if (viewHolder is DraftHolder && viewRect.contains(center)) {
            // Each match overwrites the earlier one, so the last match wins, and no match leaves
            // the value unchanged.
            holder.element = viewHolder
        }
    }
}
