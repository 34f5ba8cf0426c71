/*
 * Wraps a BlockItem in a BlockWrapper with an empty set.
 */
package com.obvitro.ui.decorator

import com.obvitro.sdk.BlockItem
import com.obvitro.sdk.BlockWrapper

fun BlockItem.asBlockWrapper(contentWidth: Int): BlockWrapper {
    return BlockWrapper(this, hashSetOf(), contentWidth)

}
