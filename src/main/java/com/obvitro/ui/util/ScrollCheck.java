/*
 * Decides whether a list under a collapsing app bar needs to scroll at all, and locks or unlocks
 * scrolling to match. run adds up the heights of the visible rows and the app bar and compares the
 * total with the root view. If everything fits, app bar dragging and list scrolling are turned off
 * and the bar is expanded. Otherwise both are turned back on and the offset listener is attached.
 * Until the list has laid out children, run posts itself back to the list and tries again.
 */
package com.obvitro.ui.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.adapter.Fixed;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

public class ScrollCheck implements Runnable {
	WeakReference<RecyclerView> _recycler;
	WeakReference<AppBarLayout> _appBarLayout;
	WeakReference<View> _root;
	WeakReference<AppBarLayout.OnOffsetChangedListener> _onOffsetChangedListener;

	public ScrollCheck(RecyclerView recycler,
	                   AppBarLayout appBarLayout,
	                   View root,
	                   AppBarLayout.OnOffsetChangedListener offsetChangedListener)
	{
		_recycler = new WeakReference<>(recycler);
		_appBarLayout = new WeakReference<>(appBarLayout);
		_root = new WeakReference<>(root);
		_onOffsetChangedListener = new WeakReference<>(offsetChangedListener);
	}

	@Override
	public void run() {
		try {
			RecyclerView recycler = _recycler.get();
			AppBarLayout appBarLayout = _appBarLayout.get();
			View root = _root.get();

			// The views are held weakly, so a pending post never keeps them alive; once any of
			// them is collected the check simply stops.
			if (recycler == null || appBarLayout == null || root == null) {
				return;
			}

			if (ViewCompat.isLaidOut(recycler) && recycler.getChildCount() > 0) {
				// The layout manager must be a Fixed.LinearLayoutManager that also implements
				// Fixed.VerticalScrollEnabledSetter; a failed cast ends in the catch below.
				Fixed.LinearLayoutManager lm = (Fixed.LinearLayoutManager) recycler.getLayoutManager();
				int checkStart = lm.findFirstVisibleItemPosition();
				int checkStop = Math.min(lm.findLastVisibleItemPosition() + 1, recycler.getAdapter().getItemCount());
				int totalHeight = 0;
				for (int i = checkStart; i < checkStop; i++) {
					totalHeight += lm.findViewByPosition(i).getHeight();
				}
				totalHeight += appBarLayout.getHeight();
				int rootHeight = root.getHeight();

				CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
				AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;

				// For example, three visible rows of 200 px plus a 150 px bar give 750, which fits
				// an 800 px root, so scrolling is locked.
				if (totalHeight <= rootHeight) {
					appBarLayoutBehavior.setDragCallback(new NoDragCallback());
					((Fixed.VerticalScrollEnabledSetter) recycler.getLayoutManager()).setVerticalScrollEnabled(false);
					appBarLayout.setExpanded(true);
				} else {
					appBarLayoutBehavior.setDragCallback(null);
					((Fixed.VerticalScrollEnabledSetter) recycler.getLayoutManager()).setVerticalScrollEnabled(true);
					appBarLayout.addOnOffsetChangedListener(_onOffsetChangedListener.get());
				}

			} else {
				recycler.post(this);
			}
		} catch (Exception e){

		}
	}

	private static class NoDragCallback extends AppBarLayout.Behavior.DragCallback {
		@Override
		public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
			return false;
		}
	}
}
