package com.obvitro.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field to be persisted between jobs
 * String, boolean, long and int are supported by default
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Powder {

    /**
     * The name of the value to be stored.
     * @return string to use as a name of the field
     */
    String value() default "";
}
