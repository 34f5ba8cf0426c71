/*
 * Wraps a horizontal blog card holder so blog entries from a block can be shown in a carousel,
 * with the card fixed at 260 by 336 dp. Setup, binding, taps and impressions are all forwarded to
 * the inner holder, which shares this itemView. A tap first posts a HomeElement on the bus and
 * then lets the inner holder handle it. An impression is counted from the inner holder but marked
 * both there and on the block.
 */
package com.obvitro.holders

import android.view.View

import butterknife.ButterKnife

import com.obvitro.bus.BusService
import com.obvitro.events.HomeElement
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.dp
import com.obvitro.extensions.setOnTap
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.NativeBlog
import com.obvitro.ui.decorator.markBlockImpression
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus

@LibraryHolder
@SubType("BLOG")
class CarouselBlogHolder(itemView: View) : GenericHolder<BlockContentWrapper>(itemView), Impressionist {

    companion object: HolderLayoutId {
        override val layoutId = R.layout.card_blog_horizontal
        val WIDTH = 260.dp
        val HEIGHT = 336.dp
    }

    var bus: Bus? = null
    val innerHolder = BlogCardHolderHorizontal(itemView)

    override fun create() {
        // The inner holder gets this holder's context before its own create() runs.
        innerHolder.context = context
        innerHolder.create()
        itemView.layoutParams.width = WIDTH
        itemView.layoutParams.height = HEIGHT

        bus = BusService.get(context)
        ButterKnife.bind(this, itemView)

        itemView.findViewById<View>(R.id.card_photo).setOnTap(this::onCardTap)
    }

    override fun bind(item: BlockContentWrapper?, position: Int) {
        // Content that is not a NativeBlog is ignored, so the inner holder keeps its last binding.
        if (item == null || (item.content.data !is NativeBlog)) {
            return
        }
        innerHolder.bind(item.content.data as NativeBlog, position)
        innerHolder.setData(item.content.data as NativeBlog, position)
        innerHolder.setLast(item.isLast)
    }

    fun onCardTap(view: View) {
        bus?.apply {
            post(HomeElement.from(data, context))
        }
        innerHolder.onCardTap(view)
    }

    override fun wasImpressed(): Boolean {
        return innerHolder.wasImpressed()
    }

    override fun onImpressed() {
        innerHolder.onImpressed()
        // Both the inner card and the block record the impression, while wasImpressed() only asks
        // the inner card.
        markBlockImpression()
    }
}
