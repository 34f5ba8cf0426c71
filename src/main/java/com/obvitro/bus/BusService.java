/*
 * Looks up the event bus registered under BUS_SERVICE, either through an Android Context's system
 * services or from a Mortar scope.
 */
package com.obvitro.bus;

import android.content.Context;

import com.obvitro.mortar.LazyInitializer;
import com.squareup.otto.Bus;

import mortar.MortarScope;

public class BusService {

    public static final String BUS_SERVICE = "com.cybetor.obvitro.plus.bus.BUS_SERVICE";

    /**
     * Accepts either a ready Bus or a LazyInitializer that builds the bus on first get. Any other
     * value, including null, returns null.
     */
    public static Bus get(Context context) {
        Object service = context.getSystemService(BUS_SERVICE);
        if (service instanceof Bus) {
            return (Bus) service;
        }
        if (service instanceof LazyInitializer) {
            return ((LazyInitializer<Bus>) service).get();
        }

        return null;
    }

    public static Bus get(MortarScope scope) {
        // The scope's service must be a Bus itself. Any other type fails this cast with
        // ClassCastException.
        return (Bus) scope.getService(BUS_SERVICE);
    }
}
