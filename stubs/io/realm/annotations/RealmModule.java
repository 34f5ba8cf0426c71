// In-memory stand-in for Realm: names the model classes a configuration may hold. A module whose
// mediator (io.realm.<ModuleSimpleName>Mediator) exists goes through it; otherwise the listed
// classes (or all classes) are handled by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface RealmModule {
    boolean library() default false;

    boolean allClasses() default false;

    Class<?>[] classes() default {};
}
