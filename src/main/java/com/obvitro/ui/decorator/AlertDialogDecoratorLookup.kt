/*
 * Returns the first AlertDialogDecorator among the decorators of the given Deco; the cast throws
 * unless the lookup yields one.
 */
package com.obvitro.ui.decorator

class AlertDialogDecoratorLookup(private val thisDelegator: Deco) : () -> AlertDialogDecorator {
    override fun invoke(): AlertDialogDecorator {
        return BindableDeco._getDecorators(thisDelegator)
            .getFirstDecoratorOfType(AlertDialogDecorator::class.java) as AlertDialogDecorator
    }
}
