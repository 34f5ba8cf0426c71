/*
 * Pairs one block content item with its parent block, pixel size and positions, and uses the
 * content's id as its list identity.
 */
package com.obvitro.sdk

import com.obvitro.ui.decorator.ListAdapterDecorator

data class BlockContentWrapper constructor(
    val content: BlockContent,
    val parent: BlockWrapper,
    val sizePx: Int,
    val cardPosition: Int,
    val elementPosition: Int,
    val isLast: Boolean
) : ListAdapterDecorator.Identifiable {
    override fun id() = content.id()
}
