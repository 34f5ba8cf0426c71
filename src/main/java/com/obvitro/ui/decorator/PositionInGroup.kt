package com.obvitro.ui.decorator

/**
 * Model class describing the position of a draft in a group.
 * @param draftCount Number of drafts in the group.
 * @param draftIndex Index of the draft in the group.
 * @param adapterCount Number of items in the adapter.
 * @param adapterIndex Corresponding index of the draft in the adapter.
 */
internal data class PositionInGroup(
        val draftCount: Int, val draftIndex: Int, val adapterCount: Int, val adapterIndex: Int
)
