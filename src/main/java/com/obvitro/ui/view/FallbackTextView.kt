/*
 * Text view that, on construction, adds 8sp of extra line spacing while keeping the current
 * multiplier. It also switches to a FontCache.sailec typeface of the same boldness, and setBold
 * changes that weight later.
 */
package com.obvitro.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.obvitro.extensions.sp
import com.obvitro.util.FontCache

open class FallbackTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        applyCustomFont(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyCustomFont(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyCustomFont(attrs)
    }

    fun applyCustomFont(attrs: AttributeSet?) {
        // apply a custom line spacing
        setLineSpacing(8.sp.toFloat(), lineSpacingMultiplier)
        // Boldness comes from the typeface the superclass set up; null means regular.
        val isBold = if (typeface != null) typeface.isBold else false
        typeface = FontCache.sailec(isBold)
    }

    /**
     * Replaces the whole typeface, so only the bold flag passed here carries over.
     */
    fun setBold(isBold: Boolean) {
        typeface = FontCache.sailec(isBold)
    }
}
