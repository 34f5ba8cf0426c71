/*
 * Forwards pager page callbacks onto an Otto bus as small immutable event objects, so subscribers
 * can follow page selection, scrolling and scroll-state changes without holding the pager. The bus
 * goes to the parent class and comes back as the first argument of each overridden callback.
 */
package com.obvitro.ui.util;

import com.squareup.otto.Bus;

public class BusOnPageChangeListener extends SafeOnPageChangeListener<Bus> {
    public BusOnPageChangeListener(Bus bus) {
        super(bus);
    }

    @Override
    public void onPageSelected(Bus bus, int position) {
        // Subscribers must listen for OnPageSelectedEvent to receive this.
        bus.post(new OnPageSelectedEvent(position));
    }

    @Override
    public void onPageScrolled(Bus bus, int position, float positionOffset, int positionOffsetPixels) {
        bus.post(new OnPageScrolledEvent(position, positionOffset, positionOffsetPixels));
    }

    @Override
    public void onPageScrollStateChanged(Bus bus, int state) {
        bus.post(new OnPageScrollStateChangedEvent(state));
    }

    /**
     * Carries the index of the newly selected page.
     */
    public static class OnPageSelectedEvent {
        public final int position;

        public OnPageSelectedEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Holds the scroll-state value exactly as the pager reported it.
     */
    public static class OnPageScrollStateChangedEvent {
        public final int state;

        public OnPageScrollStateChangedEvent(int state) {
            this.state = state;
        }
    }

    /**
     * Copies the three scroll arguments unchanged.
     */
    public static class OnPageScrolledEvent {
        public final int position;
        public final float positionOffset;
        public final int positionOffsetPixels;

        public OnPageScrolledEvent(int position, float positionOffset, int positionOffsetPixels) {
            this.position = position;
            this.positionOffset = positionOffset;
            this.positionOffsetPixels = positionOffsetPixels;
        }
    }
}
