/*
 * Each SearchFilterEvent from the Otto bus replaces every transformation on the list coordinator
 * with the event's single filter and then reposts coordination. The coordinator is looked up
 * lazily on first use.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.bus.SearchFilterEvent
import com.squareup.otto.Subscribe

class FilterStorageDecorator : BindableDeco() {

    val coordinator: ListDataCoordinator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(ListDataCoordinator::class.java) as ListDataCoordinator }

    @Subscribe
    fun onFilterEvent(filterEvent: SearchFilterEvent) {
        coordinator.transformations.clear()
        coordinator.transformations.add(filterEvent.filter())
        coordinator.postCoordination()
    }
}
