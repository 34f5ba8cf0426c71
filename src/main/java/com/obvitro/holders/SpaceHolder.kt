/*
 * Renders a Space item as a blank gap sized along one axis. bind makes a vertical gap when height
 * is set and a horizontal one when only width is set, and the other axis fills the parent. create
 * is empty because the row needs no listeners.
 */
package com.obvitro.holders

import android.view.View
import android.view.ViewGroup
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.sdk.Space

@LibraryHolder
class SpaceHolder(v:View) : GenericHolder<Space>(v) {

    companion object: HolderLayoutId {
        override val layoutId: Int = R.layout.row_space
    }

    val space by bindView<android.widget.Space>(R.id.blog_space)

    override fun create() {
    }

    override fun bind(data: Space, position: Int) {
        val height = data.height;
        val width = data.width;

        // Height wins when both are set, e.g. height 24 and width 10 give a gap 24 pixels tall and
        // full width, and the width is ignored.
        if(height != null) {
            space.layoutParams.height = height;
            space.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if(width != null) {
            space.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            space.layoutParams.width = width;
            itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
