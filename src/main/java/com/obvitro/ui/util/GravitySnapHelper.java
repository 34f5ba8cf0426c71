/*
 * Extends LinearSnapHelper so a list comes to rest with an item flush against its leading edge.
 * findSnapView picks the item at that edge, or the next item when less than half of it shows.
 * calculateDistanceToFinalSnap then gives the scroll that aligns the item's start with the list's
 * padded start. The layout direction comes from the default locale when attached, and a
 * right-to-left horizontal list measures against the end edge instead. OrientationHelpers are
 * cached per layout manager.
 */
package com.obvitro.ui.util;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

/**
 * Snaps the item nearest to the start edge of a list to that edge, instead of to the centre
 * (Gravity.START is the one gravity it takes). In a right-to-left horizontal list start and end
 * swap.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    /**
     * Rebuilt when the layout manager changes; see getVerticalHelper.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    protected boolean mIsRtlHorizontal;

    public GravitySnapHelper(int gravity) {
        if (gravity != Gravity.START) {
            throw new IllegalArgumentException("Only Gravity.START is taken");
        }
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        if (recyclerView != null) {
            // Taken from the default locale at attach time, not from the RecyclerView's own layout
            // direction.
            mIsRtlHorizontal = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Example: in a left-to-right horizontal list with 16 px start padding, an item whose
        // decorated start is at 40 gives out[0] = 24, scrolling it 24 px onto the padded edge.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
        }
        if (layoutManager.canScrollVertically()) {
            // Vertical lists ignore RTL: passing true keeps distanceToStart from switching edges.
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), true);
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        if (layoutManager.canScrollVertically()) {
            return findEdgeView(layoutManager, getVerticalHelper(layoutManager), true);
        }
        // In a horizontal RTL list the end edge is searched.
        return findEdgeView(layoutManager, getHorizontalHelper(layoutManager), !mIsRtlHorizontal);
    }

    protected int distanceToStart(@NonNull View targetView, @NonNull OrientationHelper helper, boolean fromEnd) {
        // In a horizontal RTL list the start distance is measured at the end edge; the true
        // argument stops the two methods from calling each other back.
        if (mIsRtlHorizontal && !fromEnd) {
            return distanceToEnd(targetView, helper, true);
        }
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    protected int distanceToEnd(@NonNull View targetView, @NonNull OrientationHelper helper, boolean fromStart) {
        if (mIsRtlHorizontal && !fromStart) {
            return distanceToStart(targetView, helper, true);
        }
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    /**
     * The view nearest the start (or end) edge among those on screen. None when the list's last
     * (or first) item is fully shown, so the list rests at its end.
     */
    @Nullable
    private View findEdgeView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, boolean start) {
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        boolean reverse = llm.getReverseLayout();
        // A reversed layout flips which end of the adapter sits at the edge being searched;
        // atStartEdge true means the lowest visible position.
        boolean atStartEdge = start != reverse;
        int position = atStartEdge ? llm.findFirstVisibleItemPosition() : llm.findLastVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }

        int lastCompletely = atStartEdge ? llm.findLastCompletelyVisibleItemPosition() : llm.findFirstCompletelyVisibleItemPosition();
        int lastItem = atStartEdge ? layoutManager.getItemCount() - 1 : 0;
        // Example: with 10 items at the start edge, item 9 fully shown gives lastCompletely 9,
        // equal to lastItem, so nothing snaps and the list can rest showing its last item.
        if (lastCompletely == lastItem) {
            return null;
        }

        View child = layoutManager.findViewByPosition(position);
        if (child == null) {
            return null;
        }
        // More than half of the edge view shown: snap to it; else snap to the next one.
        float visible = start
                ? (float) helper.getDecoratedEnd(child) / helper.getDecoratedMeasurement(child)
                : (float) (helper.getTotalSpace() - helper.getDecoratedStart(child)) / helper.getDecoratedMeasurement(child);
        // Example at the start edge: a 200 px item whose decorated end is at 120 shows 0.6 and is
        // chosen; at 80 it shows 0.4, so the neighbour is used.
        if (visible > 0.5f) {
            return child;
        }
        // Null when the neighbour is not laid out, and then nothing snaps.
        return layoutManager.findViewByPosition(atStartEdge ? position + 1 : position - 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // The cached helper is reused only while it belongs to the same layout manager.
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
