// In-memory stand-in for Realm: the base class of the model classes. A managed object is one kept
// in a store; it stays managed after deletion but is then no longer valid.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    /** The store keeping this object, or null while unmanaged. */
    Store store;
    boolean deleted;

    /** Unmanaged objects are always valid; managed ones until deleted. */
    public final boolean isValid() {
        return store == null || !deleted;
    }

    public final boolean isManaged() {
        return store != null;
    }

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalArgumentException("an unmanaged object has nothing to delete");
        if (deleted) throw new IllegalStateException("the object was deleted already");
        store.checkWriting();
        store.remove(Collections.singletonList(this));
    }

    /** The listener hears of each commit that changes one of this object's fields or deletes it. */
    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (store == null) throw new IllegalArgumentException("only a managed object can have listeners");
        store.watch(this, listener, store.currentRealm());
    }

    public final <E extends RealmModel> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        if (listener == null) throw new IllegalArgumentException("no listener given");
        if (store != null) store.unwatch(this, listener);
    }
}
