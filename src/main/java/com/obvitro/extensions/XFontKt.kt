/*
 * Sets a TextView's size in sp, its caps and, when given, a color from a resource.
 */
package com.obvitro.extensions

import android.util.TypedValue
import android.widget.TextView
import com.cybetor.obvitro.plus.App

fun TextView.setAdvanceFont(size: Float, fontFamily: String = "sans-serif", allCaps: Boolean = false, color: Int = 0) {
    setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    this.isAllCaps = allCaps
    // The default 0 keeps the current color.
    if (color > 0) {
        setTextColor(App.the().resources.getColor(color))
    }
}
