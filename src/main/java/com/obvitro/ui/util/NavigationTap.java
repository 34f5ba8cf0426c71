/*
 * Turns view clicks into bus events carrying a target string and the clicked view; link installs
 * the listener, and dispatch can also be called directly.
 */
package com.obvitro.ui.util;

import android.view.View;

import com.obvitro.bus.BusService;
import com.squareup.otto.Bus;

/** onClick dispatch class */
public class NavigationTap implements View.OnClickListener {
    String target;

    public NavigationTap(String target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        dispatch(v, target);
    }

    public static void dispatch(View view, String target) {
        Bus bus = BusService.get(view.getContext());
        // No event is posted when no bus is found for the view's context.
        if(bus != null) bus.post(new Event(target, view));
    }

    public static void link(View view, String target) {
        view.setOnClickListener(new NavigationTap(target));
    }

    public static class Event {
        public final String target;
        public final View    view;

        public Event(String target, View view) {
            this.target = target;
            this.view = view;
        }
    }
}
