/*
 * A RecyclerView that can refuse requests to scroll a child rectangle into view. It skips child
 * focus handling on screens whose navigation path is home or starts with home_search, and passes
 * each touch event to extra listeners before the normal handling.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.activity.BaseActivity;

import java.util.Vector;

public class CustomRecyclerView extends RecyclerView {

	private boolean requestChildRectangleOnScreenEnabled = true;

	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRequestChildRectangleOnScreenEnabled(boolean enabled) {
		requestChildRectangleOnScreenEnabled = enabled;
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
		// When disabled, it reports that no scroll happened.
		return requestChildRectangleOnScreenEnabled ? super.requestChildRectangleOnScreen(child, rect, immediate) : false;
	}

	Boolean isHome;
	@Override
	public void requestChildFocus(View child, View focused) {
		// Checked once and cached. Any exception while reading the path leaves isHome false, so
		// focus is then handled normally. Example: the path home_search_results sets it true.
		if(isHome == null) {
			isHome = false;
			try {
				String path = ScreenFrameLayout.findPresenter(BaseActivity.findActivity(getContext())).getArguments().getString("NavIntent.key.path");
				isHome = "home".equals(path)||path.startsWith("home_search");
			}catch (Throwable t){}
		}
		try {
			if(isHome!=null&&!isHome) {
				super.requestChildFocus(child, focused);
			}
		} catch (Throwable t) {}
	}

	Vector<View.OnTouchListener> onTouchListeners = new Vector<>();

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		try {
			// Listener return values are ignored, so a listener cannot consume the event. Any
			// exception makes the view report the event as unhandled.
			for (View.OnTouchListener l : onTouchListeners) {
				l.onTouch(this, e);
			}
			return super.onTouchEvent(e);
		}catch (Throwable t) {
			return false;
		}
	}

	public void addOnTouchListener(OnTouchListener listener) {
		// Duplicates are skipped; Vector synchronizes each add and remove.
		if(!onTouchListeners.contains(listener)) {
			onTouchListeners.add(listener);
		}
	}
	public void removeOnTouchListener(OnTouchListener listener) {
		onTouchListeners.remove(listener);
	}
}
