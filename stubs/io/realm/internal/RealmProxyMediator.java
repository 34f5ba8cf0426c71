// In-memory stand-in for Realm: the 5.x-style mediator a configuration goes through for its model
// classes. A module's generated mediator (io.realm.<ModuleSimpleName>Mediator) extends this. The
// insert and JSON members are here for the upload module's mediator to override; nothing in the app
// reaches them, so the stand-in does not serve them.
package io.realm.internal;

import android.util.JsonReader;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.exceptions.RealmException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RealmProxyMediator {

    public abstract Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap();

    public abstract ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo);

    protected abstract String getSimpleClassNameImpl(Class<? extends RealmModel> clazz);

    /** A new managed-to-be instance (a generated mediator hands baseRealm, row and column info to BaseRealm.objectContext). */
    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
            boolean acceptDefaultValue, List<String> excludeFields);

    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    /** The managed object for the given one: itself if already managed, else a stored copy (updating by primary key if asked). */
    public abstract <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache);

    /**
     * Realm's mediator writes the objects into the Realm; this stub always throws.
     */
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        throw notServed("insert");
    }

    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        throw notServed("insert");
    }

    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        throw notServed("insertOrUpdate");
    }

    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        throw notServed("insertOrUpdate");
    }

    /**
     * Realm's mediator builds and stores the object from JSON; this stub always throws.
     */
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
            throws JSONException {
        throw notServed("createOrUpdateUsingJsonObject");
    }

    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        throw notServed("createUsingJsonStream");
    }

    /** For the members that only the upload module's mediator and its proxies name. */
    public static UnsupportedOperationException notServed(String member) {
        return new UnsupportedOperationException(member + " is not served by the in-memory Realm: nothing in the app calls it");
    }

    /** An unmanaged copy of a managed object, following links down to maxDepth. */
    public abstract <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache);

    public boolean transformerApplied() {
        return false;
    }

    public String getSimpleClassName(Class<? extends RealmModel> clazz) {
        return getSimpleClassNameImpl(clazz);
    }

    /** Whether objects of this class may be kept through this mediator. */
    public boolean containsClass(Class<?> clazz) {
        return getModelClasses().contains(clazz);
    }

    /** Rejects a null class and any class outside this mediator's model classes. */
    protected void checkClass(Class<? extends RealmModel> clazz) {
        if (clazz == null) {
            throw new NullPointerException("no model class given");
        }
        if (!containsClass(clazz)) {
            throw getMissingProxyClassException(clazz);
        }
    }

    protected static RealmException getMissingProxyClassException(Class<? extends RealmModel> clazz) {
        return new RealmException(clazz + " is not a model class of this configuration");
    }
}
