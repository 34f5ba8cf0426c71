// In-memory stand-in for Realm: the schema of one model class (its name, fields and primary key).
package io.realm.internal;

import java.util.Collections;
import java.util.List;

public final class OsObjectSchemaInfo {
    private final String className;
    private final List<String> propertyNames;
    private final String primaryKey;

    /**
     * Keeps names only; Realm's also records property types.
     */
    public OsObjectSchemaInfo(String className, List<String> propertyNames, String primaryKey) {
        this.className = className;
        this.propertyNames = Collections.unmodifiableList(propertyNames);
        this.primaryKey = primaryKey;
    }

    public String getClassName() {
        return className;
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }

    /** Null when the class has no primary key. */
    public String getPrimaryKey() {
        return primaryKey;
    }
}
