/*
 * Maps a block's appearance string to a holder type key. A missing or unsupported appearance
 * throws, "TILES" is reported as the grid key, and every other supported appearance is its own
 * key.
 */
package com.obvitro.holders

import com.obvitro.holdem.GenericResolver
import com.obvitro.sdk.BlockWrapper

class BlockResolver: GenericResolver.SubResolver<BlockWrapper>() {

    override fun key(item: BlockWrapper?): String {
        // A null item or null appearance also throws here, because null is not in the list.
        if (!SUPPORTED_CONTENT.contains(item?.blockItem?.appearance)) throw IllegalStateException()

        return if (item?.blockItem?.appearance == "TILES") TYPE_GRID else item?.blockItem?.appearance!!
    }

    companion object {
        const val TYPE_CAROUSEL = "CAROUSEL"
        const val TYPE_TILES = "TILES"
        const val TYPE_GRID = "GRID"
        const val TYPE_ROW = "ROW"
        const val TYPE_INFO = "INFO"
        val SUPPORTED_CONTENT = listOf(TYPE_CAROUSEL, TYPE_TILES, TYPE_GRID, TYPE_ROW, TYPE_INFO)
    }
}
