/*
 * Picks the holder subtype key for a carousel block. It returns the content type when that type is
 * in SUPPORTED_TYPES, and otherwise, including for a null wrapper or type, throws
 * IllegalStateException.
 */
package com.obvitro.holders

import com.obvitro.holdem.GenericResolver
import com.obvitro.sdk.BlockContentWrapper

class CarouselResolver : GenericResolver.SubResolver<BlockContentWrapper>() {
    override fun key(blockContentWrapper: BlockContentWrapper?): String {
        if (SUPPORTED_TYPES.contains(blockContentWrapper?.content?.type)) {
            return blockContentWrapper?.content?.type!!
        } else {
            throw IllegalStateException()
        }
    }

    companion object {
        val SUPPORTED_TYPES: List<String> = listOf("USER", "BLOG", "PHOTO", "MISSION", "ALBUM")
    }
}
