// In-memory stand-in for Realm: the data behind one configuration name, kept for the life of the
// process. It holds the managed objects themselves (one table per model class), the Realm open on
// each thread, the write lock, and the change listeners, which it tells after each commit.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

final class Store {
    private static final Map<String, Store> STORES = new HashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    /** Bumped by every change, so live results know when to run their query again. */
    volatile long version;

    private final String name;
    private final long schemaVersion;
    private final Map<Thread, Realm> instances = new HashMap<>();
    private final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmModel>> primaryKeys = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private final List<RealmModel> addedInTransaction = new ArrayList<>();
    private final List<RealmModel> removedInTransaction = new ArrayList<>();

    private Store(String name, long schemaVersion) {
        this.name = name;
        this.schemaVersion = schemaVersion;
    }

    // ---- configurations and instances

    /** The Realm of this configuration on the calling thread, opened or with one more reference. */
    static Realm instance(RealmConfiguration configuration) {
        Store store;
        synchronized (STORES) {
            store = STORES.get(configuration.getRealmFileName());
            // every configuration asks to start afresh when its schema version changes
            if (store != null && store.schemaVersion != configuration.getSchemaVersion()) {
                // Any schema version change, even to a lower one, drops the data here; Realm
                // refuses a schema version below the stored one with IllegalArgumentException.
                store.checkNoInstances();
                store = null;
            }
            if (store == null) {
                store = new Store(configuration.getRealmFileName(), configuration.getSchemaVersion());
                STORES.put(store.name, store);
            }
        }
        synchronized (store) {
            Realm realm = store.instances.get(Thread.currentThread());
            if (realm == null) {
                realm = new Realm(configuration, store);
                store.instances.put(Thread.currentThread(), realm);
            }
            realm.references++;
            return realm;
        }
    }

    /** Forgets the data of a configuration; false if there was none. */
    static boolean delete(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.getRealmFileName());
            if (store == null) return false;
            store.checkNoInstances();
            STORES.remove(store.name);
            return true;
        }
    }

    private synchronized void checkNoInstances() {
        if (!instances.isEmpty()) {
            throw new IllegalStateException(name + " is still open; close it before deleting it");
        }
    }

    synchronized Realm currentRealm() {
        return instances.get(Thread.currentThread());
    }

    /** Called when a Realm's last reference is closed: it is forgotten with its listeners. */
    synchronized void closed(Realm realm) {
        instances.values().remove(realm);
        watches.removeIf(w -> w.realm == realm);
    }

    // ---- objects

    synchronized List<RealmModel> snapshot(Class<?> modelClass) {
        List<RealmModel> table = tables.get(modelClass);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized Map<Class<?>, List<RealmModel>> snapshot() {
        Map<Class<?>, List<RealmModel>> copy = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> e : tables.entrySet()) copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        return copy;
    }

    synchronized RealmModel findByPrimaryKey(Class<?> modelClass, Object key) {
        Map<Object, RealmModel> byKey = primaryKeys.get(modelClass);
        return byKey == null ? null : byKey.get(key);
    }

    /** Whether the object is a live object of this store. */
    boolean owns(Object object) {
        return object instanceof RealmObject && ((RealmObject) object).store == this && !((RealmObject) object).deleted;
    }

    synchronized void add(RealmModel object) {
        Class<?> modelClass = Models.modelClass(object);
        Field key = Models.primaryKey(modelClass);
        if (key != null) primaryKeys.computeIfAbsent(modelClass, c -> new HashMap<>()).put(Models.get(object, key), object);
        tables.computeIfAbsent(modelClass, c -> new ArrayList<>()).add(object);
        ((RealmObject) object).store = this;
        ((RealmObject) object).deleted = false;
        addedInTransaction.add(object);
        version++;
    }

    /** Deletes objects; links to them become null and lists drop them. */
    synchronized void remove(Collection<?> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object item : objects) {
            if (!owns(item)) continue;
            RealmModel object = (RealmModel) item;
            Class<?> modelClass = Models.modelClass(object);
            tables.get(modelClass).remove(object);
            Field key = Models.primaryKey(modelClass);
            if (key != null) primaryKeys.get(modelClass).remove(Models.get(object, key));
            ((RealmObject) object).deleted = true;
            removedInTransaction.add(object);
            gone.add(object);
        }
        unlink(gone);
        version++;
    }

    synchronized void removeAll() {
        List<RealmModel> all = new ArrayList<>();
        for (List<RealmModel> table : tables.values()) all.addAll(table);
        remove(all);
    }

    private void unlink(Set<Object> gone) {
        if (gone.isEmpty()) return;
        for (List<RealmModel> table : tables.values()) {
            for (RealmModel object : table) {
                for (Field f : Models.fields(Models.modelClass(object))) {
                    Object value = Models.get(object, f);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).items.removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        Models.set(object, f, null);
                    }
                }
            }
        }
    }

    /** Managed lists and list fields may only change inside a write transaction on this thread. */
    void checkWriting() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("managed objects change only inside a write on this thread");
        }
    }

    synchronized void touch() {
        version++;
    }

    // ---- transactions

    /**
     * Ends a write: objects linked from managed objects but not yet stored are copied in, list
     * fields get bound, and every listener whose object or collection changed is told (through the
     * returned deliveries, to be run after the write lock is released).
     */
    synchronized List<Runnable> commit(Realm realm) {
        Map<RealmModel, io.realm.internal.RealmObjectProxy> cache = new HashMap<>();
        for (List<RealmModel> table : snapshot().values()) {
            for (RealmModel object : table) adoptLinks(realm, object, cache);
        }
        addedInTransaction.clear();
        removedInTransaction.clear();
        version++;
        return changes();
    }

    /** Undoes the objects created and deleted in the write; field values set in it stay as they are. */
    synchronized List<Runnable> cancel() {
        // Realm's cancelTransaction also rolls back field values changed in the write; this stub
        // undoes only the creations and deletions.
        Set<Object> created = Collections.newSetFromMap(new IdentityHashMap<>());
        created.addAll(addedInTransaction);
        List<RealmModel> deleted = new ArrayList<>(removedInTransaction);
        remove(new ArrayList<>(addedInTransaction));
        for (RealmModel object : deleted) {
            if (!created.contains(object)) add(object);
        }
        addedInTransaction.clear();
        removedInTransaction.clear();
        version++;
        return changes();
    }

    private void adoptLinks(Realm realm, RealmModel object, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache) {
        for (Field f : Models.fields(Models.modelClass(object))) {
            Object value = Models.get(object, f);
            if (value instanceof RealmModel && !owns(value)) {
                Models.set(object, f, realm.copyOrUpdateInternal((RealmModel) value, Models.primaryKey(Models.modelClass(value)) != null, cache));
            } else if (RealmList.class.isAssignableFrom(f.getType())) {
                bindList(realm, (RealmObject) object, f, (RealmList<?>) value);
            }
        }
    }

    /** Makes a list field of a managed object a managed list (copying in unmanaged elements). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void bindList(Realm realm, RealmObject owner, Field field, RealmList<?> list) {
        if (list != null && list.store == this && list.owner == owner && list.field == field) return;
        RealmList bound = list == null || list.store != null ? new RealmList() : list;
        if (list != null && bound != list) bound.items.addAll(list.items);
        bound.store = this;
        bound.owner = owner;
        bound.field = field;
        Map<RealmModel, io.realm.internal.RealmObjectProxy> cache = new HashMap<>();
        for (int i = 0; i < bound.items.size(); i++) {
            Object element = bound.items.get(i);
            if (element instanceof RealmModel && !owns(element)) {
                boolean update = Models.primaryKey(Models.modelClass(element)) != null;
                bound.items.set(i, realm.copyOrUpdateInternal((RealmModel) element, update, cache));
            }
        }
        if (bound != list) Models.set(owner, field, bound);
    }

    void bindLists(Realm realm, RealmModel object) {
        for (Field f : Models.fields(Models.modelClass(object))) {
            if (RealmList.class.isAssignableFrom(f.getType())) bindList(realm, (RealmObject) object, f, (RealmList<?>) Models.get(object, f));
        }
    }

    // ---- listeners

    /** A listener on an object, a RealmResults or a RealmList, with the state it last saw. */
    static final class Watch {
        final Object target;
        final Object listener;
        final Realm realm;
        boolean deleted;
        List<Object> items;
        List<Object[]> prints;

        Watch(Object target, Object listener, Realm realm) {
            this.target = target;
            this.listener = listener;
            this.realm = realm;
        }
    }

    synchronized void watch(Object target, Object listener, Realm realm) {
        if (listener == null) throw new IllegalArgumentException("no listener given");
        if (realm == null) throw new IllegalStateException("No Realm of " + name + " is open on this thread");
        Watch w = new Watch(target, listener, realm);
        see(w, currentItems(target));
        watches.add(w);
    }

    synchronized void unwatch(Object target, Object listener) {
        watches.removeIf(w -> w.target == target && (listener == null || w.listener == listener));
    }

    /** Results not loaded yet have no items; their first load is announced separately. */
    private List<Object> currentItems(Object target) {
        if (target instanceof RealmResults) {
            RealmResults<?> results = (RealmResults<?>) target;
            return results.isLoaded() ? new ArrayList<Object>(results.evaluate()) : null;
        }
        if (target instanceof RealmList) return new ArrayList<Object>(((RealmList<?>) target).items);
        return Collections.singletonList(target);
    }

    private static void see(Watch w, List<Object> items) {
        w.items = items;
        w.prints = new ArrayList<>();
        if (items != null) {
            for (Object item : items) w.prints.add(Models.fingerprint(item));
        }
        if (w.target instanceof RealmObject) w.deleted = ((RealmObject) w.target).deleted;
    }

    private synchronized boolean isWatched(Watch w) {
        return watches.contains(w);
    }

    /** After a first async load: listeners on those results hear of it with a null change set. */
    synchronized List<Runnable> loaded(RealmResults<?> results) {
        List<Runnable> out = new ArrayList<>();
        for (Watch w : watches) {
            if (w.target != results) continue;
            see(w, currentItems(results));
            out.add(delivery(w, null));
        }
        return out;
    }

    private List<Runnable> changes() {
        List<Runnable> out = new ArrayList<>();
        for (Watch w : new ArrayList<>(watches)) {
            if (w.realm.isClosed()) {
                watches.remove(w);
                continue;
            }
            List<Object> beforeItems = w.items;
            List<Object[]> beforePrints = w.prints;
            boolean wasDeleted = w.deleted;
            List<Object> items = currentItems(w.target);
            if (items == null) continue;
            see(w, items);
            if (w.target instanceof RealmObject) {
                if (wasDeleted) continue;
                if (w.deleted || !java.util.Arrays.equals(beforePrints.get(0), w.prints.get(0))) {
                    out.add(delivery(w, new ObjectChangeSet()));
                }
            } else {
                if (beforeItems == null) continue;
                OrderedCollectionChangeSet changeSet = OrderedCollectionChangeSet.between(beforeItems, beforePrints, items, w.prints);
                if (changeSet != null) out.add(delivery(w, changeSet));
            }
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Runnable delivery(Watch w, Object changeSet) {
        Runnable call = () -> {
            if (!isWatched(w)) return;
            if (w.listener instanceof RealmObjectChangeListener) {
                ((RealmObjectChangeListener) w.listener).onChange((RealmModel) w.target, (ObjectChangeSet) changeSet);
            } else {
                ((OrderedRealmCollectionChangeListener) w.listener).onChange(w.target, (OrderedCollectionChangeSet) changeSet);
            }
        };
        return () -> w.realm.deliver(call);
    }
}
