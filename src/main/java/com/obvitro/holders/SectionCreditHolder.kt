/*
 * Shows a blog credit line by putting the section's text into a single text view; nothing is
 * prepared in create.
 */
package com.obvitro.holders

import android.view.View
import android.widget.TextView

import com.obvitro.blog.SectionCredit
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder

@LibraryHolder
class SectionCreditHolder(itemView: View): GenericHolder<SectionCredit>(itemView) {
    val text: TextView by bindView(this, R.id.blog_text)

    override fun create() {}

    override fun bind(data: SectionCredit?, position: Int) {
        // A null item returns early and leaves the view showing whatever text it held before.
        if (data == null) return
        text.text = data.text
    }

    companion object: HolderLayoutId {
        override val layoutId = R.layout.view_blog_caption
    }
}
