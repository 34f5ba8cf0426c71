// In-memory stand-in for Realm: the work behind the static members of the generated proxies (and of
// the reflective mediator): copying objects into a Realm, detached copies and the schema of a model
// class, all by reflection over the model's fields.
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
                throw new RealmException(modelClass.getSimpleName() + " with key " + keyValue + " is already stored");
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

    /**
     * An unmanaged copy of an object of the model class; links below maxDepth are copied too, a
     * link at maxDepth+1 becomes null and a list at maxDepth becomes null.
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
}
