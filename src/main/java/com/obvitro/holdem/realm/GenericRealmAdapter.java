/*
 * Adapts a Realm ordered collection, either RealmResults or RealmList, to the generic RecyclerView
 * adapter. Item count, item lookup and ids read the collection only while it is non-null and
 * valid, and fall back to zero or null otherwise. With auto updates on, one change listener is
 * built at construction, added when the adapter is attached to a RecyclerView and removed when it
 * is detached. The listener turns each Realm change set into range notifications. Stable ids are
 * turned on only when an identifier is given.
 */
package com.obvitro.holdem.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericListAdapter;
import com.obvitro.holdem.GenericResolver;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollection;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * An Adapter backed by an {@link OrderedRealmCollection} that can keep itself in sync
 * with the collection's changes.
 */
public class GenericRealmAdapter extends GenericAdapter {

    /**
     * When null, stable ids are off and getItemId returns 0 for every position.
     */
    private final GenericListAdapter.Identifier identifier;
    @Nullable
    private OrderedRealmCollection<? extends RealmModel> adapterData;
    private final boolean hasAutoUpdates;
    /**
     * Null unless auto updates are on, and only used behind a hasAutoUpdates check.
     */
    private final OrderedRealmCollectionChangeListener listener;

    /**
     * Creates an Adapter for an OrderedRealmCollection.
     *
     * @param resolver resolver
     * @param identifier how to get itemId from your data. If null, the adapter has no stable ids
     * @param data   the results to display.
     * @param hasAutoUpdates {@code true} if you want the Adapter to update itself automatically,
     *                                   {@code false} if you have to call {@code notifyDataSetChanged()}
     *                                   yourself.
     */
    public GenericRealmAdapter(GenericResolver resolver,
                                     GenericListAdapter.Identifier identifier,
                                     @Nullable OrderedRealmCollection<? extends RealmModel> data,
                                     boolean hasAutoUpdates) {

        super(resolver);
        this.identifier = identifier;
        this.adapterData = data;
        this.hasAutoUpdates = hasAutoUpdates;
        this.listener = hasAutoUpdates ? createListener() : null;
        setHasStableIds(identifier != null);
    }

    private OrderedRealmCollectionChangeListener createListener() {
        return new OrderedRealmCollectionChangeListener() {
            @Override
            public void onChange(Object collection, OrderedCollectionChangeSet changeSet) {
                // With no change set there are no ranges to replay, so the whole list is
                // refreshed.
                if (changeSet == null) {
                    notifyDataSetChanged();
                    return;
                }
                // For deletions, the adapter has to be notified in reverse order.
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                // Removing later ranges first keeps the start indices of earlier ranges correct.
                // For example, with deletions at 1..2 and at 5, removing 5 first leaves 1..2 in
                // place, whereas removing 1..2 first would shift old index 5 down to 3.
                for (int i = deletions.length - 1; i >= 0; i--) {
                    OrderedCollectionChangeSet.Range range = deletions[i];
                    notifyItemRangeRemoved(range.startIndex, range.length);
                }

                // Insertions come after all deletions and are replayed in ascending order, so each
                // start index lands in the list as already updated.
                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                for (OrderedCollectionChangeSet.Range range : insertions) {
                    notifyItemRangeInserted(range.startIndex, range.length);
                }

                // Changed ranges are notified last, once removals and insertions have given the
                // list its new shape.
                OrderedCollectionChangeSet.Range[] modifications = changeSet.getChangeRanges();
                for (OrderedCollectionChangeSet.Range range : modifications) {
                    notifyItemRangeChanged(range.startIndex, range.length);
                }
            }
        };
    }


    @Override
    public int getItemCount() {
        //noinspection ConstantConditions
        return isDataValid() ? adapterData.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is added only if the collection is valid at attach time, and it is removed
        // under the same test on detach.
        if (hasAutoUpdates && isDataValid()) {
            //noinspection ConstantConditions
            addListener(adapterData);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) {
            //noinspection ConstantConditions
            removeListener(adapterData);
        }
    }

    @Override
    public Object getItem(int index) {
        //noinspection ConstantConditions
        return isDataValid() ? adapterData.get(index) : null;
    }

    /**
     * Returns 0 when there is no identifier or the data is invalid; otherwise the identifier maps
     * the item to its id.
     */
    @Override
    public long getItemId(int index) {
        if(identifier != null) {
            if (!isDataValid()) {
                return 0L;
            } else {
                return identifier.getItemId(getItem(index));
            }
        }
        return 0L;
    }

    private void addListener(@NonNull OrderedRealmCollection<? extends RealmModel> data) {
        // Only RealmResults and RealmList are supported, so any other ordered collection makes
        // attaching throw IllegalArgumentException.
        if (data instanceof RealmResults) {
            //noinspection ConstantConditions
            RealmResults<? extends RealmModel> realmResults = (RealmResults<? extends RealmModel>) data;
            realmResults.addChangeListener(listener);
        } else if (data instanceof RealmList) {
            //noinspection ConstantConditions
            RealmList<? extends RealmModel> realmList = (RealmList<? extends RealmModel>) data;
            realmList.addChangeListener(listener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    private void removeListener(@NonNull OrderedRealmCollection<? extends RealmModel> data) {
        // Mirrors addListener so that the listener added on attach is removed from the same
        // collection type.
        if (data instanceof RealmResults) {
            //noinspection ConstantConditions
            RealmResults<? extends RealmModel> realmResults = (RealmResults<? extends RealmModel>) data;
            realmResults.removeChangeListener(listener);
        } else if (data instanceof RealmList) {
            //noinspection ConstantConditions
            RealmList<? extends RealmModel> realmList = (RealmList<? extends RealmModel>) data;
            realmList.removeChangeListener(listener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    /**
     * True only for a non-null collection that Realm still reports as valid.
     */
    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }
}
