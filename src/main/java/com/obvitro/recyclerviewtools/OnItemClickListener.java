package com.obvitro.recyclerviewtools;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told of a tap on an item row, with the item's position and id in the adapter that holds it.
 */
public interface OnItemClickListener {
    /**
     * From WrapAdapter, position and id are those in the wrapped adapter.
     */
    void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder);
}
