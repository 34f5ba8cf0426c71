// In-memory stand-in for Realm: reflection over model classes. The persisted fields of a model are
// the non-static, non-transient fields declared between its class and RealmObject.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Models {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private Models() {
    }

    /** A proxy's model class is its superclass; any other object's is its own class. */
    static Class<?> modelClass(Object object) {
        return object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
    }

    static List<Field> fields(Class<?> modelClass) {
        return FIELDS.computeIfAbsent(modelClass, c -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Fields marked @Ignore are kept here, unlike Realm, which leaves them out of
                    // the schema.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    out.add(f);
                }
            }
            return out;
        });
    }

    static Field field(Class<?> modelClass, String name) {
        for (Field f : fields(modelClass)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException(modelClass.getSimpleName() + " has no field " + name);
    }

    /** The field annotated @PrimaryKey, or null. */
    static Field primaryKey(Class<?> modelClass) {
        for (Field f : fields(modelClass)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        if (value == null && field.getType().isPrimitive()) return;
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName() + ": it needs a no-argument constructor", e);
        }
    }

    /**
     * The values a dotted field path reaches from an object: a list on the way fans out to each of
     * its elements, a null link on the way gives a single null. The last segment's value is taken
     * as it is, so a list there stays one value.
     */
    static List<Object> values(Object object, String[] path) {
        List<Object> out = new ArrayList<>();
        collect(object, path, 0, out);
        return out;
    }

    private static void collect(Object object, String[] path, int i, List<Object> out) {
        if (object == null) {
            out.add(null);
            return;
        }
        Object value = get(object, field(modelClass(object), path[i]));
        if (i == path.length - 1) {
            out.add(value);
        } else if (value instanceof List) {
            for (Object element : (List<?>) value) collect(element, path, i + 1, out);
        } else {
            collect(value, path, i + 1, out);
        }
    }

    /** Field values for change detection: links compare by identity, lists by their elements. */
    static Object[] fingerprint(Object object) {
        if (!(object instanceof RealmModel)) return new Object[] {object};
        List<Field> fields = fields(modelClass(object));
        Object[] print = new Object[fields.size()];
        for (int i = 0; i < print.length; i++) {
            Object value = get(object, fields.get(i));
            print[i] = value instanceof List ? new ArrayList<Object>((List<?>) value) : value;
        }
        return print;
    }

    /** One line per object for Realm.writeCopyTo: field=value pairs, links shown by class and key. */
    static String describe(Object object) {
        StringBuilder line = new StringBuilder();
        for (Field f : fields(modelClass(object))) {
            if (line.length() > 0) line.append(", ");
            line.append(f.getName()).append('=').append(describeValue(get(object, f)));
        }
        return line.toString();
    }

    private static String describeValue(Object value) {
        if (value instanceof RealmModel) {
            Field key = primaryKey(modelClass(value));
            return modelClass(value).getSimpleName() + "(" + (key != null ? get(value, key) : "@" + System.identityHashCode(value)) + ")";
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object element : (List<?>) value) items.add(describeValue(element));
            return items.toString();
        }
        return String.valueOf(value);
    }
}
