/*
 * Maps a block wrapper to its resolver key, the content type, but only for PHOTO, LIGHTBOX or
 * ALBUM.
 */
package com.obvitro.holders

import com.obvitro.holdem.GenericResolver
import com.obvitro.sdk.BlockContentWrapper

class GridResolver : GenericResolver.SubResolver<BlockContentWrapper>() {
    // the content type is the key; unsupported types throw
    override fun key(t: BlockContentWrapper?): String {
        // A null wrapper or content gives a null type, which is not in the list and so throws.
        if (t?.content?.type in SUPPORTED_TYPES) {
            return t!!.content.type!!
        }
        else {
            throw IllegalStateException()
        }
    }

    companion object {
        val SUPPORTED_TYPES = listOf(
                "PHOTO",
                "LIGHTBOX",
                "ALBUM"
        )
    }
}
