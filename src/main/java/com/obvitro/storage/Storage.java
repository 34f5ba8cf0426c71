package com.obvitro.storage;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.RandomAccess;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * In-memory store of one kind of model, kept by id.
 *
 * Objects live once in the storage; named lists hold ids and read the objects back from it, so a
 * pushed object shows in every list that holds its id. Subscribers are told when an object
 * (subscribe by id) or a list (List.subscribe) changes. Lists can be written to and read back from
 * the app's files with saveSync/loadSync.
 */
public abstract class Storage<T> {

    /**
     * Saves and loads started with save()/load() run one after another on this thread.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // A daemon thread doesn't hold the process open, so a save still queued when it exits
            // is lost.
            Thread thread = new Thread(r, "Storage-io");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected final Context context;
    /**
     * items and lists are guarded by this storage's lock; subscribers use their own.
     */
    private final HashMap<String, T> items = new HashMap<>();
    private final HashMap<String, List> lists = new HashMap<>();
    /**
     * Subscribers of single objects, by object id.
     */
    protected final Map<String, Subscribers> subscribers = new ConcurrentHashMap<>();
    private File dir;

    public Storage(Context context) {
        this.context = context;
    }

    /**
     * The id the item is kept under.
     */
    public abstract String id(T item);

    public abstract Class<T> classname();

    /**
     * Called once after construction: sets up the folder the lists are saved in.
     */
    public void init() {
        // One folder per model class, so lists of the same name in different storages don't share
        // a file.
        dir = new File(new File(context.getFilesDir(), "storage"), classname().getName());
    }

    //
    // objects
    //

    public T get(String key) {
        synchronized (this) {
            return items.get(key);
        }
    }

    /**
     * Stores the item and tells its subscribers, and the subscribers of the lists holding it.
     */
    public void push(T item) {
        // Stored before anyone is told, so a subscriber that calls get(key) sees the new object.
        String key = id(item);
        addOrUpdate(key, item);
        Subscription.Action action = new Subscription.Action("push").param("objectId", key);
        notifyObject(key, action);
        notifyListsHolding(key, action);
    }

    /**
     * Keeps the item in the storage so that later reads by its id find it; stored like push, and
     * its subscribers are told.
     */
    public void retain(T item) {
        push(item);
    }

    /**
     * Stores the item under the key, without telling anyone.
     */
    protected void addOrUpdate(String key, T item) {
        synchronized (this) {
            items.put(key, item);
        }
    }

    /**
     * Drops the object and takes its id out of every list.
     */
    public void delete(String key) {
        // Lists are collected under the lock and published after it is released, so callbacks
        // never run while this storage is locked.
        ArrayList<List> changed = new ArrayList<>();
        synchronized (this) {
            items.remove(key);
            for (List list : lists.values()) {
                // The first remove tests for the id; the loop takes out repeats, which lists
                // without dedupe can hold. Transaction copies are not in lists and keep the id.
                if (list.ids.remove(key)) {
                    while (list.ids.remove(key)) ;
                    changed.add(list);
                }
            }
        }
        Subscription.Action action = new Subscription.Action("remove").param("objectId", key);
        notifyObject(key, action);
        for (List list : changed) list.publish(action);
    }

    /**
     * Forgets every object and list held in memory; saved lists stay on disk.
     */
    public void clearAll() {
        // Subscribers stay. A List handed out before is no longer reached by obtainList, delete or
        // push, which see a new empty list of that name.
        synchronized (this) {
            items.clear();
            lists.clear();
        }
    }

    public void subscribe(String key, Subscription subscription) {
        if (key == null || subscription == null) return;
        // The map is locked so that get-or-create here and remove-when-empty in unsubscribe don't
        // interleave; notifyObject reads without this lock.
        synchronized (subscribers) {
            Subscribers s = subscribers.get(key);
            if (s == null) {
                s = new Subscribers();
                subscribers.put(key, s);
            }
            s.add(subscription);
        }
    }

    public void unsubscribe(String key, Subscription subscription) {
        if (key == null) return;
        synchronized (subscribers) {
            Subscribers s = subscribers.get(key);
            if (s == null) return;
            s.remove(subscription);
            // Empty entries are dropped so the map doesn't keep ids no one watches.
            if (s.isEmpty()) subscribers.remove(key);
        }
    }

    private void notifyObject(String key, Subscription.Action action) {
        if (key == null) return;
        Subscribers s = subscribers.get(key);
        if (s != null) s.updateAll(action);
    }

    private void notifyListsHolding(String key, Subscription.Action action) {
        ArrayList<List> holding = new ArrayList<>();
        synchronized (this) {
            for (List list : lists.values()) {
                if (list.ids.contains(key)) holding.add(list);
            }
        }
        for (List list : holding) list.publish(action);
    }

    //
    // lists
    //

    /**
     * The list of that name, made empty on first use.
     */
    public List obtainList(String name) {
        synchronized (this) {
            List list = lists.get(name);
            if (list == null) {
                list = new List(name, null);
                lists.put(name, list);
            }
            return list;
        }
    }

    public void removeList(String name) {
        synchronized (this) {
            lists.remove(name);
        }
    }

    private File fileFor(String name) {
        // Sets up the folder if init() was not called.
        if (dir == null) init();
        try {
            // The file name is the hex SHA-1 of the list name: 20 bytes give 40 hex characters, so
            // any name, even one with slashes, is a valid file name.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(name.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            // %02x keeps the leading zero, 0x0a gives "0a", and a negative byte is printed
            // unsigned, -1 gives "ff".
            for (byte b : hash) sb.append(String.format("%02x", b));
            return new File(dir, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is one of the digests every Java platform must provide.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A list's content as written to disk.
     */
    private static class Saved implements Serializable {
        private static final long serialVersionUID = 1L;
        String name;
        ArrayList<String> ids;
        /**
         * Held as Object so the record doesn't depend on T. An object that isn't Serializable
         * makes writeObject throw, and the save returns false.
         */
        HashMap<String, Object> objects;
        HashMap<String, Object> meta;
    }

    /**
     * A named list of ids whose objects are read from the storage. get(i) is null when the object
     * of that id is no longer stored.
     *
     * Changes made to a list are published to its subscribers at once; changes made to a
     * transaction() copy only when the copy is committed.
     */
    public class List extends AbstractList<T> implements RandomAccess {

        private final String name;
        private final List origin;
        /**
         * Not final: commit() and loadSync() replace it. Read and written only under the storage
         * lock.
         */
        private ArrayList<String> ids = new ArrayList<>();
        private HashMap<String, Object> meta = new HashMap<>();
        private final Subscribers listSubscribers;
        private boolean dedupe;

        List(String name, List origin) {
            this.name = name;
            this.origin = origin;
            if (origin != null) {
                ids.addAll(origin.ids);
                meta.putAll(origin.meta);
                dedupe = origin.dedupe;
                // A transaction shares the subscribers of the list it came from, so its commit is
                // heard by that list's subscribers.
                listSubscribers = origin.listSubscribers;
            } else {
                listSubscribers = new Subscribers();
            }
        }

        public String getName() {
            return name;
        }

        public Storage<T> getStorage() {
            return Storage.this;
        }

        /**
         * When on, adding an item whose id is already in the list is skipped.
         */
        public void enableDedupe(boolean enable) {
            dedupe = enable;
        }

        @Override
        public T get(int index) {
            String key;
            synchronized (Storage.this) {
                key = ids.get(index);
            }
            // Looked up outside the lock; null when the object was removed from the storage while
            // the id stayed, e.g. after clearAll or a loadSync whose file lacked it.
            return Storage.this.get(key);
        }

        @Override
        public int size() {
            synchronized (Storage.this) {
                return ids.size();
            }
        }

        /**
         * The object is stored before its id goes in, so get() never finds the id without the
         * object. A duplicate skipped by dedupe leaves the stored object as it was.
         */
        private boolean insert(int index, T item) {
            String key = id(item);
            synchronized (Storage.this) {
                if (dedupe && ids.contains(key)) return false;
            }
            addOrUpdate(key, item);
            synchronized (Storage.this) {
                ids.add(index, key);
                return true;
            }
        }

        @Override
        public void add(int index, T item) {
            // AbstractList.add(item) calls this and returns true even when dedupe skipped the
            // item.
            if (insert(index, item)) changed();
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            return addAll(size(), c);
        }

        @Override
        public boolean addAll(int index, Collection<? extends T> c) {
            // One update is published for the whole batch. index moves only past inserted items,
            // so order is kept: addAll(2, [a,b,c]) with b a duplicate puts a at 2 and c at 3.
            boolean any = false;
            for (T item : c) {
                if (insert(index, item)) {
                    index++;
                    any = true;
                }
            }
            if (any) changed();
            return any;
        }

        @Override
        public T set(int index, T item) {
            // set ignores dedupe. It returns whatever is now stored under the old id, which is the
            // new item when both have the same id.
            String key = id(item);
            String old;
            addOrUpdate(key, item);
            synchronized (Storage.this) {
                old = ids.set(index, key);
            }
            changed();
            return Storage.this.get(old);
        }

        @Override
        public T remove(int index) {
            String old;
            synchronized (Storage.this) {
                old = ids.remove(index);
            }
            changed();
            // Only the id leaves the list; the object stays in the storage.
            return Storage.this.get(old);
        }

        @SuppressWarnings("unchecked")
        private String keyOf(Object o) {
            // Objects of another class, and null, count as not held.
            if (o == null || !classname().isInstance(o)) return null;
            return id((T) o);
        }

        @Override
        public boolean remove(Object o) {
            String key = keyOf(o);
            if (key == null) return false;
            boolean removed;
            synchronized (Storage.this) {
                // Takes out the first occurrence only; removeById takes them all.
                removed = ids.remove(key);
            }
            if (removed) changed();
            return removed;
        }

        /**
         * The object of the id when the list holds that id, else null.
         */
        public T getById(String key) {
            synchronized (Storage.this) {
                if (!ids.contains(key)) return null;
            }
            return Storage.this.get(key);
        }

        /**
         * Takes every occurrence of the id out of the list.
         */
        public boolean removeById(String key) {
            boolean removed = false;
            // Removes every occurrence, returns false when none was held.
            synchronized (Storage.this) {
                while (ids.remove(key)) removed = true;
            }
            if (removed) changed();
            return removed;
        }

        @Override
        public int indexOf(Object o) {
            String key = keyOf(o);
            if (key == null) return -1;
            synchronized (Storage.this) {
                return ids.indexOf(key);
            }
        }

        @Override
        public boolean contains(Object o) {
            return indexOf(o) >= 0;
        }

        @Override
        public void clear() {
            synchronized (Storage.this) {
                ids.clear();
            }
            changed();
        }

        /**
         * Keeps only the items the query accepts.
         */
        public void filterSelf(Query query) {
            boolean removed = false;
            synchronized (Storage.this) {
                // Walks backwards so a removal doesn't shift the indexes still to be visited. The
                // query runs under the storage lock and gets null for ids whose object is no
                // longer stored.
                for (int i = ids.size() - 1; i >= 0; --i) {
                    if (!query.eval(items.get(ids.get(i)))) {
                        ids.remove(i);
                        removed = true;
                    }
                }
            }
            if (removed) changed();
        }

        @SuppressWarnings("unchecked")
        public <M> M getMeta(String key) {
            synchronized (Storage.this) {
                // Unchecked: a wrong type fails with ClassCastException where the caller assigns
                // the value.
                return (M) meta.get(key);
            }
        }

        public void setMeta(String key, Object value) {
            synchronized (Storage.this) {
                meta.put(key, value);
            }
        }

        //
        // transactions
        //

        /**
         * A copy of this list (same name, subscribers and storage) whose changes reach this list
         * and its subscribers only on commit().
         */
        public List transaction() {
            synchronized (Storage.this) {
                return new List(name, this);
            }
        }

        /**
         * Copies a transaction's content into the list it was taken from and tells the
         * subscribers; on a plain list, just tells them.
         */
        public void commit() {
            // A plain list's changes are already in place; commit just tells the subscribers
            // again.
            if (origin == null) {
                publish(new Subscription.Action("update"));
                return;
            }
            synchronized (Storage.this) {
                // Objects added through a transaction reached the storage at once; only ids, meta
                // and dedupe wait for commit. Fresh copies, so later edits of the transaction need
                // another commit.
                origin.ids = new ArrayList<>(ids);
                origin.meta = new HashMap<>(meta);
                origin.dedupe = dedupe;
            }
            // Publishes only when the origin is a plain list; committing into a transaction of a
            // transaction publishes nothing.
            origin.changed();
        }

        private void changed() {
            // Transaction copies never publish on their own.
            if (origin == null) publish(new Subscription.Action("update"));
        }

        //
        // subscribers
        //

        public void subscribe(Subscription subscription) {
            if (subscription != null) listSubscribers.add(subscription);
        }

        public void unsubscribe(Subscription subscription) {
            listSubscribers.remove(subscription);
        }

        public void publish(Subscription.Action action) {
            listSubscribers.updateAll(action);
        }

        //
        // disk
        //

        private Saved snapshot() {
            Saved saved = new Saved();
            // Taken under the lock, so save() writes the content at the time of the call, not when
            // the thread gets to it. Ids whose object is gone are kept without an object.
            synchronized (Storage.this) {
                saved.name = name;
                saved.ids = new ArrayList<>(ids);
                saved.objects = new HashMap<>();
                for (String key : ids) {
                    T item = items.get(key);
                    if (item != null) saved.objects.put(key, item);
                }
                saved.meta = new HashMap<>(meta);
            }
            return saved;
        }

        /**
         * Writes the list and its objects to disk. False when the file can't be written.
         */
        public boolean saveSync() {
            return write(snapshot());
        }

        /**
         * saveSync on the storage thread, of the content the list has now.
         */
        public void save() {
            final Saved saved = snapshot();
            IO.execute(new Runnable() {
                @Override
                public void run() {
                    // The result is dropped; a failed background save is not reported.
                    write(saved);
                }
            });
        }

        private boolean write(Saved saved) {
            File file = fileFor(name);
            // Written to a side file and renamed over the old one, so a failed write leaves the
            // previous save intact.
            File tmp = new File(file.getPath() + ".tmp");
            // The mkdirs result is not checked; a missing folder makes the FileOutputStream throw,
            // which returns false.
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
                out.writeObject(saved);
            } catch (IOException e) {
                tmp.delete();
                return false;
            }
            return tmp.renameTo(file);
        }

        /**
         * Replaces the list's content with the saved one; objects already in the storage are kept
         * over the saved copies. False when nothing was saved under this name.
         */
        @SuppressWarnings("unchecked")
        public boolean loadSync() {
            File file = fileFor(name);
            if (!file.exists()) return false;
            Saved saved;
            try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                saved = (Saved) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                return false;
            }
            // Content saved under another name is refused.
            if (!name.equals(saved.name)) return false;
            for (Map.Entry<String, Object> entry : saved.objects.entrySet()) {
                // Objects already stored win over the saved copies; saved values of another class
                // are skipped.
                if (Storage.this.get(entry.getKey()) == null && classname().isInstance(entry.getValue())) {
                    addOrUpdate(entry.getKey(), (T) entry.getValue());
                }
            }
            synchronized (Storage.this) {
                // dedupe is not saved; the list keeps its current setting.
                ids = new ArrayList<>(saved.ids);
                meta = new HashMap<>(saved.meta);
            }
            // On a transaction copy, loadSync replaces only the copy and tells no one until
            // commit.
            changed();
            return true;
        }

        /**
         * loadSync on the storage thread.
         */
        public void load() {
            // Queued on the same thread as save(), so it runs after saves started before it. The
            // result is dropped; a plain list's subscribers hear "update" on success.
            IO.execute(new Runnable() {
                @Override
                public void run() {
                    loadSync();
                }
            });
        }
    }

    /**
     * Told of changes to an object or a list it subscribed to; may be called off the main thread.
     */
    public interface Subscription {

        void onUpdate(Action action);

        /**
         * What happened: "push", "remove", "update" or a name published by the app, with
         * parameters such as "objectId".
         */
        class Action {
            public final String name;
            public final HashMap<String, Object> params = new HashMap<>();

            public Action(String name) {
                this.name = name;
            }

            public Action param(String key, Object value) {
                params.put(key, value);
                return this;
            }
        }
    }

    /**
     * The subscriptions of one object or list.
     */
    public static class Subscribers {
        /**
         * Copy-on-write, so updateAll can iterate while subscriptions are added or removed, even
         * from inside onUpdate. addIfAbsent means a subscription added twice is called once.
         */
        private final CopyOnWriteArrayList<Subscription> subscriptions = new CopyOnWriteArrayList<>();

        void add(Subscription subscription) {
            subscriptions.addIfAbsent(subscription);
        }

        void remove(Subscription subscription) {
            subscriptions.remove(subscription);
        }

        boolean isEmpty() {
            return subscriptions.isEmpty();
        }

        public void updateAll(Subscription.Action action) {
            // Runs on the caller's thread: the storage thread for load(), whichever thread pushed
            // or deleted otherwise.
            for (Subscription subscription : subscriptions) subscription.onUpdate(action);
        }
    }

    /**
     * Accepts or rejects items, e.g. for List.filterSelf.
     */
    public interface Query {
        boolean eval(Object o);
    }
}
