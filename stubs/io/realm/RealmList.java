// In-memory stand-in for Realm: a list field of a model. Unmanaged it is a plain list; once its
// owner is managed, it may only change inside a write transaction, and unmanaged objects added to
// it are copied into the Realm (updating by primary key where the class has one).
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final List<E> items = new ArrayList<>();
    /** Set while managed: the store, the owning object and the field holding this list. */
    Store store;
    RealmObject owner;
    Field field;

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        E previous = items.set(location, adopt(object));
        changed();
        return previous;
    }

    @Override
    public void add(int location, E object) {
        items.add(location, adopt(object));
        modCount++;
        changed();
    }

    @Override
    public E remove(int location) {
        if (store != null) store.checkWriting();
        E removed = items.remove(location);
        modCount++;
        changed();
        return removed;
    }

    @Override
    public void clear() {
        if (store != null) store.checkWriting();
        items.clear();
        modCount++;
        changed();
    }

    /** A query over the list's current elements. */
    public RealmQuery<E> where() {
        // Realm throws UnsupportedOperationException for where() on an unmanaged list; this stub
        // queries the elements with no Realm.
        return new RealmQuery<>(store == null ? null : store.currentRealm(), null, this);
    }

    @Override
    public boolean isValid() {
        return owner == null || owner.isValid();
    }

    public boolean isManaged() {
        return store != null;
    }

    /** Deletes every element from the Realm (which also empties this list). */
    public boolean deleteAllFromRealm() {
        // Realm throws UnsupportedOperationException here; this stub throws IllegalStateException.
        if (store == null) throw new IllegalStateException("an unmanaged list deletes nothing from a Realm");
        store.checkWriting();
        if (items.isEmpty()) return false;
        store.remove(new ArrayList<>(items));
        items.clear();
        modCount++;
        changed();
        return true;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        if (store == null) throw new IllegalStateException("only a managed list can have listeners");
        store.watch(this, listener, store.currentRealm());
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("no listener given");
        if (store != null) store.unwatch(this, listener);
    }

    @SuppressWarnings("unchecked")
    private E adopt(E object) {
        if (store == null) return object;
        store.checkWriting();
        if (object instanceof RealmModel && !store.owns(object)) {
            Realm realm = store.currentRealm();
            boolean update = Models.primaryKey(Models.modelClass(object)) != null;
            return (E) realm.copyOrUpdateInternal((RealmModel) object, update, new HashMap<>());
        }
        return object;
    }

    private void changed() {
        if (store != null) store.touch();
    }
}
