/*
 * Loads typefaces from assets by file name and keeps them in a map keyed by that name. Two faces
 * are loaded lazily on first use, and sailec picks one by boldness. The span helpers wrap a
 * string, or every title in a menu, in a CustomTypefaceSpan that covers the whole text.
 */
package com.obvitro.util

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.Menu
import com.obvitro.base.App
import com.obvitro.ui.util.CustomTypefaceSpan
import java.util.HashMap

class FontCache {
    companion object {
        /**
         * Only loads that succeed are stored, so a missing asset is never cached.
         */
        private val fontCache = HashMap<String, Typeface?>()

        val sailecLight by lazy { getTypeface("sailec_light.otf", App.the()) }
        val sailecBold by lazy { getTypeface("sailec_bold.ttf", App.the()) }
        fun sailec(isBold: Boolean) = if (isBold) sailecBold else sailecLight

        fun getTypeface(fontname: String, context: Context): Typeface? {
            // A cached face is returned at once; a failed load returns null and is tried again on
            // the next call.
            return fontCache[fontname]
                    ?: try {
                        val typeface = Typeface.createFromAsset(context.assets, fontname)
                        // Cache the loaded Typeface
                        fontCache[fontname] = typeface
                        typeface
                    } catch (e: Exception) {
                        return null
                    }

        }

        fun applyCustomFont(context: Context, menu: Menu) {
            val customFont = sailecLight
            // One span instance is set on every item's title.
            val cust = CustomTypefaceSpan(customFont)
            // For an empty menu the range is 0..-1, so the loop runs zero times.
            for (i in 0..(menu.size() - 1)) {
                val mi = menu.getItem(i)
                val mNewTitle = SpannableStringBuilder(mi.title)
                // The span runs from 0 to the full length with no flags, so the whole title gets
                // the face.
                mNewTitle.setSpan(cust, 0, mNewTitle.length, 0)
                menu.getItem(i).title = mNewTitle
            }
        }



        fun getCustomFontSpan(context: Context, text: String): SpannableStringBuilder {
            // Defaults to the light face.
            return getCustomFontSpan(context, text, false)
        }

        fun getCustomFontSpan(context: Context, text: String, isBold: Boolean): SpannableStringBuilder {

            val cust = CustomTypefaceSpan(sailec(isBold))

            val mNewTitle = SpannableStringBuilder(text)
            mNewTitle.setSpan(cust, 0, mNewTitle.length, 0)

            return mNewTitle
        }

        fun getCustomFontSpan(context: Context, resId: Int): SpannableStringBuilder {

            val text = context.resources.getString(resId)
            // Resolves the string resource first and then uses the light face.
            return getCustomFontSpan(context, text)

        }
    }
}
