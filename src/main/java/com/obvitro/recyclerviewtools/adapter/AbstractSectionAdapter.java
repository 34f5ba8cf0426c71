package com.obvitro.recyclerviewtools.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section rows that a WrapAdapter shows between the wrapped adapter's items.
 */
public abstract class AbstractSectionAdapter {

    public abstract int getSectionCount();

    /**
     * The wrapped adapter's position of the item the section is shown above (the item count for a
     * section below the last item). Positions must not decrease from one section to the next.
     */
    public abstract int getSectionPosition(int section);

    /**
     * Between 0 and 98999; 0 unless sections use different views.
     */
    public int getSectionViewType(int section) {
        return 0;
    }

    public abstract RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindSectionView(RecyclerView.ViewHolder holder, int section);
}
