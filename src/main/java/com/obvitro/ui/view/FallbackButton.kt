/*
 * Button whose constructors each apply the Sailec typeface after the base constructor has read its
 * XML attributes and style.
 */
package com.obvitro.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.obvitro.util.FontCache

/**
 * Applies the Sailec font to the button, similar to [FallbackBaselineGridTextView]
 */
open class FallbackButton : AppCompatButton {
    constructor(context: Context) : super(context) {
        applyCustomFont()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyCustomFont()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyCustomFont()
    }
    /**
     * A null current typeface counts as not bold, so the regular variant is applied.
     */
    fun applyCustomFont() {
        typeface = FontCache.sailec(typeface?.isBold ?: false)
    }
}
