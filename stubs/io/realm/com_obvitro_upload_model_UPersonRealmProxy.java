// In-memory stand-in for Realm: the proxy the upload module's mediator names for UPerson. A managed
// UPerson of a Realm whose configuration uses that module is an instance of this subclass; the static
// members do their work through ProxySupport.
package io.realm;

import android.util.JsonReader;

import com.obvitro.upload.model.UPerson;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class com_obvitro_upload_model_UPersonRealmProxy extends UPerson implements RealmObjectProxy {

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return ProxySupport.expectedObjectSchemaInfo(UPerson.class);
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return ProxySupport.createColumnInfo(schemaInfo, UPerson.class);
    }

    public static UPerson copyOrUpdate(Realm realm, UPerson object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return ProxySupport.copyOrUpdate(realm, object, update, cache);
    }

    public static void insert(Realm realm, UPerson object, Map<RealmModel, Long> cache) {
        ProxySupport.insert(realm, object, cache, false);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        ProxySupport.insert(realm, objects, cache, false);
    }

    public static void insertOrUpdate(Realm realm, UPerson object, Map<RealmModel, Long> cache) {
        ProxySupport.insert(realm, object, cache, true);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        ProxySupport.insert(realm, objects, cache, true);
    }

    public static UPerson createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        return ProxySupport.createOrUpdateUsingJsonObject(realm, UPerson.class, json, update);
    }

    public static UPerson createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return ProxySupport.createUsingJsonStream(realm, UPerson.class, reader);
    }

    public static UPerson createDetachedCopy(UPerson realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth, cache);
    }
}
