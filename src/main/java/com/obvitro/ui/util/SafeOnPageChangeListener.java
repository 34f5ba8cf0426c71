/*
 * Adapts ViewPager page callbacks into overridable hooks that also receive an object held only
 * through a weak reference, so the listener never keeps that object alive. Each callback reads the
 * reference and forwards the event to its hook, and each hook does nothing unless a subclass
 * overrides it.
 */
package com.obvitro.ui.util;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class SafeOnPageChangeListener<T> implements ViewPager.OnPageChangeListener {
	WeakReference<T> _reference;

	public SafeOnPageChangeListener(T object) {
		_reference = new WeakReference<>(object);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		try {
			// The hook receives null once the object has been collected, and anything it throws is
			// caught here and dropped.
			onPageScrolled(_reference.get(), position, positionOffset, positionOffsetPixels);
		} catch (Throwable t) {

		}
	}

	public void onPageScrolled(T object, int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		try {
			onPageSelected(_reference.get(), position);
		} catch (Throwable t) {

		}
	}

	public void onPageSelected(T object, int position) {}

	@Override
	public void onPageScrollStateChanged(int state) {
		try {
			onPageScrollStateChanged(_reference.get(), state);
		} catch (Throwable t) {

		}
	}

	public void onPageScrollStateChanged(T object, int state) {}
}
