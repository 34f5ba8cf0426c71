/*
 * Receives every event posted on the source bus, because the subscriber parameter is Object. Each
 * event is queued in a concurrent FIFO, then UiRunnable.run is called, and UiRunnable wraps this
 * link. The drain reposts queued events to the UI bus in arrival order. The constructor registers
 * the link with the source bus.
 */
package com.cybetor.obvitro.plus.bus;

import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Link events from <code>bus</code> to <code>uiThread</code> bus
 */

public class UiThreadBusLink implements Runnable {

    final private Bus uiThread;
    final private UiRunnable uiRunnable;
    private final ConcurrentLinkedQueue<Object> fifo;

    public UiThreadBusLink(Bus bus, Bus uiThread) {
        super();
        this.uiThread = uiThread;
        uiRunnable = new UiRunnable(this);
        fifo = new ConcurrentLinkedQueue<Object>();

        bus.register(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        fifo.add(event);
        uiRunnable.run();
    }

    /**
     * Drains until the queue is empty. Events queued by several onEvent calls before this runs go
     * out in one pass, in order.
     */
    @Override
    public void run() {
        // should always be called on ui thread
        while (!fifo.isEmpty()) uiThread.post(fifo.poll());
    }
}
