/*
 * Keeps a sliding window of at most visiblePages full-size dots over a list of pages and turns it
 * into a FlexibleIndicatorDrawable.State. updateCurrentState builds or advances a proxy State
 * holding the window start and end, the selected page and the page count. setState sizes dots 1
 * inside the window, 0.5 for one dot on each side and 0 beyond, colours the selected page, and
 * positions the row so the window is centred before animating the drawable to it. oldState carries
 * the window from one update to the next.
 */
package com.obvitro.flexibleindicator;

import java.lang.ref.WeakReference;

public class FlexibleIndicatorProxy {
    final int visiblePages;
    WeakReference<FlexibleIndicatorDrawable> _circlePageIndicator;

    int selectedColor;
    int unselectedColor;

    State oldState;

    public FlexibleIndicatorProxy(FlexibleIndicatorDrawable circlePageIndicator, int visiblePages) {
        this._circlePageIndicator = new WeakReference<>(circlePageIndicator);
        this.visiblePages = visiblePages;
    }

    public FlexibleIndicatorProxy setSelectedColor(int color) {
        selectedColor = color;

        return this;
    }

    public FlexibleIndicatorProxy setUnselectedColor(int color) {
        unselectedColor = color;

        return this;
    }

    /**
     * Returns a window clamped to the page count, reusing the previous window start and selected
     * page. Example: 10 pages, 5 visible and a previous startDot of 7 give endDot min(11, 9) = 9
     * and startDot max(0, 9 - 4) = 5.
     */
    public State obtain(int pages, State state) {
        State n = new State();

        if(pages == 0) {
            n.startDot = 0;
            n.endDot = 0;
            n.pageIndex = 0;
            n.pageCount = 0;
            return n;
        }

        n.pageCount = pages;
        int maxVisiblePages, endOffset;
        if(pages > visiblePages) {
            maxVisiblePages = visiblePages;
            endOffset = maxVisiblePages - 1;
        } else {
            maxVisiblePages = pages;
            endOffset = maxVisiblePages - 1;
        }


        if(state == null) {
            n.startDot = n.pageIndex = 0;
        } else {
            n.pageIndex = Math.min(state.pageIndex, pages - 1);
            n.startDot = state.startDot;
        }

        n.endDot = Math.min(n.startDot + endOffset, pages - 1);
        n.startDot = Math.max(0, n.endDot - endOffset);

        return n;
    }

    /**
     * Moves the indicator to the given page and pushes the new state to the drawable.
     *
     * @param pageCount
     * @param currentPage
     * @return the new state, or null if nothing changed or the update failed
     */
    public State updateCurrentState(int pageCount, int currentPage) {
        try {

            State state = null;
            // On the first call the window starts at 0 and pageIndex is 0, so moving by
            // currentPage lands directly on that page.
            if(this.oldState == null) {
                state = obtain(pageCount, null);
                state.move(currentPage, Math.min(currentPage, pageCount - 1));
                this.oldState = state;
            }

            // When the page and the count match the last update, nothing is pushed and null is
            // returned.
            if(state == null && currentPage == oldState.pageIndex && pageCount == oldState.pageCount)
                return null;

            int delta = currentPage - oldState.pageIndex;

            if(state == null) {
                state = obtain(pageCount, oldState);
                state.move(delta, Math.min(currentPage, pageCount - 1));
            }

            setState(state);

            return state;

        } catch (Throwable t) {
            return null;
        }
    }

    public void setState(State state) {
        int count = Math.min(state.pageCount, visiblePages);

        this.oldState = state;
        FlexibleIndicatorDrawable.State out = new FlexibleIndicatorDrawable.State(state.pageCount);

        float sum;
        FlexibleIndicatorDrawable d = _circlePageIndicator.get();
        // With zero width, the half-width term is left for the drawable to add in draw.
        out.isMeasured = d.getBounds().width() > 0;
        sum = d.size / 2;

        for(int i=0;i<state.pageCount;i++) {
            if(i < state.startDot - 1) out.size[i] = 0f;
            else if(i < state.startDot) out.size[i] = 0.5f;
            else if(i <= state.endDot) out.size[i] = 1f;
            else if(i <= state.endDot + 1) out.size[i] = 0.5f;
            else out.size[i] = 0f;

            out.color[i] = state.pageIndex == i ? selectedColor : unselectedColor;
        }

        sum += d.getBounds().width() / 2;
        sum -= d.totalSize(count) / 2;

        // Centres the window, then shifts the row left by startDot steps. Example: size 10, offset
        // 5, width 100, 5 visible, startDot 2: sum = 5 + 50 - 35 = 20 and startX = 20 - 30 = -10,
        // so dot 2 is centred at 20 and dot 6 at 80.
        out.startX = sum - (d.size + d.offset) * state.startDot;

        d.setState(out, true);
    }

    public static class State {
        int startDot, endDot, pageIndex, pageCount;

        void move(int delta, int currentPage) {
            // The window moves only when the new index falls outside it; it keeps its width and
            // stays clamped inside 0..pageCount-1. Example: 10 pages, window 0..4, index 4, delta
            // 1: startDot = min(5, 1) = 1, giving window 1..5.
            if(pageIndex + delta < startDot || pageIndex + delta > endDot) {
                int width = endDot - startDot;
                startDot = Math.max(0, Math.min(pageCount - 1 - width, startDot + delta));
                endDot = startDot + width;
            }

            pageIndex = Math.max(0, Math.min(pageCount - 1, currentPage));
        }

        @Override
        public String toString() {
            return "[startDot=" + startDot + ", endDot=" + endDot + ", pageIndex=" + pageIndex + ", pageCount=" + pageCount +"]";
        }
    }
}
