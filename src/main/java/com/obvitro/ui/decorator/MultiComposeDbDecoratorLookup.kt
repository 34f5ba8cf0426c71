/*
 * Returns the first MultiComposeDBDecorator among the given Deco's decorators; the cast throws
 * unless the lookup yields one of that type.
 */
package com.obvitro.ui.decorator

class MultiComposeDbDecoratorLookup(private val thisDelegator: Deco) : () -> MultiComposeDBDecorator {
    override fun invoke(): MultiComposeDBDecorator {
        return BindableDeco._getDecorators(thisDelegator)
            .getFirstDecoratorOfType(MultiComposeDBDecorator::class.java) as MultiComposeDBDecorator
    }
}
