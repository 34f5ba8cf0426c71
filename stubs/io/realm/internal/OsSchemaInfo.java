// In-memory stand-in for Realm: the schema of a configuration, one entry per model class.
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class OsSchemaInfo {
    private final Map<String, OsObjectSchemaInfo> byName = new HashMap<>();

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemaInfoList) {
        for (OsObjectSchemaInfo info : objectSchemaInfoList) {
            byName.put(info.getClassName(), info);
        }
    }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        OsObjectSchemaInfo info = byName.get(className);
        if (info == null) {
            throw new IllegalStateException("Class '" + className + "' is not in the schema");
        }
        return info;
    }
}
