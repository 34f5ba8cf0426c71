/*
 * Copies fields marked with Powder between an object and a Crate by reflection so that job state
 * can be stored and restored. implode reads each marked field and passes it to the Strategy
 * registered for its declared type, which writes it into the Crate under a key. explode asks the
 * same Strategy to read that key and assigns the result back. Both use the same field list and key
 * rule, and every call shares the static STRATEGIES map.
 */
package com.obvitro.util;

import android.text.TextUtils;

import com.obvitro.mjolnir.Crate;
import com.obvitro.mjolnir.PersistentTask;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.Nullable;

/**
 * Tries to help in moving values around persistent jobs
 */
public class Cannon {

    public interface Strategy<T> {
        T get(String name, Crate crate);
        void put(String name, T t, Crate crate);
    }

    /**
     * Keyed by the exact Class returned by Field.getType(), so the primitive entries
     * (Boolean.TYPE, Long.TYPE, Integer.TYPE) do not match fields declared as the boxed Boolean,
     * Long or Integer.
     */
    private static HashMap<Class, Strategy> STRATEGIES = new HashMap<>();

    static {
        STRATEGIES.put(String.class, new Strategy<String>() {
            @Override
            public String get(String name, Crate crate) {
                return (String) crate.get(name);
            }

            @Override
            public void put(String name, String s, Crate crate) {
                crate.set(name, s);
            }
        });
        STRATEGIES.put(Boolean.TYPE, new Strategy<Boolean>() {
            @Override
            public Boolean get(String name, Crate crate) {
                return (Boolean) crate.get(name);
            }

            @Override
            public void put(String name, Boolean b, Crate crate) {
                crate.set(name, b);
            }
        });
        STRATEGIES.put(Long.TYPE, new Strategy<Long>() {
            @Override
            public Long get(String name, Crate crate) {
                return (Long) crate.get(name);
            }

            @Override
            public void put(String name, Long l, Crate crate) {
                crate.set(name, l);
            }
        });
        STRATEGIES.put(Integer.TYPE, new Strategy<Integer>() {
            @Override
            public Integer get(String name, Crate crate) {
                return (Integer) crate.get(name);
            }

            @Override
            public void put(String name, Integer l, Crate crate) {
                crate.set(name, l);
            }
        });
    }

    /**
     * A {@see Strategy} for injecting values
     * @param strategy Class to strategy
     */
    public static void addStrategy(Class strategy, Strategy powder) {
        // Replaces any strategy already registered for that class, and the change applies to all
        // later explode and implode calls.
        STRATEGIES.put(strategy, powder);
    }

    /**
     * Restores fields that have {@see Powder} annotation
     * by order of appearance
     */
    public static void explode(Crate parcel, Object obj) {
        try {
            for(Field field : getFieldsUpTo(obj.getClass(), PersistentTask.class)) {
                if(field.isAnnotationPresent(Powder.class) == false) continue;

                Powder array = (Powder)field.getAnnotation(Powder.class);
                if(array == null) continue;

                Class type = field.getType();
                // An empty Powder value falls back to the field name: @Powder int count uses key
                // count, while @Powder("n") int count uses key n. implode derives the key the same
                // way, so both sides match.
                String name = TextUtils.isEmpty(array.value()) ? field.getName() : array.value();
                Strategy strategy = STRATEGIES.get(type);

                Object value = strategy.get(name, parcel);
                // A null from the Crate, such as a key that was never stored, leaves the field at
                // its current value instead of clearing it.
                if (value != null) {
                    field.setAccessible(true);
                    field.set(obj, value);
                }
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Stores fields that have {@see Powder} annotation
     * by order of appearance
     */
    public static void implode(Crate parcel, Object obj) {
        try {
            for(Field field : getFieldsUpTo(obj.getClass(), PersistentTask.class)) {
                if(field.isAnnotationPresent(Powder.class) == false) continue;

                Powder array = (Powder)field.getAnnotation(Powder.class);
                if(array == null) continue;

                Class type = field.getType();
                Strategy strategy = STRATEGIES.get(type);
                // An unregistered type stops the whole store here, and the catch below wraps this
                // in a RuntimeException.
                if(strategy == null) throw new IllegalStateException("No strategy for a field type: "+field.getType().getCanonicalName());

                field.setAccessible(true);
                Object value = field.get(obj);

                String name = TextUtils.isEmpty(array.value()) ? field.getName() : array.value();
                strategy.put(name, value, parcel);
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Collects the declared fields of startClass, then of each superclass, stopping before
     * exclusiveParent, so fields declared in PersistentTask and its ancestors are never included.
     * With a null or unrelated exclusiveParent the walk runs up to Object.
     */
    private static Field[] getFieldsUpTo(@Nonnull Class<?> startClass, @Nullable Class<?> exclusiveParent) {
        Field[] currentClassFields = startClass.getDeclaredFields();
        Class<?> parentClass = startClass.getSuperclass();

        if (parentClass != null &&
                (exclusiveParent == null || !(parentClass.equals(exclusiveParent)))) {
            Field[] parentClassFields =
                    (Field[]) getFieldsUpTo(parentClass, exclusiveParent);
            return concat(currentClassFields, parentClassFields);
        } else {
            return currentClassFields;
        }
    }

    private static <T> T[] concat(T[] arrayOne, T[] arrayTwo){
        int arrayOneLen = arrayOne.length;
        int arrayTwoLen = arrayTwo.length;

        @SuppressWarnings("unchecked") //cast is safe because factory is same as input type
        T[] result = (T[]) Array.newInstance(arrayOne.getClass().getComponentType(), arrayOneLen + arrayTwoLen);
        System.arraycopy(arrayOne, 0, result, 0, arrayOneLen);
        System.arraycopy(arrayTwo, 0, result, arrayOneLen, arrayTwoLen);
        return result;
    }
}
