package com.obvitro.ui.decorator

import androidx.recyclerview.widget.GridLayoutManager
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup

/**
 * Gives every coordinated [RollDataCoordinator.RGrid] the size of its grid cell, from the span
 * lookup the grid decorator published under [GRID_LOOKUP_SERVICE]: a waterfall lookup lays the
 * photos out with [RollDataCoordinator.rollRuler], a fixed lookup gives every cell its span.
 */
class RollGridDecorator : Deco(), Deco.DataCoordinatorDecorator {

    override fun onCoordinatedData(data: Any?) {
        if (data !is List<*>) return
        // Without a context factory or a published lookup, the photos keep their current sizes.
        val contextFactory = (decorators.getFirstDecoratorOfType(Deco.InstigateGetContextFactory::class.java) as Deco.InstigateGetContextFactory?)
            ?.contextFactory ?: return
        val lookup = contextFactory.getService<Any?>(GRID_LOOKUP_SERVICE) ?: return
        val photos = data.filterIsInstance<RollDataCoordinator.RGrid>()

        // This check comes first, so a GridSpanSizeLookup is laid out with the ruler even if it is
        // also a SpanSizeLookup.
        if (lookup is GridSpanSizeLookup) {
            lookup.setRuler(RollDataCoordinator.rollRuler)
            // The layout runs before any getData, and its indexes count the photos only, since
            // other elements are filtered out.
            lookup.recalculate(photos)
            photos.forEachIndexed { index, photo ->
                val gridData = lookup.getData(index)
                photo.gridData = gridData
                // The span of a waterfall cell is the width from its grid data.
                photo.spanSize = gridData.width
            }
        } else if (lookup is GridLayoutManager.SpanSizeLookup) {
            photos.forEachIndexed { index, photo -> photo.spanSize = lookup.getSpanSize(index) }
        }
    }

    companion object {
        val GRID_LOOKUP_SERVICE: String = GridSpanSizeLookup.GRID_LOOKUP_SERVICE
    }
}
