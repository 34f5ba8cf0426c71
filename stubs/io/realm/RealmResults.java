// In-memory stand-in for Realm: the live result of a query. It runs its query again whenever the
// store has changed since it last looked, so objects deleted or no longer matching drop out; its
// iterator walks a snapshot. Results from findAllAsync are empty until loaded.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final RealmQuery.Spec<E> spec;
    private volatile List<E> items = Collections.emptyList();
    private volatile long seenVersion = -1;
    private volatile boolean loaded;

    RealmResults(Realm realm, RealmQuery.Spec<E> spec, boolean load) {
        this.realm = realm;
        this.spec = spec;
        if (load) load();
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(current()).iterator();
    }

    /** The first result; IndexOutOfBoundsException when there is none. */
    public E first() {
        List<E> current = current();
        if (current.isEmpty()) throw new IndexOutOfBoundsException("the results are empty");
        return current.get(0);
    }

    @Override
    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads at once; returns true as the results are then loaded. */
    public boolean load() {
        if (!loaded) {
            evaluate();
            loaded = true;
        }
        return true;
    }

    public boolean deleteAllFromRealm() {
        if (realm == null) throw new IllegalStateException("results of an unmanaged list delete nothing");
        realm.checkInTransaction();
        List<E> current = current();
        if (current.isEmpty()) return false;
        realm.store.remove(new ArrayList<>(current));
        return true;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (realm == null) throw new IllegalStateException("Results of an unmanaged list have no listeners");
        realm.checkOpen();
        realm.store.watch(this, listener, realm);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("no listener given");
        if (realm != null) realm.store.unwatch(this, listener);
    }

    /** Runs the query now. */
    List<E> evaluate() {
        if (realm != null) seenVersion = realm.store.version;
        List<E> result = spec.run();
        items = result;
        return result;
    }

    /** The async load: the first time, the results' listeners hear of it with a null change set. */
    void loadAsync() {
        if (loaded) return;
        load();
        for (Runnable delivery : realm.store.loaded(this)) delivery.run();
    }

    private List<E> current() {
        if (!loaded) return Collections.emptyList();
        if (realm == null || seenVersion != realm.store.version) return evaluate();
        return items;
    }
}
