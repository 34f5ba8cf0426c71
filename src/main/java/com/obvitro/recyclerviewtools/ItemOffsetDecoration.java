/*
 * Spaces RecyclerView items: for each item it works out which outer edges of the list the item
 * lies on, from grid span data, from a staggered grid's span and distance to the first and last
 * positions, or from first/last position for anything else, then picks the edge or inner offset
 * per side. With onlyWrappedItems on a WrapAdapter, first and last are the wrapped adapter's
 * items.
 */
package com.obvitro.recyclerviewtools;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

/**
 * Spaces the items of a list or grid: each side of an item gets the edge offset when it lies on
 * that edge of the list (first column, first row, ...) and the inner offset otherwise.
 *
 * With onlyWrappedItems, the header, footer and section rows of a WrapAdapter get no offsets and
 * rows are counted from the first wrapped item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    /**
     * Offsets for a side that lies on the list's outer edge.
     */
    private final int edgeLeft, edgeTop, edgeRight, edgeBottom;
    /**
     * Offsets for a side that faces another item.
     */
    private final int left, top, right, bottom;
    private final boolean onlyWrappedItems;

    public ItemOffsetDecoration(int edgeLeft, int edgeTop, int edgeRight, int edgeBottom,
                                int left, int top, int right, int bottom,
                                boolean onlyWrappedItems) {
        this.edgeLeft = edgeLeft;
        this.edgeTop = edgeTop;
        this.edgeRight = edgeRight;
        this.edgeBottom = edgeBottom;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.onlyWrappedItems = onlyWrappedItems;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cleared first so that every early return below leaves the item with zero offsets.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;

        // positions of this item and of the first and last items that get offsets
        int first = 0;
        int last = adapter.getItemCount() - 1;
        if (onlyWrappedItems && adapter instanceof WrapAdapter) {
            WrapAdapter wrap = (WrapAdapter) adapter;
            // A negative wrapped position marks a header, footer or section row, which gets no
            // offset.
            if (wrap.getWrappedPosition(position) < 0) return;
            int wrappedCount = wrap.getWrapped().getItemCount();
            if (wrappedCount == 0) return;
            // Adapter positions of the first and last wrapped items, so rows before and after them
            // don't count toward the top and bottom edges.
            first = wrap.getAdapterPosition(0);
            last = wrap.getAdapterPosition(wrappedCount - 1);
        }

        boolean isLeft, isRight, isTop, isBottom;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanCount = grid.getSpanCount();
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int spanSize = lookup.getSpanSize(position);
            int group = lookup.getSpanGroupIndex(position, spanCount);
            isLeft = spanIndex == 0;
            // E.g. with 3 spans, an item at span index 1 spanning 2 ends at 3, so it touches the
            // right edge.
            isRight = spanIndex + spanSize >= spanCount;
            // Top and bottom mean sharing a span group (row) with the first or last counted item.
            isTop = group == lookup.getSpanGroupIndex(first, spanCount);
            isBottom = group == lookup.getSpanGroupIndex(last, spanCount);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // A full-span item stretches across, so it touches both sides.
            isLeft = lp.isFullSpan() || lp.getSpanIndex() == 0;
            isRight = lp.isFullSpan() || lp.getSpanIndex() == spanCount - 1;
            // Counted by position: with 2 spans and first 0, positions 0 and 1 are top; the last
            // two positions are bottom.
            isTop = position - first < spanCount;
            isBottom = last - position < spanCount;
        } else {
            // A manager that is neither grid nor linear is handled as a vertical list.
            boolean vertical = !(layoutManager instanceof LinearLayoutManager)
                    || ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
            boolean isFirst = position == first;
            boolean isLast = position == last;
            // In a vertical list every item touches left and right and only the first and last
            // touch top and bottom; a horizontal list swaps the axes.
            isLeft = vertical || isFirst;
            isRight = vertical || isLast;
            isTop = !vertical || isFirst;
            isBottom = !vertical || isLast;
        }

        outRect.set(
                isLeft ? edgeLeft : left,
                isTop ? edgeTop : top,
                isRight ? edgeRight : right,
                isBottom ? edgeBottom : bottom);
    }
}
