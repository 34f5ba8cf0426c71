package com.obvitro.holdem;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a typed list set through {@link #setItems(List)}. Item ids are stable and come
 * from the builders of the items' holders; callers may switch that off with setHasStableIds.
 */
public class ListGenericAdapter<T> extends GenericAdapter {

    private List<T> items;

    public ListGenericAdapter(GenericResolver resolver, List<T> items) {
        super(resolver);
        // The list is kept, not copied, so changes the caller makes to it need a notify call.
        this.items = items == null ? new ArrayList<T>() : items;
        // Set in the constructor, before any observer is attached; RecyclerView does not allow
        // changing it later.
        setHasStableIds(true);
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the builder; with the default idStr an id changes whenever the item's
        // hashCode does.
        return resolver.getItemId(getItem(position));
    }
}
