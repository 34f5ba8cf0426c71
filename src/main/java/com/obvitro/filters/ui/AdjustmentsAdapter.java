/*
 * Lists AdjustmentItems in a RecyclerView as AdjustmentViews. A tap goes from AdjustmentView to
 * onItemTap, which either reports a reselect or runs the selection sequence, and then tells the
 * AdapterListener. A static cache holds the supported defaults, parsed once from adjustments.json,
 * and defaults() hands out fresh copies so each caller edits its own values.
 */
package com.obvitro.filters.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.obvitro.filters.Assets;
import com.obvitro.filters.RS_Adjustments;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdjustmentsAdapter extends RecyclerView.Adapter<com.obvitro.filters.ui.AdjustmentsAdapter.VH> implements AdjustmentView.OnTapListener {

    /**
     * Will hold copy of supported {@link AdjustmentItem}s from adjustments.json
     */
    private static ArrayList<AdjustmentItem> sDefaults;

    /**
     * Kept by reference from setItems; the selected item is found by scanning this list.
     */
    public ArrayList<AdjustmentItem> items = new ArrayList<>();
    private AdapterListener listener;
    public int itemWidth, itemHeight;
    public boolean isHorizontal;

    /**
     * Only warms the shared defaults cache; items stays empty and the item size stays 0 until set.
     */
    public AdjustmentsAdapter() {
        init(App.the());
    }

    public AdjustmentsAdapter(int itemWidth, int itemHeight, boolean isHorizontal) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.isHorizontal = isHorizontal;
    }

    @Override public com.obvitro.filters.ui.AdjustmentsAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {

        AdjustmentView view = new AdjustmentView(parent.getContext()).setSize(itemWidth, itemHeight);
        return new VH(view);
    }

    @Override public void onBindViewHolder(com.obvitro.filters.ui.AdjustmentsAdapter.VH holder, int position) {
        AdjustmentItem item = items.get(position);
        holder.view.setOnTapListener(this).setItem(item);
        holder.view.setContentDescription(item.getName());
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Compares by name through AdjustmentItem.equals, so tapping the selected item reports a
     * reselect instead of selecting it again.
     */
    @Override public void onItemTap(AdjustmentView view, AdjustmentItem item) {
        if (getSelected() != null && getSelected().equals(item)) {
            onItemReselected(view, item);
        } else {
            onItemSelected(view, item, false, false);
        }
    }

    public AdjustmentsAdapter setListener(AdapterListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * listener must be set. onItemWillBeSelected runs while the old selection is still in place.
     * The old item is then cleared before the new one is marked, so only one stays selected.
     * notifyDataSetChanged rebinds every row to redraw the selection.
     */
    protected void onItemSelected(AdjustmentView view, AdjustmentItem item, boolean programmaticChange, boolean notify) {
        listener.onItemWillBeSelected(item);
        if (getSelected() != null) {
            getSelected().setSelected(false);
        }
        item.setSelected(true);
        listener.onItemSelected(item, programmaticChange, notify);
        notifyDataSetChanged();
    }

    protected void onItemReselected(AdjustmentView view, AdjustmentItem item) {
        listener.onItemReselected(item);
    }

    /**
     * Returns the first selected item, or null when none is selected.
     */
    public AdjustmentItem getSelected() {
        for (AdjustmentItem item : items) {
            if (item.isSelected()) return item;
        }
        return null;
    }

    public com.obvitro.filters.ui.AdjustmentsAdapter setItems(ArrayList<AdjustmentItem> items) {
        this.items = items;
        notifyDataSetChanged();
        return this;
    }

    /**
     * @return separate copies of {@link AdjustmentItem} for exclusive use in activity
     * Values / views wont conflict
     */
    public static ArrayList<AdjustmentItem> defaults(Context cxt) {
        // Each copy comes from the copy constructor, so it starts unselected with its own value.
        init(cxt);

        ArrayList<AdjustmentItem> copy = new ArrayList<>();
        for (AdjustmentItem item : sDefaults) {
            copy.add(new AdjustmentItem(item));
        }

        return copy;
    }

    /**
     * Loads the defaults once; later calls return right away
     */
    public static synchronized void init(Context context) {
        // Null means not loaded yet. The list is created before parsing, so a failed or partial
        // load still counts as loaded and is not retried.
        if (sDefaults == null) {
            sDefaults = new ArrayList<>();
            try {
                String adjustmentsText = Assets.loadAssetTextAsString(context, "adjustments.json");
                for (AdjustmentItem item : AdjustmentItem.fromJSONArray(new JSONArray(adjustmentsText), context)) {
                    // Keeps only names listed in RS_Adjustments.SUPPORTED_ADJUSTMENTS, in file
                    // order.
                    if (RS_Adjustments.SUPPORTED_ADJUSTMENTS.contains(item.getName())) {
                        sDefaults.add(item);
                    }
                }
            } catch (Exception ignored) {
                // not good
                // can't recover
            }
        }
    }

    /**
     * Clears the selection on every item and rebinds all rows.
     */
    public void unselectAll() {
        for (AdjustmentItem item : items) item.setSelected(false);
        notifyDataSetChanged();
    }

    public static class VH extends RecyclerView.ViewHolder {
        AdjustmentView view;
        public VH(AdjustmentView itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

}
