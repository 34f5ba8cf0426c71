package com.obvitro.filters;

import android.os.Build;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.ScriptC_EEFilters;
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.cybetor.obvitro.plus.utils.Track;

import java.lang.ref.WeakReference;

public class RenderscriptCache {

	/**
	 * A weak reference, so the shared instance can be collected once no processor holds it; a new
	 * one is then created on demand.
	 */
	private static WeakReference<RenderScript> cached;

	private static final String YES = "yes";

	public static void clear() {
		// Only forgets the shared instance: other holders may still be using it, and it is
		// collected once none holds it.
		cached = null;
	}

	public static RenderScript getInstance() {
		RenderScript rs = cached == null? null : cached.get();
		if(rs == null) {
			try {
				Log.d("RenderscriptCache", "creating new Renderscript instance");
				// Creation failures are swallowed, so callers must handle a null return.
				rs = RenderScript.create(App.the());
				cached = new WeakReference<RenderScript>(rs);
			} catch (Throwable e) {
				Log.d("RenderscriptCache", "Failed to create rs instance", e);
			}
		}
		return rs;
	}

	/**
	 * @return Whether or not we can use renderscript on the current device.
	 * For now we require:
	 * 1. Devices that are not known to be broken
	 * 2. A RenderScript instance that can create a ScriptC script and an intrinsic blur
	 */
	public static boolean doesItWork() {
		String result = internalDoesItWork();

		try {
			Track.debug("rs_doesItWork").param("value", result).send();
		} catch (Throwable t) {}

		// The result string is also sent to tracking, so that failing devices report which check
		// failed.
		return result.equals(YES);
	}

	private static String internalDoesItWork() {
		// Debug builds skip every device check.
		if(ObvitroAppSettings.DEBUG) return YES;
		// x86 devices below API 18 are not supported
		if(Build.CPU_ABI.contains("x86") && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return "fail x86 LVL < 18";

		// known issue with RS
		if("samsung".equals(Build.MANUFACTURER) && "GT-P7500".equals(Build.MODEL) && Build.VERSION.SDK_INT == 15) return "fail samsung GT-P7500 LVL 15";

		if("Nexus 9".equals(Build.MODEL)) return "fail nexus 9";

		RenderScript rs = getInstance();
		if(rs == null) {
			return "fail RS";
		}

		try {
			// Actually builds a script and an intrinsic blur, to catch devices where RenderScript
			// initialises but cannot run them.
			ScriptC_EEFilters eeFilters = new ScriptC_EEFilters(rs);
			eeFilters.set_filter_index(0);
		} catch (Throwable e) {
			Log.d("RenderscriptCache", "Failed to create ScriptC instance", e);
			return "fail ScriptC";
		}

		try {
			ScriptIntrinsicBlur sysBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			sysBlur.setRadius(5);
		} catch (Throwable e) {
			Log.d("RenderscriptCache", "Failed to create ScriptIntrinsicBlur instance", e);
			return "fail ScriptIntrinsicBlur";
		}

		return YES;
	}
}
