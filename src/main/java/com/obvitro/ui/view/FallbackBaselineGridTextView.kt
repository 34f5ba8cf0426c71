/*
 * Text view that swaps in the Sailec typeface before the base class's initialize runs. The bold
 * variant is chosen only when the current typeface is bold.
 */
package com.obvitro.ui.view

import android.content.Context
import android.util.AttributeSet
import com.obvitro.util.FontCache

/**
 * Applies the Sailec font, keeping the bold style of the current typeface
 */
open class FallbackBaselineGridTextView : BaselineGridTextView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initialize(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // A null current typeface counts as not bold.
        typeface = FontCache.sailec(typeface?.isBold ?: false)
        super.initialize(context, attrs, defStyleAttr, defStyleRes)
    }
}
