package com.obvitro.activity;

import com.cybetor.obvitro.plus.bus.SubNav;
import com.cybetor.obvitro.plus.bus.SubSearchSuggestion;
import com.cybetor.obvitro.plus.bus.SubTask;
import com.cybetor.obvitro.plus.bus.SubTrack;
import com.obvitro.bus.BusService;
import com.obvitro.sub.SubNavBase;
import com.squareup.otto.Bus;

/**
 * Puts the app's bus subscribers on the activity's bus while it is started: navigation on taps
 * (SubNav, SubNavBase), server actions as tasks (SubTask), tracking (SubTrack) and recent
 * searches (SubSearchSuggestion).
 */
public class BusSubscribersDecorator extends ActivityDeco {

	private Bus bus;
	private Object[] subscribers;

	@Override
	protected void onStart() {
		bus = BusService.get(getDecorated());
		// With no bus, nothing is registered and onStop does nothing.
		if (bus == null) return;
		// Created fresh on every start because the navigation subscribers are given this activity.
		subscribers = new Object[]{
				new SubNav(getDecorated()),
				new SubNavBase(getDecorated()),
				new SubTask(),
				new SubTrack.SubEvents(),
				new SubSearchSuggestion()
		};
		for (Object subscriber : subscribers) bus.register(subscriber);
	}

	@Override
	protected void onStop() {
		if (bus == null) return;
		for (Object subscriber : subscribers) bus.unregister(subscriber);
		// Cleared so a second onStop doesn't unregister again; Otto throws when unregistering an
		// object it doesn't hold.
		bus = null;
	}
}
