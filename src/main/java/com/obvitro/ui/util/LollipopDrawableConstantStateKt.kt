@file:JvmName("LollipopDrawableConstantStateKt")

package com.obvitro.ui.util

import android.graphics.drawable.Drawable
import android.os.Build

/**
 * Wraps this drawable in a constant state on API 22 and below.
 *
 * @return [LollipopDrawableConstantState] or null
 */
fun Drawable.lollipopDrawableConstantState(): Drawable.ConstantState? {
    // On API 22 and below this wraps the drawable; above that, null lets callers fall back to the
    // default state.
    return if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
        LollipopDrawableConstantState(this)
    } else {
        null
    }
}
