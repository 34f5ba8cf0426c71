package com.obvitro.holdem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a holder whose companion object implements HolderLayoutId; LibraryResolver registers
 * such holders lazily on their first lookup, so RUNTIME retention is required.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LibraryHolder {
}
