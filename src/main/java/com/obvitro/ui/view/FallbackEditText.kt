/*
 * Edit text that replaces its typeface with a FontCache.sailec one in every constructor, keeping
 * whether the inflated typeface was bold. Below Android P, getHint reads TextView's private mHint
 * field by reflection instead of calling the superclass.
 */
package com.obvitro.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.obvitro.util.FontCache
import com.google.android.material.textfield.TextInputEditText

open class FallbackEditText : TextInputEditText {
    constructor(context: Context) : super(context) {
        applyCustomFont()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyCustomFont()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyCustomFont()
    }

    fun applyCustomFont() {
        // A null typeface counts as not bold.
        val isBold = if (typeface != null) typeface.isBold else false
        typeface = FontCache.sailec(isBold)
    }

    override fun getHint(): CharSequence? {
        // On API 28 and above the superclass hint is returned unchanged; any exception from the
        // reflection path falls back to super.getHint().
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) super.getHint() else try {
            getSuperHintHack()
        } catch (e: Exception) {
            super.getHint()
        }
    }

    // reads TextView's private hint field directly via reflection
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    private fun getSuperHintHack(): CharSequence? {
        val TextView = TextView::class.java
        val mHintField = TextView.getDeclaredField("mHint")
        mHintField.isAccessible = true
        // Returns null when the field holds something other than a CharSequence.
        return mHintField[this] as? CharSequence
    }
}
