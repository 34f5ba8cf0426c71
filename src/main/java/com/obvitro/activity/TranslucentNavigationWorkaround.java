/*
 * Adds the status bar height to the top padding of the content view once, after the first layout
 * pass that gives it a nonzero height. fixNeeded reports whether this is needed: only for a dialog
 * MainActivity on API 19 or later, and only where the platform's config_enableTranslucentDecor
 * resource exists and is false.
 */
package com.obvitro.activity;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.MainActivity;
import com.obvitro.deviceinfo.DeviceInfo;

public class TranslucentNavigationWorkaround extends ActivityDeco {

	/**
	 * Set once the padding is added, so later resumes do not add it again.
	 */
	boolean applied;

	@Override
	protected void onResume() {
		if (applied)
			return;

		final View outerContainer = ((BaseActivity) getDecorated()).findViewById(android.R.id.content);
		if (outerContainer == null) {
			return;
		}

		outerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {

					// The listener stays attached through layout passes until the height is
					// nonzero.
					if (outerContainer.getHeight() > 0) {
						outerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						applied = true;
						outerContainer.setPadding(outerContainer.getPaddingLeft(), outerContainer.getPaddingTop() + DeviceInfo.get(outerContainer.getContext()).statusBarHeight, outerContainer.getPaddingRight(), outerContainer.getPaddingBottom());
					}
				} catch (Throwable t) {

				}
			}
		});
	}

	public static boolean fixNeeded(MainActivity activity) {
		if (!activity.isDialog())
			return false;

		if (Build.VERSION.SDK_INT < 19) {
			return false;
		}

		Resources r = App.the().getResources();
		int id = r.getIdentifier("config_enableTranslucentDecor", "bool", "android");
		// getIdentifier returns 0 when the resource is not defined, and that counts as no fix
		// needed.
		if (id == 0) {
			return false;
		}
		return !r.getBoolean(id);
	}
}
