/*
 * Multiline edit text that, once constructed, adds 8sp of extra line spacing and swaps in a
 * FontCache.sailec typeface with the same boldness as the one it started with.
 */
package com.obvitro.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.chips.MultilineEditText
import com.obvitro.extensions.sp
import com.obvitro.util.FontCache

class FallbackMultilineEditText : MultilineEditText {
    constructor(context: Context?) : super(context) {
        applyCustomFont(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyCustomFont(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        applyCustomFont(attrs)
    }

    /**
     * The spacing multiplier comes from Tools.getLineSpacingMultiplierSupport on API 16 and above
     * and is 1.0 below it.
     */
    fun applyCustomFont(attrs: AttributeSet?) {
        // apply a custom line spacing
        setLineSpacing(
            8.sp.toFloat(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) Tools.getLineSpacingMultiplierSupport(
                this
            ) else 1.0f
        )
        // Reads the typeface left by the superclass constructor; null is treated as regular
        // weight.
        val isBold = if (typeface != null) typeface.isBold else false
        typeface = FontCache.sailec(isBold)
    }
}
