/*
 * Registers itself on an Otto bus only when debug settings are on, with an empty catch-all
 * subscriber that receives every posted event.
 */
package com.cybetor.obvitro.plus.bus;

import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class BusLogger {

    private final String tag;

    public BusLogger(Bus bus, String tag) {
        if (ObvitroAppSettings.DEBUG) {
            this.tag = tag;
            bus.register(this);
        } else {
            this.tag = null;
        }
    }

    @Subscribe
    public void onEvent(Object o) {}
}
