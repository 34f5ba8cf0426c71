package com.obvitro.decorator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a blueprint class from which the decorator, decorated and decorators types are derived.
 * The three values are the simple names of those types, in the blueprint's package.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Decorate {
    /**
     * Source retention: only annotation processors see this; it cannot be found by reflection at
     * runtime.
     */
    String decorator();
    String decoratored();
    String decorators();
}
