// In-memory stand-in for Realm: the work behind the static members of the generated proxies (and of
// the reflective mediator): copying objects into a Realm, detached copies, JSON import and the
// schema of a model class, all by reflection over the model's fields.
package io.realm;

import android.util.JsonReader;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProxySupport {
    private ProxySupport() {
    }

    static OsObjectSchemaInfo expectedObjectSchemaInfo(Class<?> modelClass) {
        List<String> names = new ArrayList<>();
        for (Field f : Models.fields(modelClass)) names.add(f.getName());
        Field key = Models.primaryKey(modelClass);
        return new OsObjectSchemaInfo(modelClass.getSimpleName(), names, key == null ? null : key.getName());
    }

    static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo, Class<?> modelClass) {
        return new ColumnInfo(schemaInfo.getObjectSchemaInfo(modelClass.getSimpleName()));
    }

    /**
     * The managed object for the given one. A live object of this Realm is returned as it is.
     * Otherwise the object with the same primary key is updated in place (or, if update is false,
     * a clash is an error), or a new managed instance is made; its fields are copied, links and
     * list elements going through the Realm's mediator in turn. The cache maps each source object
     * to its managed object, so shared and cyclic links are copied once.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, ? extends Object> cache) {
        if (realm.store.owns(object)) return object;
        Map<RealmModel, Object> seen = (Map<RealmModel, Object>) cache;
        Object done = seen.get(object);
        if (done != null) return (E) done;

        Class<E> modelClass = (Class<E>) Models.modelClass(object);
        Field key = Models.primaryKey(modelClass);
        E target = null;
        if (key != null) {
            Object keyValue = Models.get(object, key);
            target = (E) realm.store.findByPrimaryKey(modelClass, keyValue);
            if (target != null && !update) {
                throw new RealmException("Primary key value already exists: " + keyValue + " in " + modelClass.getSimpleName());
            }
        }
        boolean created = target == null;
        if (created) target = realm.newManagedInstance(modelClass, false);
        seen.put(object, target);

        for (Field f : Models.fields(modelClass)) {
            Object value = Models.get(object, f);
            if (value instanceof RealmModel) {
                value = realm.copyOrUpdateInternal((RealmModel) value, update, (Map<RealmModel, RealmObjectProxy>) cache);
            } else if (value instanceof RealmList) {
                RealmList<Object> copy = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    copy.items.add(element instanceof RealmModel
                            ? realm.copyOrUpdateInternal((RealmModel) element, update, (Map<RealmModel, RealmObjectProxy>) cache)
                            : element);
                }
                Object current = Models.get(target, f);
                if (current instanceof RealmList && ((RealmList<?>) current).store == realm.store) {
                    RealmList<Object> managed = (RealmList<Object>) current;
                    managed.items.clear();
                    managed.items.addAll(copy.items);
                    continue;
                }
                value = copy;
            }
            Models.set(target, f, value);
        }
        if (created) realm.store.add(target);
        realm.store.bindLists(realm, target);
        realm.store.touch();
        return target;
    }

    /** Stores the object (as copyOrUpdate does) without handing back the managed object. */
    static void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache, boolean update) {
        if (cache.containsKey(object)) return;
        RealmModel managed = copyOrUpdate(realm, object, update, new HashMap<RealmModel, Object>());
        cache.put(object, realm.store.rowIndex(managed));
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache, boolean update) {
        while (objects.hasNext()) insert(realm, objects.next(), cache, update);
    }

    /**
     * An unmanaged copy of an object of the model class; links below maxDepth are copied too, a
     * link at maxDepth+1 becomes null and a list at maxDepth becomes null, as in the real library.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E createDetachedCopy(E object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || object == null) return null;
        RealmObjectProxy.CacheData<RealmModel> cached = cache.get(object);
        E copy;
        if (cached == null) {
            copy = (E) Models.newInstance(Models.modelClass(object));
            cache.put(object, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, copy));
        } else {
            if (currentDepth >= cached.minDepth) return (E) cached.object;
            copy = (E) cached.object;
            cached.minDepth = currentDepth;
        }
        for (Field f : Models.fields(Models.modelClass(object))) {
            Object value = Models.get(object, f);
            if (value instanceof RealmModel) {
                value = createDetachedCopy((RealmModel) value, currentDepth + 1, maxDepth, cache);
            } else if (value instanceof RealmList) {
                if (currentDepth == maxDepth) {
                    value = null;
                } else {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.items.add(element instanceof RealmModel ? createDetachedCopy((RealmModel) element, currentDepth + 1, maxDepth, cache) : element);
                    }
                    value = list;
                }
            }
            Models.set(copy, f, value);
        }
        return copy;
    }

    static <E extends RealmModel> E createOrUpdateUsingJsonObject(Realm realm, Class<E> modelClass, JSONObject json, boolean update) throws JSONException {
        E object = fromJson(modelClass, json);
        return copyOrUpdate(realm, object, update, new HashMap<RealmModel, Object>());
    }

    static <E extends RealmModel> E createUsingJsonStream(Realm realm, Class<E> modelClass, JsonReader reader) throws IOException {
        try {
            return createOrUpdateUsingJsonObject(realm, modelClass, (JSONObject) readJson(reader), false);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** An unmanaged object whose fields take the JSON values of the same names. */
    private static <E> E fromJson(Class<E> modelClass, JSONObject json) throws JSONException {
        E object = Models.newInstance(modelClass);
        for (Field f : Models.fields(modelClass)) {
            if (!json.has(f.getName())) continue;
            Object value = json.isNull(f.getName()) ? null : json.get(f.getName());
            Models.set(object, f, convert(f.getType(), f.getGenericType(), value));
        }
        return object;
    }

    private static Object convert(Class<?> type, Type genericType, Object value) throws JSONException {
        if (value == null) {
            return RealmList.class.isAssignableFrom(type) ? new RealmList<>() : null;
        }
        if (RealmModel.class.isAssignableFrom(type)) return fromJson(type, (JSONObject) value);
        if (RealmList.class.isAssignableFrom(type)) {
            Type elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            Class<?> elementClass = elementType instanceof Class ? (Class<?>) elementType : (Class<?>) ((ParameterizedType) elementType).getRawType();
            JSONArray array = (JSONArray) value;
            RealmList<Object> list = new RealmList<>();
            for (int i = 0; i < array.length(); i++) {
                list.items.add(convert(elementClass, elementClass, array.isNull(i) ? null : array.get(i)));
            }
            return list;
        }
        if (type == String.class) return value.toString();
        if (type == Boolean.class || type == boolean.class) return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        Number number = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
        if (type == Integer.class || type == int.class) return number.intValue();
        if (type == Long.class || type == long.class) return number.longValue();
        if (type == Float.class || type == float.class) return number.floatValue();
        if (type == Double.class || type == double.class) return number.doubleValue();
        if (type == Short.class || type == short.class) return number.shortValue();
        if (type == Byte.class || type == byte.class) return number.byteValue();
        return value;
    }

    private static Object readJson(JsonReader reader) throws IOException, JSONException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) object.put(reader.nextName(), readJson(reader));
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) array.put(readJson(reader));
                reader.endArray();
                return array;
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                return Double.valueOf(reader.nextString());
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            default:
                return reader.nextString();
        }
    }
}
