/*
 * Returns the first CoroutineScopeDecorator among the given Deco's decorators; the cast throws
 * unless the lookup yields one of that type.
 */
package com.obvitro.ui.decorator

class CoroutineScopeDecoratorLookup(private val thisDelegator: Deco) : () -> CoroutineScopeDecorator {
    override fun invoke(): CoroutineScopeDecorator {
        return BindableDeco._getDecorators(thisDelegator).getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }
}
