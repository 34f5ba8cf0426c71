/*
 * Describes one content element inside a card as an interaction event, bundling the element, its
 * parent block wrapper, both positions, the screen and page names, and the interaction kind. Two
 * factories build it, one from a view holder and its parent holder and one from a
 * BlockContentWrapper plus a Context. bootstrapPhotos and photoIds read the parent block's items.
 * Any exception there is reported through App.delegate().onSafeCalled, and the result falls back
 * to an empty list.
 */
package com.obvitro.events

import android.content.Context
import com.obvitro.base.App
import com.obvitro.holdem.GenericHolder
import com.obvitro.sdk.BlockContent
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.BlockWrapper
import com.obvitro.sdk.Photo
import com.obvitro.sdk.parentHolder

data class HomeElement(
    val blockWrapper: BlockWrapper,
    val blockContent: BlockContent,
    val cardPosition: Int,
    val elementPosition: Int,
    val screen: String,
    val interaction: String,
    val pageId: String,
    val cardId: String,
    val doubleTap: Boolean = false
) {
    val elementId: String
        get() = blockContent.unboxedId()

    val type: String
        get() = blockContent.type

    fun bootstrapPhotos(): List<Photo> {
        // If any item typed "PHOTO" holds data that is not a Photo, the cast throws, and the whole
        // result becomes empty, not just that item.
        val photos = try {
            blockWrapper
                .blockItem
                .items
                .filter { it.type == "PHOTO" }
                .map { it.data as Photo }
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
            null
        }
        return photos ?: emptyList()
    }

    fun photoIds(): List<String> {
        val ids = try {
            bootstrapPhotos().map { it.id }
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
            null
        }
        return ids ?: emptyList()
    }

    companion object {
        const val INTERACTION_TAP = "TAP"
        const val INTERACTION_IMPRESSION = "IMPRESSION"
        const val INTERACTION_LIKE = "LIKE"
        const val INTERACTION_UNLIKE = "UNLIKE"
        const val INTERACTION_FOLLOW = "FOLLOW"
        const val INTERACTION_UNFOLLOW = "UNFOLLOW"
        const val INTERACTION_USER_HEADER = "USER_HEADER"

        /**
         * The holder must have a parent holder, or the !! throws. cardPosition comes from the
         * parent's dataPosition and elementPosition from the holder's own.
         */
        fun from(holder: GenericHolder<BlockContent>, interaction: String = INTERACTION_TAP, doubleTap: Boolean = false): HomeElement {
            val blockContent = holder.data
            val parent = holder.parentHolder()!!
            val blockWrapper = parent.data
            return HomeElement(blockWrapper, blockContent, parent.dataPosition, holder.dataPosition, App.delegate().currentPageFromContext(parent.context), interaction, parent.context.pageName(), blockWrapper.blockItem.id, doubleTap)
        }

        /**
         * Positions come straight from the wrapper, so no parent holder is needed. cardId is read
         * from the wrapper's parent block item.
         */
        fun from(blockContentWrapper: BlockContentWrapper, context: Context, interaction: String = "TAP", doubleTap: Boolean = false): HomeElement =
            HomeElement(
                blockContentWrapper.parent, blockContentWrapper.content,
                blockContentWrapper.cardPosition, blockContentWrapper.elementPosition,
                App.delegate().currentPageFromContext(context), interaction, context.pageName(), blockContentWrapper.parent.blockItem.id, doubleTap
            )
    }
}
