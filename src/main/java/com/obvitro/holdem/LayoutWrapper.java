package com.obvitro.holdem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An outer row layout (e.g. a divider row) the holder's {@link Layout} is placed into, as the
 * wrapper's first child. The wrapper's root must be a ViewGroup.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutWrapper {
    /**
     * Layout resource id of the wrapper; LayoutClassBuilder treats 0 as no wrapper.
     */
    int value();
}
