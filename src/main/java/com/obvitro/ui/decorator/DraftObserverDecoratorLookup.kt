/*
 * Returns the first DraftObserverDecorator among the given Deco's decorators; the cast throws
 * unless the lookup yields one of that type.
 */
package com.obvitro.ui.decorator

class DraftObserverDecoratorLookup(private val thisDelegator: Deco) : () -> DraftObserverDecorator {
    override fun invoke(): DraftObserverDecorator {
        return BindableDeco._getDecorators(thisDelegator)
            .getFirstDecoratorOfType(DraftObserverDecorator::class.java) as DraftObserverDecorator
    }
}
