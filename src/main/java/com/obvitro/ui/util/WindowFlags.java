package com.obvitro.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;

import com.cybetor.obvitro.plus.R;

/**
 * Static helpers around status bar window flags; every public method returns without effect when
 * the window is null or the platform is older than KitKat.
 */
public class WindowFlags {

	/**
	 * Will change/adapt the status bar color to match theme
	 * @param window window receiving the color change
	 */
	public static void setTranslucentStatusBar(Window window, @ColorRes int colorRes) {
		if (window == null) {
			return;
		}

		// Lollipop and newer recolour the bar; KitKat can only make it translucent, so the colour
		// argument is ignored there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTranslucentStatusBarLollipop(window, colorRes);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatusBarKiKat(window);
		}
	}

	public static void setTranslucentStatusBar(Window window) {
		setTranslucentStatusBar(window, R.color.colorPrimaryDark);
	}

	/**
	 * Will indicate your content/view/layout that you want to draw behind the status bar
	 * @param window window to raise the flag
	 */
	public static void requestDrawBehindStatusBar(Window window) {
		if (window == null) {
			return;
		}
		// Below KitKat nothing is requested, so content stays laid out below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			requestDrawBehindStatusBarKiKat(window);
		}
	}

	/**
	 * Will hide/show the status bar
	 * @param window window to raise or lower the flag
	 * @param show true to show bar, false to hide
	 */
	public static void showHideStatusBar(Window window, boolean show) {
		if (window == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			showHideStatusBarKiKat(window, show);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void requestDrawBehindStatusBarKiKat(Window window) {
		// LAYOUT_STABLE keeps the insets steady when the bar is shown or hidden, and
		// LAYOUT_FULLSCREEN lets the layout extend under the bar.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void showHideStatusBarKiKat(Window window, boolean show) {
		if (show) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void setTranslucentStatusBarLollipop(Window window,  @ColorRes int colorRes) {
		Context context = window.getContext();
		// Resources.getColor(int) without a theme is used here, so theme-dependent colour state is
		// not resolved.
		window.setStatusBarColor(context.getResources().getColor(colorRes));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatusBarKiKat(Window window) {
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
