package com.obvitro.holdem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout a holder is inflated from. RUNTIME retention is required because
 * GenericResolver.registerHolder reads it through getAnnotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    /**
     * Layout resource id; registerHolder passes it to LayoutClassBuilder for inflation.
     */
    int value();
}
