package com.cybetor.obvitro.plus.utils;

import java.lang.reflect.Field;

/**
 * Reads and writes fields that a library keeps private. The field is looked up on the object's
 * class and then its superclasses.
 */
public class Reflection {

    private Reflection() {
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> c = type;
        while (c != null) {
            try {
                Field field = c.getDeclaredField(name);
                // Needed for private fields. The nearest class wins, so a subclass field hides a
                // superclass field of the same name.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        // The message names the class the search started from.
        throw new NoSuchFieldException(name + " in " + type.getName());
    }

    /**
     * A missing or unreadable field throws IllegalStateException.
     */
    public static Object getField(Object target, String name) {
        try {
            // A null target throws NullPointerException, not IllegalStateException.
            return findField(target.getClass(), name).get(target);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A missing or unwritable field throws IllegalStateException.
     */
    public static void setField(Object target, Object value, String name) {
        try {
            // A value of the wrong type throws IllegalArgumentException, which is not wrapped.
            findField(target.getClass(), name).set(target, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
