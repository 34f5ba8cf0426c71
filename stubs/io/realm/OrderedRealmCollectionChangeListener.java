// In-memory stand-in for Realm: told after a commit that changed a RealmResults or RealmList it
// watches. The change set is null for the first call after an async query has loaded.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
