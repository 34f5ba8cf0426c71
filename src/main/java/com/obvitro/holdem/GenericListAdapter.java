package com.obvitro.holdem;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list, replaced as a whole through {@link #replace(List)}. With an
 * {@link Identifier} it has stable ids.
 */
public class GenericListAdapter extends GenericAdapter {

    /**
     * Gives the stable id of an item.
     */
    public interface Identifier {
        long getItemId(Object item);
    }

    protected List data;
    private final Identifier identifier;

    /**
     * @param data       the first items (copied); null for none
     * @param identifier how to get item ids; null for no stable ids
     */
    public GenericListAdapter(GenericResolver resolver, List data, Identifier identifier) {
        super(resolver);
        // Copied so later changes to the caller's list cannot change the items behind the
        // adapter's back without a notify.
        this.data = data == null ? new ArrayList() : new ArrayList(data);
        this.identifier = identifier;
        // Set in the constructor because RecyclerView refuses to change hasStableIds once
        // observers are registered.
        setHasStableIds(identifier != null);
    }

    /**
     * Shows a copy of list (nothing for null) in place of the current items.
     */
    public void replace(List list) {
        data = list == null ? new ArrayList() : new ArrayList(list);
        // The whole list changes at once, so there is no range to report.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // NO_ID matches hasStableIds being false when there is no identifier.
        if (identifier == null) return RecyclerView.NO_ID;
        return identifier.getItemId(getItem(position));
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }
}
