/*
 * Helpers for building query strings, thumbnail paths and site URIs, opening private preference
 * files and deriving display values. Parsing and encoding helpers catch failures, report them to
 * App.delegate() and return null.
 */
package com.obvitro.extensions

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.cybetor.obvitro.plus.utils.FormatUtils
import com.obvitro.base.App
import com.obvitro.sdk.Utils
import java.net.URLEncoder

/**
 * Values are not URL-encoded. For example, "list".param("a", true).param("b", 5) gives
 * "list?a=1&b=5", while a null value returns the string unchanged.
 */
fun String.param(key: String, value: Any?): String {
    if (value == null) {
        return this
    }
    val strValue = when (value) {
        is Boolean -> when (value) {
            true -> "1"
            false -> "0"
        }
        else -> value.toString()
    }

    return if (this.contains("?")) {
        "$this&$key=$strValue"
    } else "$this?$key=$strValue"

}

fun String.asSquareThumbnail(side: Int) = Utils.PHOTO_PATH + Utils.THUMB_BASE + this + "/sq/" + side

fun String?.asAlphaValue() = if (this == null) 0 else 1 + Math.abs(hashCode()) % 64

/**
 * Uses the same hash scheme as asAlphaValue, but with offset 38 and modulus 26.
 */
fun String?.asAlphaValueWithBounds() = if (this == null) 0 else 38 + Math.abs(hashCode()) % 26

fun Long.prettyNumber() : String = FormatUtils.formatLongNumber(this)

inline fun String.prefs() : SharedPreferences = App.the().getSharedPreferences(this, Context.MODE_PRIVATE)

fun String.pathAsUri() : Uri? {
    return try {
        when {
            // A leading slash is joined directly and any other path gets one inserted, so "a/b"
            // and "/a/b" give the same URI.
            startsWith("/") -> Uri.parse("https://www.photoapp.example" + this)
            else -> Uri.parse("https://www.photoapp.example/" + this)
        }
    } catch (t : Throwable) {
        App.delegate().onSafeCalled(t)
        null
    }
}

fun String?.uriAsPath() : String? {
    try {
        Uri.parse(this).run {
            return if (query.isNullOrBlank()) path else "$path?$query"
        }
    } catch (t : Throwable) {
        App.delegate().onSafeCalled(t)
        return null
    }
}

fun String.isInt() : Boolean {
    try {
        // Only a NumberFormatException from the Integer constructor counts as not an int.
        Integer(this)
        return true
    } catch (t : NumberFormatException) {
        return false;
    }
}

fun String?.encode() : String? = try {
    URLEncoder.encode(this, "UTF-8")
} catch (t : Throwable) {
    App.delegate().onSafeCalled(t)
    null
}
