/*
 * Runtime-visible type annotation whose string value register reads and passes on as the holder's
 * sub type.
 */
package com.obvitro.holdem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SubType {
    String value();
}
