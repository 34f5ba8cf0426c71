@file:JvmName("UtilsKt")

package com.obvitro.base

import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import com.obvitro.utils.Threading

/**
 * Delay that lets the touch ripple play before the tap's action runs.
 */
private const val MATERIAL_TAP_DELAY = 150L

/**
 * Runs the tap's action on the UI thread once the ripple has had time to show.
 */
fun materialTap(task: Runnable) {
    // Runs 150 ms later on the UI thread, so the task must cope with the screen having changed in
    // the meantime.
    Threading.UI.postDelayed(task, MATERIAL_TAP_DELAY)
}

/**
 * True when a package with this name is installed on the device.
 */
fun isAppInstalled(packageName: String): Boolean {
    return try {
        App.the().packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        // A missing package throws NameNotFoundException, which counts as not installed.
        false
    }
}

/**
 * Aspect ratio of the rect, width over height.
 */
fun coeff(rect: Rect): Float = rect.width().toFloat() / rect.height().toFloat()

/**
 * Device name sent with every request, e.g. "Google Pixel 4".
 */
fun appDevice(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

/**
 * Android version sent with every request, e.g. "10".
 */
fun appFirmware(): String = Build.VERSION.RELEASE ?: ""
