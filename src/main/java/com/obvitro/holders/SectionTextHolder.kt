/*
 * Binds a SectionText item to one link-aware text view and tracks blog impressions for it. create
 * runs once to fetch the bus and resources and install the link movement method. bind then sets
 * the background colour and text for each item. wasImpressed and onImpressed check and record the
 * bound item's blog slugs against the impressions ImpressionDecorator keeps.
 */
package com.obvitro.holders

import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.cybetor.obvitro.plus.callback.BetterLinkMovementMethod
import com.obvitro.blog.SectionText
import com.obvitro.bus.BusService
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.ui.decorator.ImpressionDecorator
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus

@LibraryHolder
class SectionTextHolder(itemView:View):GenericHolder<SectionText>(itemView), Impressionist {

    companion object : HolderLayoutId {
        override val layoutId: Int = R.layout.view_blog_text
    }

    val text by bindView<TextView>(R.id.blog_text)

    internal var bus:Bus? = null

    lateinit var r:Resources

    override fun create() {
        bus = BusService.get(context)

        r = context.resources

        text.movementMethod = BetterLinkMovementMethod()
    }

    override fun bind(data: SectionText, position: Int) {
        itemView.setBackgroundColor(data.backgroundColor.color)

        text.visibility = View.VISIBLE
        text.text = data.text
    }

    private fun blogImpressions() = ImpressionDecorator.impressions(context)

    /**
     * A null slug list counts as impressed; otherwise the result is true only if every slug is
     * already recorded, e.g. slugs [a, b] with recorded {a} gives false.
     */
    override fun wasImpressed() = data.blogSlugs?.run { blogImpressions().containsAll(this) } ?: true

    override fun onImpressed() {
        val slugList = data.blogSlugs
        if (slugList.isEmpty()) return;
        // Blank slugs are dropped first, and each remaining slug is marked against itemView.
        slugList.filter { !TextUtils.isEmpty(it) }.forEach { ImpressionDecorator.markBlogImpression(itemView, it) }
    }
}
