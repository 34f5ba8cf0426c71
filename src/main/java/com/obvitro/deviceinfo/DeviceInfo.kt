package com.obvitro.deviceinfo

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Screen facts of the device in its current configuration: size in pixels, orientation, phone or
 * tablet, status bar height.
 */
class DeviceInfo private constructor(context: Context) {

    /**
     * The application context is kept, so a cached instance holds no activity; a context without
     * one is kept as it is. getDisplayRealSize uses it after construction.
     */
    private val appContext: Context = context.applicationContext ?: context

    @JvmField val widthPixels: Int
    @JvmField val heightPixels: Int
    @JvmField val isLandscape: Boolean
    @JvmField val isPortrait: Boolean
    /**
     * Smallest width of at least 600dp.
     */
    @JvmField val isTablet: Boolean
    @JvmField val isPhone: Boolean
    /**
     * Smallest width of at least 720dp.
     */
    @JvmField val is10inch: Boolean
    @JvmField val statusBarHeight: Int
    @JvmField val isAmazon: Boolean = "Amazon".equals(Build.MANUFACTURER, ignoreCase = true)

    private val orientation: Int
    private val smallestWidthDp: Int

    init {
        val resources = context.resources
        val metrics = resources.displayMetrics
        val configuration = resources.configuration
        widthPixels = metrics.widthPixels
        heightPixels = metrics.heightPixels
        orientation = configuration.orientation
        // Any other configuration value falls back to the pixel sizes, and a square screen counts
        // as portrait.
        isLandscape = when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> true
            Configuration.ORIENTATION_PORTRAIT -> false
            else -> widthPixels > heightPixels
        }
        isPortrait = !isLandscape
        // When the configuration gives no smallest width, it is worked out from the shorter side.
        // For example, 1080 px at density 3.0 gives 360dp.
        smallestWidthDp = if (configuration.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            configuration.smallestScreenWidthDp
        } else {
            (Math.min(widthPixels, heightPixels) / metrics.density).toInt()
        }
        isTablet = smallestWidthDp >= 600
        is10inch = smallestWidthDp >= 720
        isPhone = !isTablet
        // This is the platform's own dimension. When it is not defined, the id is 0 and the height
        // stays 0.
        val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeight = if (statusBarId > 0) resources.getDimensionPixelSize(statusBarId) else 0
    }

    /**
     * Full size of the display, including the system bars.
     */
    fun getDisplayRealSize(): Point {
        val size = Point()
        val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        @Suppress("DEPRECATION")
        val display = windowManager?.defaultDisplay
        if (display != null) {
            @Suppress("DEPRECATION")
            display.getRealSize(size)
        } else {
            size.set(widthPixels, heightPixels)
        }
        return size
    }

    /**
     * Space the navigation bar takes: x is its width when it sits at the side, y its height when
     * it sits at the bottom.
     */
    val navigationBarDimensions: Point
        get() {
            val real = getDisplayRealSize()
            // A window larger than the real size gives 0, not a negative value. For example, real
            // 1080x2340 with a window of 1080x2214 gives (0, 126).
            return Point(Math.max(0, real.x - widthPixels), Math.max(0, real.y - heightPixels))
        }

    /**
     * Only the pixel size and the orientation are compared. A change of density alone keeps the
     * cached instance.
     */
    private fun matches(context: Context): Boolean {
        val metrics = context.resources.displayMetrics
        return metrics.widthPixels == widthPixels && metrics.heightPixels == heightPixels &&
                context.resources.configuration.orientation == orientation
    }

    companion object {

        /**
         * This is read and replaced without a lock, so two threads may each build one. The last
         * one built is the one kept.
         */
        @Volatile
        private var last: DeviceInfo? = null

        /**
         * The facts for the context's current configuration; kept until the configuration changes.
         */
        @JvmStatic
        operator fun get(context: Context): DeviceInfo {
            // It is read once, so the check and the return use the same instance.
            val cached = last
            if (cached != null && cached.matches(context)) return cached
            return DeviceInfo(context).also { last = it }
        }

        @JvmStatic
        operator fun get(view: View): DeviceInfo = get(view.context)
    }
}
