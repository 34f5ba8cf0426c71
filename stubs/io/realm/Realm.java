// In-memory stand-in for Realm. Each configuration name has one store, kept in memory for the life
// of the process; getInstance gives one reference-counted Realm per thread and store. Managed
// objects are the stored instances themselves, so a change made to one inside a write transaction
// is what every later read sees. Writes take the store's write lock; a commit tells the change
// listeners, on the looper of the thread that registered them (or directly on a thread without one
// when that thread committed). cancelTransaction takes back the objects created and deleted in the
// write, not field values set in it.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm extends BaseRealm implements Closeable {
    final Store store;
    final RealmProxyMediator mediator;
    private final OsSchemaInfo schemaInfo;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();
    private final Thread thread = Thread.currentThread();
    private final Handler handler;
    int references;
    private volatile boolean closed;
    private boolean inTransaction;

    Realm(RealmConfiguration configuration, Store store) {
        super(configuration);
        this.store = store;
        this.mediator = configuration.getSchemaMediator();
        this.schemaInfo = new OsSchemaInfo(mediator.getExpectedObjectSchemaInfoMap().values());
        Looper looper = Looper.myLooper();
        this.handler = looper != null ? new Handler(looper) : null;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The in-memory stores need no files, so nothing is kept from the context. */
    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Realm.init was given no context");
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("no configuration given");
        return Store.instance(configuration);
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        return Store.delete(configuration);
    }

    // ---- reading

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkSchema(clazz);
        return new RealmQuery<>(this, clazz, null);
    }

    /** Unmanaged copy of a managed object and everything it links to. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null) throw new IllegalArgumentException("no object given to copy out");
        if (!store.owns(realmObject)) {
            throw new IllegalArgumentException("only a live object of this Realm can be copied out");
        }
        return mediator.createDetachedCopy(realmObject, Integer.MAX_VALUE, new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>());
    }

    // ---- transactions

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("a write is already open on " + configuration.getRealmFileName());
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        List<Runnable> deliveries;
        try {
            deliveries = store.commit(this);
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
        for (Runnable delivery : deliveries) delivery.run();
    }

    public void cancelTransaction() {
        checkInTransaction();
        List<Runnable> deliveries;
        try {
            deliveries = store.cancel();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
        for (Runnable delivery : deliveries) delivery.run();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Runs the transaction in a write and commits it; cancels if it throws. A transaction that
     * cancels itself leaves nothing to commit, so the commit throws.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("no transaction given");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    // ---- writing

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        checkSchema(clazz);
        if (Models.primaryKey(clazz) != null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has a primary key: give its value to createObject");
        }
        return store(newManagedInstance(clazz, true));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        checkSchema(clazz);
        Field key = Models.primaryKey(clazz);
        if (key == null) throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key to set");
        if (store.findByPrimaryKey(clazz, primaryKeyValue) != null) {
            throw new io.realm.exceptions.RealmException(clazz.getSimpleName() + " with key " + primaryKeyValue + " is already stored");
        }
        E object = newManagedInstance(clazz, true);
        Models.set(object, key, primaryKeyValue);
        return store(object);
    }

    private <E extends RealmModel> E store(E object) {
        store.add(object);
        store.bindLists(this, object);
        return object;
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        checkNotNull(object);
        return copyOrUpdateInternal(object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkNotNull(object);
        checkHasPrimaryKey(object);
        return copyOrUpdateInternal(object, true, new HashMap<RealmModel, RealmObjectProxy>());
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        checkSchema(clazz);
        store.remove(store.snapshot(clazz));
    }

    public void deleteAll() {
        checkInTransaction();
        store.removeAll();
    }

    /** Writes a plain-text listing of the stored objects (the stand-in has no database file to copy). */
    public void writeCopyTo(File destination) {
        checkOpen();
        if (destination == null) throw new IllegalArgumentException("no destination file given");
        if (destination.exists()) throw new IllegalArgumentException(destination + " is there already");
        try (PrintWriter out = new PrintWriter(destination, StandardCharsets.UTF_8.name())) {
            for (Map.Entry<Class<?>, List<RealmModel>> table : store.snapshot().entrySet()) {
                @SuppressWarnings("unchecked") Class<? extends RealmModel> c = (Class<? extends RealmModel>) table.getKey();
                out.println(mediator.getSimpleClassName(c) + " " + columnInfo(c).getColumnNames() + ": " + table.getValue().size());
                for (RealmModel object : table.getValue()) out.println("  " + Models.describe(object));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + destination, e);
        }
    }

    // ---- closing

    public boolean isClosed() {
        return closed;
    }

    /** Drops one reference; the last one closes this thread's Realm and its listeners. */
    @Override
    public void close() {
        if (closed) return;
        if (--references > 0) return;
        if (inTransaction) cancelTransaction();
        closed = true;
        store.closed(this);
    }

    // ---- internals shared with the stand-in's other classes

    /** A new instance to become managed: through the mediator, so a module's proxies are used. */
    <E extends RealmModel> E newManagedInstance(Class<E> clazz, boolean acceptDefaultValue) {
        return mediator.newInstance(clazz, this, null, columnInfo(clazz), acceptDefaultValue, Collections.<String>emptyList());
    }

    <E extends RealmModel> E copyOrUpdateInternal(E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return mediator.copyOrUpdate(this, object, update, cache);
    }

    private ColumnInfo columnInfo(Class<?> clazz) {
        synchronized (columnInfos) {
            @SuppressWarnings("unchecked") Class<? extends RealmModel> c = (Class<? extends RealmModel>) clazz;
            return columnInfos.computeIfAbsent(clazz, k -> mediator.createColumnInfo(c, schemaInfo));
        }
    }

    /** Runs on this Realm's thread: posted to its looper, or at once if called on a thread without one. */
    void deliver(Runnable runnable) {
        if (closed) return;
        if (handler != null) {
            handler.post(() -> {
                if (!closed) runnable.run();
            });
        } else if (Thread.currentThread() == thread) {
            runnable.run();
        }
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("this Realm is closed");
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("data changes only inside beginTransaction and commitTransaction");
    }

    void checkSchema(Class<?> clazz) {
        if (clazz == null || !mediator.containsClass(clazz)) {
            throw new IllegalArgumentException((clazz == null ? "null" : clazz.getSimpleName()) + " is not a model class of this configuration");
        }
    }

    private static void checkNotNull(Object object) {
        if (object == null) throw new IllegalArgumentException("no object given to store");
    }

    private static void checkHasPrimaryKey(RealmModel object) {
        if (Models.primaryKey(Models.modelClass(object)) == null) {
            throw new IllegalArgumentException(Models.modelClass(object) + " has no primary key to update by");
        }
    }
}
