package com.obvitro.decorator.base_classes;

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
     * The container this decorator belongs to. Package private on purpose: subclasses reach it
     * through their own typed getter (Kotlin would otherwise resolve the name to this field).
     */
    AbstractDecorators decorators;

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
