// In-memory stand-in for Realm: the mediator for a configuration whose module has no generated
// mediator (or that names no module). Managed objects are instances of the model classes
// themselves; the work is the same reflection the proxies use.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accepts any RealmModel class when allClasses is set, yet lists only the named classes (none
 * without a module), where generated mediators list every model class.
 */
final class ReflectiveMediator extends RealmProxyMediator {
    private final boolean allClasses;
    private final Set<Class<? extends RealmModel>> modelClasses = new LinkedHashSet<>();

    @SuppressWarnings("unchecked")
    ReflectiveMediator(boolean allClasses, Class<?>[] classes) {
        this.allClasses = allClasses;
        for (Class<?> c : classes) modelClasses.add((Class<? extends RealmModel>) c);
    }

    @Override
    public boolean containsClass(Class<?> clazz) {
        return allClasses ? RealmModel.class.isAssignableFrom(clazz) : modelClasses.contains(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<>();
        for (Class<? extends RealmModel> c : modelClasses) infoMap.put(c, ProxySupport.expectedObjectSchemaInfo(c));
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);
        return new ColumnInfo(ProxySupport.expectedObjectSchemaInfo(clazz));
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        return clazz.getSimpleName();
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
            boolean acceptDefaultValue, List<String> excludeFields) {
        checkClass(clazz);
        // All arguments but the class are ignored: a plain new instance, not a row-bound proxy as
        // in Realm.
        return Models.newInstance(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return ProxySupport.copyOrUpdate(realm, object, update, cache);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, 0, maxDepth, cache);
    }
}
