/*
 * Scroll listener that calls onLoadMore when a forward scroll leaves the last visible position
 * within about one screenful of the end.
 */
package com.obvitro.recyclerviewtools;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks the listener for more items when scrolling forward brings the end of the list within one
 * screenful of rows.
 */
public class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {

    public interface Listener {
        void onLoadMore(RecyclerView recyclerView);
    }

    private final Listener listener;

    public LoadMoreOnScrollListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only scrolls that move right or down count; purely upward or leftward moves never
        // trigger a load.
        if (dx <= 0 && dy <= 0) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            lastVisible = -1;
            // A staggered grid reports one last visible position per span; the largest is used.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else {
            return;
        }
        if (lastVisible == RecyclerView.NO_POSITION) return;

        int total = layoutManager.getItemCount();
        int visible = layoutManager.getChildCount();
        // E.g. last visible 17, 5 children, 23 items: 22 >= 22 fires. It fires again on every such
        // scroll event, not once per end.
        if (lastVisible + visible >= total - 1) {
            listener.onLoadMore(recyclerView);
        }
    }
}
