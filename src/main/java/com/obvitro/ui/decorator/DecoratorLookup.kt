package com.obvitro.ui.decorator

/**
 * The decorators this decorator belongs to.
 */
val Deco._decorators: Decorators
    get() = BindableDeco._getDecorators(this)

/**
 * This gives the same result as the _decorators property.
 */
fun Deco._getDecorators(): Decorators = BindableDeco._getDecorators(this)

/**
 * The first of this decorator's siblings (itself included) that is a [T].
 */
inline fun <reified T> Deco.decorator(): T = BindableDeco._getDecorators(this).getFirstDecoratorOfType(T::class.java)
