package com.obvitro.extensions

import android.util.TypedValue
import androidx.annotation.StringRes

import com.obvitro.base.App

import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.min

/**
 * Converts dp to pixels with the app's display metrics; toInt() truncates, so 1.5 density gives
 * 3.dp = 4 (4.5 truncated).
 */
inline val Int.dp: Int
    get() {
        val r = App.the().resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), r.displayMetrics).toInt()
    }

inline val Int.sp: Int
    get() {
        val r = App.the().resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, toFloat(), r.displayMetrics).toInt()
    }

/**
 * Bounds may come in either order: 5f.clamp(3f, 1f) gives 3f, 0f.clamp(3f, 1f) gives 1f.
 */
inline fun Float.clamp(val1: Float, val2: Float) = when {
    this > val1 && this > val2 -> max(val1, val2)
    this < val2 && this < val1 -> min(val1, val2)
    else -> this
}

inline val Int.asString: String
    get() = App.the().resources.getString(this)

/** The same string as [asString], for callers that write R.string.x.asString(). */
inline fun Int.asString(): String = App.the().resources.getString(this)

/**
 * The same string, for callers that write asString(R.string.x); on the JVM it is named apart from
 * Int.asString().
 */
@JvmName("asStringOf")
fun asString(@StringRes id: Int): String = App.the().resources.getString(id)

fun Long?.isRecent(): Boolean {
    // The receiver is in seconds, hence the *1000; null counts as not recent.
    return this?.let {  System.currentTimeMillis() - (it * 1000) < TimeUnit.HOURS.toMillis(1) } ?: false
}
