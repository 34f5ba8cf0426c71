package com.obvitro.decorator.base_classes;

import com.obvitro.ui.decorator.Decorators;

/**
 * One decorator of a decorated object. The owning AbstractDecorators sets decorated on bind and
 * clears it on unbind.
 *
 * @param <DECORATED> the type of the decorated object
 */
public abstract class AbstractDecorator<DECORATED> {

    /**
     * The decorated object; null before bind and after unbind.
     */
    protected DECORATED decorated;

    /**
     * The presenter's decorators this decorator belongs to; null for an activity's decorators.
     * Typed as Decorators because Kotlin subclasses resolve "decorators" to this field, not to their
     * typed getter.
     */
    protected Decorators decorators;

    /**
     * The field itself: null outside the time between bind and unbind.
     */
    protected DECORATED getDecorated() {
        return decorated;
    }

    /**
     * Called once decorated is set.
     */
    protected void bind() {
    }

    /**
     * Called before decorated is cleared.
     */
    protected void unbind() {
    }
}
