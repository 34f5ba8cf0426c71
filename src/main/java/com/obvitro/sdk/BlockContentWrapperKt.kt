/*
 * Wraps each content of a block with its card and element positions; a null list yields an empty
 * list.
 */
package com.obvitro.sdk

fun List<BlockContent>?.toWrappedList(parent: BlockWrapper, parentPosition: Int, sizePx: Int): List<BlockContentWrapper> {
    val size = this?.size
    return this?.map {
        BlockContentWrapper(
            it,
            parent,
            sizePx,
            parentPosition,
            indexOf(it),
            size != null && size == indexOf(it) + 1
        )
    } ?: listOf()
}
