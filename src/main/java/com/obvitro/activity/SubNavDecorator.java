package com.obvitro.activity;

import com.cybetor.obvitro.plus.bus.SubNav;
import com.obvitro.bus.BusService;
import com.squareup.otto.Bus;

/**
 * Registers SubNav on the activity's bus while the activity is resumed, so the taps that screens
 * post there (settings rows, ...) become navigation.
 */
public class SubNavDecorator extends ActivityDeco {
	private Bus bus;
	private SubNav subNav;

	@Override
	protected void onResume() {
		bus = BusService.get(getDecorated());
		if (bus != null) {
			subNav = new SubNav(getDecorated());
			bus.register(subNav);
		}
	}

	@Override
	protected void onPause() {
		if (bus != null) {
			bus.unregister(subNav);
			bus = null;
			subNav = null;
		}
	}
}
