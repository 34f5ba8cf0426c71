/*
 * Wraps a block item with its impression ids and content width, and fixes the block's height from
 * its type when constructed. The companion holds per-type heights and the key under which a parent
 * holder is looked up.
 */
package com.obvitro.sdk

import com.obvitro.extensions.dp
import com.obvitro.holders.CarouselAlbumHolder
import com.obvitro.holders.CarouselBlogHolder
import com.obvitro.holders.CarouselMissionHolder
import com.obvitro.holders.CarouselPhotoHolder
import com.obvitro.ui.decorator.ListAdapterDecorator

import java.io.Serializable
import java.util.HashSet

data class BlockWrapper(
    val blockItem: BlockItem,
    val impressions: HashSet<String>,
    val contentWidth: Int

) : ListAdapterDecorator.Identifiable, Serializable {
    /**
     * Computed once at construction from the block item as passed in.
     */
    val height: Int = computeHeight()

    /**
     * The id is the hash of blockItem.id, so blocks with equal ids count as the same list item.
     */
    override fun id() = blockItem.id.hashCode().toLong()

    // "ANY" blocks take the height of their tallest known content type
    private fun computeHeight() = when (blockItem.type) {
        "NONE" -> 0
        "ANY" -> blockItem.items.mapNotNull { heights[it.type] }.maxOrNull() ?: 0
        else -> heights[blockItem.type] ?: 0
    }

    companion object {
        /**
         * Types missing from this map get height 0; PHOTO adds 84.dp on top of its holder height.
         */
        val heights = mapOf(
            "USER" to 360.dp,
            "BLOG" to CarouselBlogHolder.HEIGHT,
            "PHOTO" to 84.dp + CarouselPhotoHolder.HEIGHT,
            "MISSION" to CarouselMissionHolder.HEIGHT,
            "ALBUM" to CarouselAlbumHolder.HEIGHT

        )
        const val PARENT_HOLDER = "parentHolder"
        const val PARENT_HOLDER_DATA = "parentHolderData"
    }

}
