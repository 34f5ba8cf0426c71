/*
 * Looks up a class's public static Companion field and caches it per class as a
 * KDecoratorsPlugin.ConfigFor. A failed lookup or a failed cast gives null, and that null is
 * cached as well, so the class is not inspected again.
 */
package com.obvitro.router.plugin;

import java.util.HashMap;

/**
 * A way to find "Companion" in the passed class
 */
public class DynamicCompanion {

    private static final HashMap<Class, KDecoratorsPlugin.ConfigFor> mappings = new HashMap<>();

    public static KDecoratorsPlugin.ConfigFor configForInstance(Class clazz) {
        if (mappings.containsKey(clazz)) {
            return mappings.get(clazz);
        }
        KDecoratorsPlugin.ConfigFor instance = null;
        try {
            instance = (KDecoratorsPlugin.ConfigFor) companion(clazz);
        } catch (Throwable t) {
        }

        mappings.put(clazz, instance);
        return instance;
    }

    public static Object companion(Class clazz) {
        try {
            return clazz.getField("Companion").get(null);
        } catch (Throwable e) {
        }
        return null;
    }
}
