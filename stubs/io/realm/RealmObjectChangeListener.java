// In-memory stand-in for Realm: told after a commit that changed, or deleted, the object it watches.
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
