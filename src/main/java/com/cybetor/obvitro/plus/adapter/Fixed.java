/*
 * Wraps the RecyclerView layout managers and the section WrapAdapter so that certain runtime
 * failures during layout do not propagate. The Staggered, Linear and Grid managers catch
 * IllegalStateException from addView and addDisappearingView and pass it to handleCrash. Linear
 * and Grid also catch any Throwable from scrollVerticallyBy and onLayoutChildren. Linear and Grid
 * record the Context and display size when constructed, and their toString appends a navigation
 * path read from the screen's presenter. Linear can have vertical scrolling switched off through
 * VerticalScrollEnabledSetter, and Grid's smooth scrolling brings the target item to the top.
 */
package com.cybetor.obvitro.plus.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.base.App;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.recyclerviewtools.adapter.AbstractSectionAdapter;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.view.ScreenFrameLayout;

/**
 * Just a collection of exception fixes
 */
public class Fixed {
    public static final boolean SEND_REPORTS = false;

    private static final String TAG = "Fixed";

    /**
     * Staggered grid that only adds guards around view insertion; every constructor passes
     * straight through to the superclass.
     */
    public static class StaggeredGridLayoutManager extends androidx.recyclerview.widget.StaggeredGridLayoutManager {
        public StaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public StaggeredGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public void addView(View child, int index) {
            // An IllegalStateException thrown while the superclass inserts the child is caught and
            // handed to handleCrash, so layout continues instead of the exception propagating out
            // of the layout pass.
            try {
                super.addView(child, index);
            } catch (IllegalStateException ise) {
                handleCrash("Fixed.Staggered.addView", ise);
            }
        }

        @Override
        public void addDisappearingView(View child, int index) {
            try {
                super.addDisappearingView(child, index);
            } catch (IllegalStateException ise) {
                handleCrash("Fixed.Staggered.addDisappearingView", ise);
            }
        }
    }

    /**
     * Linear manager with the same insertion guards, plus a switch that blocks vertical scrolling
     * and catch-all guards around scrolling and layout.
     */
    public static class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager implements VerticalScrollEnabledSetter {
        Context context;
        Point size;
        /**
         * Starts true, so the manager scrolls normally until setVerticalScrollEnabled(false) is
         * called.
         */
        boolean verticalScrollEnabled = true;

        public LinearLayoutManager(Context context) {
            super(context);
            this.context = context;
            this.size = size(context);
        }

        public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
            this.size = size(context);
        }

        public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.context = context;
            this.size = size(context);
        }

        @Override
        public void addView(View child, int index) {
            try {
                super.addView(child, index);
            } catch (IllegalStateException ise) {
                handleCrash("Fixed.Linear.addView", ise);
            }
        }

        @Override
        public void addDisappearingView(View child, int index) {
            try {
                super.addDisappearingView(child, index);
            } catch (IllegalStateException ise) {
                handleCrash("Fixed.Linear.addDisappearingView", ise);
            }
        }

        @Override
        public boolean canScrollVertically() {
            // The flag and the superclass must both agree. A horizontal manager therefore never
            // scrolls vertically, and a vertical one stops scrolling while the flag is false.
            return verticalScrollEnabled && super.canScrollVertically();
        }

        @Override
        public void setVerticalScrollEnabled(boolean enabled) {
            verticalScrollEnabled = enabled;
        }

        @Override
        public String toString() {
            // Appends the presenter's path so the manager's string form shows which screen owns
            // it. _toString never throws; at worst it yields " path: null".
            return super.toString() + _toString(context);
        }

        @Override
        public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any failure during the scroll is reported back to RecyclerView as zero pixels
            // consumed.
            try {
                return super.scrollVerticallyBy(dx, recycler, state);
            } catch (Throwable t) {
                return 0;
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // A failed layout pass is dropped silently, and the children stay as the
                // superclass left them when the failure occurred.
                super.onLayoutChildren(recycler, state);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Grid manager with the same insertion, scroll and layout guards, whose smooth scroll aligns
     * the target item with the top edge.
     */
    public static class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {
        Context context;
        Point size;

        public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.context = context;
            this.size = size(context);
        }

        public GridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
            this.context = context;
            this.size = size(context);
        }

        public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
            this.context = context;
            this.size = size(context);
        }

        @Override
        public void addView(View child, int index) {
            try {
                super.addView(child, index);
            } catch (IllegalStateException ise) {
                handleCrash("Fixed.Grid.addView", ise);
            }
        }

        @Override
        public void addDisappearingView(View child, int index) {
            try {
                super.addDisappearingView(child, index);
            } catch (IllegalStateException ise) {
                handleCrash("Fixed.Grid.addDisappearingView", ise);
            }
        }

        /**
         * Scrolls so that the target item snaps to the top
         */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            // The scroller is built from the RecyclerView's own context rather than the stored
            // one, and startSmoothScroll stops any smooth scroll that is already running.
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        /**
         * Non-static inner class so it can ask the enclosing GridLayoutManager for the direction
         * toward the target position.
         */
        private class TopSnappedSmoothScroller extends LinearSmoothScroller {
            public TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return GridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START stops the scroll with the target's top edge on the RecyclerView's
                // top edge, whether scrolling up or down.
                return SNAP_TO_START;
            }
        }

        @Override
        public String toString() {
            return super.toString() + _toString(context);
        }

        @Override
        public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            try {
                // As in LinearLayoutManager, a failure is reported as zero pixels scrolled.
                return super.scrollVerticallyBy(dx, recycler, state);
            } catch (Throwable t) {
                return 0;
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Lets callers toggle vertical scrolling without knowing the concrete manager; among the
     * managers here, only LinearLayoutManager implements it.
     */
    public interface VerticalScrollEnabledSetter {
        void setVerticalScrollEnabled(boolean enabled);
    }

    static public Point size(Context context) {
        // Width and height in pixels come from DeviceInfo. A new Point is built on every call, so
        // callers can modify it freely.
        DeviceInfo di = DeviceInfo.get(context);
        Point size = new Point();
        size.x = di.widthPixels; size.y = di.heightPixels;
        return size;
    }

    static String _toString(Context context) {
        // Starts as null so that any failure below, such as a missing presenter or missing
        // arguments, still produces " path: null" rather than an exception.
        String value = null;
        try {
            value = ScreenFrameLayout.findPresenter(context).getArguments().getString("NavIntent.key.path");
        } catch (Throwable t) {
        }
        return " path: " + value;
    }

    /**
     * Returns true only when the presenter's view is VISIBLE and its global visible rectangle lies
     * fully within 0..size.x by 0..size.y. The rectangle is also written into r.
     */
    public static boolean isViewVisible(Context context, Rect r, Point size) {
        try {
            // The presenter is looked up as a system service of the context. A missing service or
            // a failed cast lands in the catch and yields false.
            Presenter p = (Presenter) context.getSystemService(Presenter.PRESENTER_SERVICE);
            p.view().getGlobalVisibleRect(r);
            // For example, with size 1080x1920, the rectangle (0, 100, 1080, 2000) fails because
            // its bottom, 2000, exceeds 1920.
            return p.view().getVisibility() == View.VISIBLE
                    && r.left >= 0
                    && r.right <= size.x
                    && r.top >= 0
                    && r.bottom <= size.y;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void handleCrash(String tag, IllegalStateException ise) {
    }

    public static class WrapAdapter extends com.obvitro.recyclerviewtools.adapter.WrapAdapter {
        public WrapAdapter(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        public WrapAdapter(RecyclerView.Adapter adapter, AbstractSectionAdapter headerAdapter) {
            super(adapter, headerAdapter);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(viewGroup, i);
            // RecyclerView rejects a newly created holder whose itemView already has a parent. The
            // view is therefore detached first, and the incident is logged rather than thrown.
            ViewParent viewParent = viewHolder.itemView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(viewHolder.itemView);
                // The exception is only constructed for the log and never thrown, so creation
                // still returns the holder.
                App.delegate().logCrash("onCreateViewHolder", new IllegalStateException("holder.itemView was attached to parent: " + viewHolder.toString()));
            }
            return viewHolder;
        }
    }
}
