/*
 * A constant state whose newDrawable returns the same wrapped drawable instance each time, not a
 * fresh copy.
 */
package com.obvitro.ui.util

import android.graphics.drawable.Drawable

class LollipopDrawableConstantState(val drawable : Drawable) : Drawable.ConstantState() {
    override fun getChangingConfigurations(): Int {
        return 0
    }

    override fun newDrawable(): Drawable {
        return drawable
    }
}
