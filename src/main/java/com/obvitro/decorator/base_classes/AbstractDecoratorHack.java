package com.obvitro.decorator.base_classes;

/**
 * Reaches the members of a decorator that are not visible outside its class hierarchy.
 */
public final class AbstractDecoratorHack {

    private AbstractDecoratorHack() {
    }

    /**
     * Raw type, so the caller casts; null while the decorator is unbound.
     */
    public static Object _getDecorated(AbstractDecorator decorator) {
        return decorator.decorated;
    }
}
