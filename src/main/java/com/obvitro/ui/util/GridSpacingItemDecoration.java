package com.obvitro.ui.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the cells of a grid of spanCount columns; with includeEdge the same gap
 * also goes around the grid.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed has no adapter position, and it gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // The column is right only when every item fills exactly one span.
        int column = position % spanCount;

        // Each cell gives up the same total width, so the cells stay of equal size: with 3
        // columns and a 12px gap, the left/right offsets are 0/8, 4/4, 8/0.
        if (includeEdge) {
            // With edges, the outer sides get the full gap: 3 columns and 12px give 12/4, 8/8 and
            // 4/12. Integer division rounds down.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top gap; every row's bottom gap separates it from the next
            // row.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Every row except the first gets a top gap, and no row gets a bottom gap.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
