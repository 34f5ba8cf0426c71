/*
 * String helpers for display and identity. They highlight a matching fragment with color and bold
 * spans, turn a string into a numeric id from its hash, and make country codes and snake_case
 * readable. They also wrap a path as a File, a Uri or a routing Bundle.
 */
package com.obvitro.extensions

import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.cybetor.obvitro.plus.App
import com.obvitro.router.Router
import java.io.File
import java.util.Locale

fun String.lightWith(textFragment : String?,
                     textColor: Int = Color.parseColor("#99ffffff"),
                     highlightedTextColor: Int = Color.parseColor("#ffffffff")): SpannableStringBuilder {

    val spannable = SpannableStringBuilder(this)

    if (textFragment == null || textFragment.isNullOrBlank()) {
        spannable.setSpan(ForegroundColorSpan(highlightedTextColor), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable

    } else {
        spannable.setSpan(ForegroundColorSpan(textColor), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // Only the first case-insensitive match is styled, and end adds the fragment's length. For
    // example, "Cape Town" with "town" gives start 5 and end 9.
    val start = toLowerCase().indexOf(textFragment.toLowerCase())
    val end = start + textFragment.length

    if (start > -1) {
        spannable.setSpan(
                StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(
                ForegroundColorSpan(highlightedTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}

/**
 * Null maps to 0, and anything else maps to the absolute value of its hash. Different strings can
 * share a hash, so these ids are not guaranteed unique.
 */
fun String?.toID():Long {
    if (this == null) {
        return 0L
    }

    return Math.abs(hashCode()).toLong()
}

/**
 * Converts a country code to the full country name in English.
 *
 * eg. "US" -> "United States"
 */
fun String?.toCountryName(): String {
    // Null yields an empty string instead of a lookup.
    return if (this == null) "" else Locale("", this).getDisplayCountry(Locale.US);
}

/**
 * Convert snake_case string to capitalized words. eg. "south_africa"
 * will become "South Africa"
 */
fun String?.desnake(): String {
    // Only the first character of each piece is upper-cased. For example, "SOUTH_africa" becomes
    // "SOUTH Africa".
    return this?.split("_")?.joinToString(" ") { it.capitalize() } ?: ""
}

fun String.asFile() = File(this)

fun String.asUri() : Uri = asFile().asUri()

/**
 * The Router is obtained from App.the(), so the app instance must already be available.
 */
fun String.asPathBundle(): Bundle = Router.from(App.the()).outputFor(this)
