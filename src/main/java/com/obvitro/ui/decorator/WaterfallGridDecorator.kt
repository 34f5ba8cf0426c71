/*
 * When coordinated data arrives, it fetches the grid span lookup service from the shared context
 * factory, applies the roll ruler, and recalculates spans for the data cast to RGrid items.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup

class WaterfallGridDecorator : BindableDeco(), Deco.DataCoordinatorDecorator {

    val contextFactoryDecorator by lazy {
        decorator<Deco.InstigateGetContextFactory>()
    }

    override fun onCoordinatedData(data: Any?) {
        val lookup =
            contextFactoryDecorator.contextFactory.getService<GridSpanSizeLookup>(
                RollGridDecorator.GRID_LOOKUP_SERVICE
            )
        lookup.setRuler(RollDataCoordinator.rollRuler)
        lookup.recalculate(data as List<RollDataCoordinator.RGrid>)
    }
}
