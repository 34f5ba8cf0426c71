/*
 * Shows a blog banner: the whole row takes the section's background colour and its text view shows
 * the section text in the section's text colour.
 */
package com.obvitro.holders

import android.view.View
import android.widget.TextView

import com.obvitro.blog.SectionBanner
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder

@LibraryHolder
class SectionBannerHolder(itemView: View): GenericHolder<SectionBanner>(itemView) {

    val text: TextView by bindView(this, R.id.blog_banner_text)

    override fun create() {}

    override fun bind(data: SectionBanner?, position: Int) {
        if (data == null) return
        // All three values are set on each bind, so a recycled row never keeps colours from an
        // earlier banner.
        itemView.setBackgroundColor(data.bgColor)
        text.text = data.text
        text.setTextColor(data.textColor)
    }

    companion object: HolderLayoutId {
        override val layoutId = R.layout.view_blog_banner
    }
}
