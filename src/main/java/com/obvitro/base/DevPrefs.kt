package com.obvitro.base

import android.content.Context
import android.content.SharedPreferences

/**
 * Developer settings kept by the dev console in its own preferences file ("retain" in the name,
 * so clearing the app data keeps them).
 */
object DevPrefs {

    /**
     * Opened on every read. Android caches SharedPreferences per file name, so repeated calls
     * reuse one instance.
     */
    private fun prefs(): SharedPreferences = App.the().getSharedPreferences("dev_prefs_retain", Context.MODE_PRIVATE)

    /**
     * True once the dev console was switched on.
     */
    val dev_console: Boolean
        get() = prefs().getBoolean("dev_console", false)

    /**
     * The API host to use instead of the default one while the dev console is on.
     */
    val api_endpoint: String
        get() = prefs().getString("api_endpoint", null) ?: ""
}
