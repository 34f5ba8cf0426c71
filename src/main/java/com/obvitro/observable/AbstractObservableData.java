/*
 * Keeps one shared observable per subclass and id. It reads data from a Storage and hands it to
 * listeners. The first listener subscribes to storage changes and may start a fetch through an
 * executor built for this id and storage. Each storage update runs run() through UiRunnable, which
 * gives the current data to every listener, and removing the last listener unsubscribes.
 */
package com.obvitro.observable;

import androidx.annotation.NonNull;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.mjolnir.ObjectStorageRequestExecutor;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

public abstract class AbstractObservableData<T> implements Storage.Subscription, Runnable {

    /**
     * The inner maps hold id keys weakly. An entry can disappear once nothing else references its
     * key string, and get() then builds a new instance.
     */
    static private HashMap<Class<? extends AbstractObservableData>, WeakHashMap<String, AbstractObservableData>> observants = new HashMap<>(4);

    /**
     * Looks up or creates an instance through the subclass's (String) constructor by reflection,
     * so each subclass needs one. It returns null if construction fails.
     */
    static AbstractObservableData get(Class<? extends AbstractObservableData> cls, String id) {
        WeakHashMap<String, AbstractObservableData> observantsMap = observants.get(cls);
        if(observantsMap == null){
            observantsMap = new WeakHashMap<>();
            observants.put(cls, observantsMap);
        }

        AbstractObservableData observant = observantsMap.get(id);
        if(observant == null) {
            try {
                observant = cls.getDeclaredConstructor(String.class).newInstance(id);
                observantsMap.put(id, observant);
            } catch (InstantiationException
                    | IllegalAccessException
                    | InvocationTargetException
                    | NoSuchMethodException e) {
                // returns null when the subclass cannot be instantiated
            }
        }
        return observant;
    }

    private final String id;
    private UiRunnable uiRunnable;
    private final ObjectStorageRequestExecutor requestExecutor;
    private final Storage<T> storage;
    private T data;
    private ArrayList<ObservableDataListener<T>> listeners;

    AbstractObservableData(Storage<T> storage, String id, ObviTro ey) {
        this.storage = storage;
        // This is a separate String from the registry key, so the value does not keep its own weak
        // key reachable.
        this.id = new String(id);
        this.uiRunnable = new UiRunnable(this);
        this.requestExecutor = ey.with(AccountUtils.compactAccount()).metaTag(this.id).storeObject(storage.classname()).in(storage);
        this.listeners = new ArrayList<>(4);
    }

    public String getTag() {
        return requestExecutor.requestBuilder.metaTag();
    }

    /**
     * A null from storage never replaces data already seen: if data is A and storage returns null,
     * A is returned.
     */
    public T getData() {
        T newData = storage.get(id);
        if(data == null || newData != null)data = newData;
        return data;
    }

    /**
     * Duplicate adds are ignored. A new listener gets the current data at once if there is any,
     * and only the first listener subscribes and decides whether to refresh.
     */
    public void addListener(@NonNull ObservableDataListener<T> listener) {
        if(listener == null) throw new NullPointerException("Listener cannot be null");

        if(listeners.contains(listener)) return;

        listeners.add(listener);

        T curData = getData();

        if(curData != null)listener.onDataUpdate(curData);

        if(listeners.size() == 1) {
            storage.subscribe(id, this);

            // Fetches when nothing is stored or when the subclass reports the stored object as
            // incomplete.
            if(curData == null || needsRefresh(curData)) refresh();
        }
    }

    public void removeListener(@NonNull ObservableDataListener<T> listener) {
        if(listener == null) throw new NullPointerException("Listener cannot be null");

        if(listeners.contains(listener)) listeners.remove(listener);

        // Unsubscribes whenever no listeners remain after the call, including when the listener
        // was never added.
        if(listeners.size() == 0) storage.unsubscribe(id, this);
    }

    public void refresh() {
        requestExecutor.fetch(null).enqueue(com.cybetor.obvitro.plus.App.queue);
    }

    protected abstract boolean needsRefresh(T curData);

    @Override
    public void run() {
        T data = getData();
        if(data == null)return;

        // Iterates over a copy, so listeners can add or remove themselves during the callback.
        for(ObservableDataListener<T> listener : new ArrayList<>(listeners)) listener.onDataUpdate(data);
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        // The action is ignored; every storage update redelivers the full current data.
        uiRunnable.run();
    }

    public interface ObservableDataListener<T> {
        void onDataUpdate(T data);
    }

    /**
     * Only empties the registry. Existing instances keep their listeners and subscriptions.
     */
    public static void clearAll(){
        observants.clear();
    }
}
