/*
 * Opens an editor, runs the block on it, then commits it in the background with apply().
 */
package com.obvitro.extensions

import android.content.SharedPreferences

fun SharedPreferences.use(function: SharedPreferences.Editor.() -> Unit) {
    edit().apply(function).apply()
}
