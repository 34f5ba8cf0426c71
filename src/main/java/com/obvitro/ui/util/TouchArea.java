/*
 * Enlarges a view's touchable area by a set number of pixels on each side by installing a
 * TouchDelegate on the view's parent. Callers build it with of, set the sides with the builder
 * methods, then call apply. apply posts run to the parent, so the view's hit rect is read after
 * layout. By default each delegate is added to a composite on the parent, so several children can
 * each have a larger area; oneDelegate instead replaces whatever delegate the parent already had.
 */
package com.obvitro.ui.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TouchArea implements Runnable {
	private int left = 0;
	private int right = 0;
	private int top = 0;
	private int bottom = 0;

	private WeakReference<View> _delegate;

	private boolean oneDelegate;

	public static class TouchDelegateComposite extends TouchDelegate {
		private static final Rect emptyRect = new Rect();
		private final List<TouchDelegate> delegates = new ArrayList<TouchDelegate>();

		public TouchDelegateComposite(View uiView) {
			// The base bounds are empty; every event is routed through the delegate list instead.
			super(emptyRect, uiView);
		}

		public void addDelegate(TouchDelegate delegate) {
			if (delegate != null) {
				delegates.add(delegate);
			}
		}

		public void setDelegate(TouchDelegate delegate) {
			delegates.clear();
			addDelegate(delegate);
		}

		@Override
		public boolean onTouchEvent(MotionEvent motionEvent) {
			boolean returnValue = false;

			float x = motionEvent.getX();
			float y = motionEvent.getY();

			for (TouchDelegate delegate : delegates) {
				// Restores the original coordinates before each delegate, since a TouchDelegate
				// may move the event's location while forwarding it. The result is true if any
				// delegate handled the event.
				motionEvent.setLocation(x,y);
				boolean delegateReturnValue = delegate.onTouchEvent(motionEvent);
				returnValue = (delegateReturnValue || returnValue);
			}

			return returnValue;
		}
	}

	private TouchArea(View delegate) {
		_delegate = new WeakReference<>(delegate);
	}

	@Override
	public void run() {
		try {
			Rect bounds = new Rect();
			View view = _delegate.get();
			view.getHitRect(bounds);
			// For example, a hit rect of (10, 10, 50, 50) with allSides(8) becomes (2, 2, 58, 58).
			bounds.top -= top;
			bounds.left -= left;
			bounds.right += right;
			bounds.bottom += bottom;
			TouchDelegate tgd = new TouchDelegate(bounds, view);
			if (View.class.isInstance(view.getParent())) {
				if (oneDelegate) {
					(((View) view.getParent())).setTouchDelegate(tgd);
				} else {
					TouchDelegateComposite touchDelegateComposite;
					if (((View) view.getParent()).getTouchDelegate() instanceof TouchDelegateComposite) {
						touchDelegateComposite = (TouchDelegateComposite) ((View) view.getParent()).getTouchDelegate();
					} else {
						touchDelegateComposite = new TouchDelegateComposite((View) view.getParent());
						((View) view.getParent()).setTouchDelegate(touchDelegateComposite);
					}
					// Each run adds another delegate, so applying twice to one view registers two.
					touchDelegateComposite.addDelegate(tgd);
				}
			}
		} catch (Throwable t){

		}
	}

	public static TouchArea of(View view) {
		return new TouchArea(view);
	}

	public TouchArea left(int xPx) {
		left = xPx;
		return this;
	}

	public TouchArea right(int xPx) {
		right = xPx;
		return this;
	}

	public TouchArea top(int xPx) {
		top = xPx;
		return this;
	}

	public TouchArea bottom(int xPx) {
		bottom = xPx;
		return this;
	}

	public TouchArea allSides(int xPx) {
		top = bottom = left = right = xPx;
		return this;
	}

	public TouchArea oneDelegate() {
		oneDelegate = true;
		return this;
	}

	/**
	 * The view must already have a parent, since the post goes through it.
	 */
	public void apply() {
		((View) this._delegate.get().getParent()).post(this);
	}
}
