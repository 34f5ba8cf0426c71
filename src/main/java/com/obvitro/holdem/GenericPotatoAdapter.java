package com.obvitro.holdem;

import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.storage.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An adapter over a storage list. Until the list has items it can show bootstrap items given by
 * the screen. Listeners get the shown items again after every change of the adapter.
 */
public class GenericPotatoAdapter<T> extends GenericAdapter {

    /**
     * Told the items shown whenever they change.
     */
    public interface SubscriptionListener {
        void onListUpdated(List data);
    }

    private Storage<T>.List list;
    private List<T> bootstrap;
    /**
     * Iteration works on a snapshot, so listeners added or cleared during a callback cannot break
     * the loop in notifyListeners.
     */
    private final CopyOnWriteArrayList<SubscriptionListener> listeners = new CopyOnWriteArrayList<SubscriptionListener>();

    /**
     * Observes this adapter itself, so every notify call made on it also reaches the subscription
     * listeners.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override public void onChanged() { notifyListeners(); }
        @Override public void onItemRangeChanged(int positionStart, int itemCount) { notifyListeners(); }
        @Override public void onItemRangeInserted(int positionStart, int itemCount) { notifyListeners(); }
        @Override public void onItemRangeRemoved(int positionStart, int itemCount) { notifyListeners(); }
        @Override public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) { notifyListeners(); }
    };

    public GenericPotatoAdapter(GenericResolver resolver, Storage<T>.List list) {
        super(resolver);
        this.list = list;
        registerAdapterDataObserver(observer);
    }

    /**
     * Items shown while the storage list is still empty.
     */
    public void bootstrap(List<T> items) {
        // Copied; null switches the bootstrap items off.
        bootstrap = items == null ? null : new ArrayList<T>(items);
        notifyDataSetChanged();
    }

    /**
     * True while bootstrap items are shown in place of the (still empty) storage list.
     */
    public boolean isBootstrapped() {
        if (bootstrap == null) return false;
        // Reading has a side effect: once the storage list has items the bootstrap is dropped for
        // good, even if the list empties again, until bootstrap() is called anew.
        if (list != null && list.size() > 0) {
            // the real data has arrived: the bootstrap items are not needed any more
            bootstrap = null;
            return false;
        }
        return true;
    }

    /**
     * The listener is told the current items at once, then after every change.
     */
    public void addListener(SubscriptionListener listener) {
        // Null and duplicate listeners are ignored; a new listener is told the current items at
        // once.
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        listener.onListUpdated(getItems());
    }

    /**
     * A copy of the items shown.
     */
    public List<T> getItems() {
        int count = getItemCount();
        ArrayList<T> items = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            items.add(getItem(i));
        }
        return items;
    }

    @Override
    public T getItem(int position) {
        return isBootstrapped() ? bootstrap.get(position) : list.get(position);
    }

    @Override
    public int getItemCount() {
        if (isBootstrapped()) return bootstrap.size();
        return list == null ? 0 : list.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    private void notifyListeners() {
        if (listeners.isEmpty()) return;
        // One copy is built and all listeners receive the same list instance.
        List<T> items = getItems();
        for (SubscriptionListener listener : listeners) {
            listener.onListUpdated(items);
        }
    }

    /**
     * Lets go of the storage list and the listeners; the adapter shows nothing afterwards.
     */
    @Override
    public void tearDown() {
        super.tearDown();
        // Unregistered after super.tearDown so no more notifications reach listeners; with list
        // null getItemCount returns 0.
        unregisterAdapterDataObserver(observer);
        listeners.clear();
        bootstrap = null;
        list = null;
    }
}
