// In-memory stand-in for Realm: the columns of one model class, made from its schema entry.
package io.realm.internal;

import java.util.List;

/**
 * Lists names only; Realm's maps fields to columns.
 */
public final class ColumnInfo {
    private final OsObjectSchemaInfo objectSchemaInfo;

    public ColumnInfo(OsObjectSchemaInfo objectSchemaInfo) {
        this.objectSchemaInfo = objectSchemaInfo;
    }

    public String getClassName() {
        return objectSchemaInfo.getClassName();
    }

    public List<String> getColumnNames() {
        return objectSchemaInfo.getPropertyNames();
    }
}
