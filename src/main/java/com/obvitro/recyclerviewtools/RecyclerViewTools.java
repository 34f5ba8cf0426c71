/*
 * Scrolls a RecyclerView to a position with a pixel offset from the start, jumping or animating,
 * through the offset methods of linear and staggered managers or a snap-to-start smooth scroller.
 */
package com.obvitro.recyclerviewtools;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Scrolling helpers that work whatever the recycler's layout manager is.
 */
public class RecyclerViewTools {

    /**
     * Jumps so the item at position sits offset pixels below the top of the list.
     */
    public static void scrollToPositionWithOffset(RecyclerView recyclerView, int position, int offset) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            // Other managers have no offset variant; the offset is ignored.
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Scrolls smoothly until the item at position sits offset pixels below the top of the list.
     */
    public static void smoothScrollToPositionWithOffset(RecyclerView recyclerView, int position, final int offset) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        // The scroller snaps the target to the list start and adds the offset to each correction
        // it computes.
        RecyclerView.SmoothScroller scroller = new OffsetSmoothScroller(recyclerView.getContext(), offset);
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    private static class OffsetSmoothScroller extends LinearSmoothScroller {
        private final int offset;

        OffsetSmoothScroller(Context context, int offset) {
            super(context);
            this.offset = offset;
        }

        /**
         * Snapping to start on both axes makes the base distance align the view's start with the
         * list's start.
         */
        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // E.g. view start 300, list start 0: the base gives -300, plus offset 40 is -260,
            // leaving the view 40 pixels below the top.
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + offset;
        }
    }
}
