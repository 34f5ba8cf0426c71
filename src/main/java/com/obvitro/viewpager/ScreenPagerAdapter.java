package com.obvitro.viewpager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * A PagerAdapter that works like a RecyclerView adapter: pages are view holders, made per view
 * type, bound when shown and unbound when the pager drops them; unbound holders are kept and
 * reused for later pages of the same type until clearCache().
 */
public abstract class ScreenPagerAdapter<VH extends ScreenPagerAdapter.ViewHolder> extends PagerAdapter {

    public static class ViewHolder {
        public final View itemView;
        /**
         * The position is -1 while the holder sits in the cache.
         */
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Unbound holders by view type, kept without limit until clearCache.
     */
    private final SparseArray<ArrayList<VH>> cache = new SparseArray<>();
    private VH primary;

    /**
     * Called only when no cached holder of that type is left.
     */
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract void onUnbindViewHolder(VH holder, int position);

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Called when the page becomes the pager's current one.
     */
    public void onBecomeVisible(VH holder, int position) {
    }

    /**
     * The holder of the pager's current page, null before one is set.
     */
    public VH getPrimary() {
        return primary;
    }

    /**
     * Forgets the unbound holders kept for reuse.
     */
    public void clearCache() {
        cache.clear();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        VH holder = null;
        ArrayList<VH> holders = cache.get(viewType);
        if (holders != null && !holders.isEmpty()) {
            // Taking the last one means the removal shifts nothing in the list.
            holder = holders.remove(holders.size() - 1);
        }
        if (holder == null) {
            holder = onCreateViewHolder(container, viewType);
        }
        holder.viewType = viewType;
        holder.position = position;
        // The holder itself is the page's key object; isViewFromObject matches it by its itemView.
        container.addView(holder.itemView);
        onBindViewHolder(holder, position);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        onUnbindViewHolder(holder, position);
        // A dropped page stops being primary, so if it is shown again, onBecomeVisible reports it
        // again.
        if (holder == primary) primary = null;
        holder.position = -1;
        ArrayList<VH> holders = cache.get(holder.viewType);
        if (holders == null) {
            holders = new ArrayList<>();
            cache.put(holder.viewType, holders);
        }
        holders.add(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        VH holder = (VH) object;
        // The pager calls setPrimaryItem on every update, so this check makes onBecomeVisible fire
        // once per page change.
        if (holder != primary) {
            primary = holder;
            onBecomeVisible(holder, position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object instanceof ViewHolder && ((ViewHolder) object).itemView == view;
    }
}
