/*
 * Wraps a drawable and draws it only while shouldDraw is true. drawIt and dontDrawIt flip the flag
 * and invalidate, so the change appears on the next draw.
 */
package com.obvitro.ui.view

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.cybetor.obvitro.plus.drawables.DrawableWrapper
import com.obvitro.ui.util.lollipopDrawableConstantState

internal class DrawItDrawable(wrapped: Drawable) : DrawableWrapper(wrapped) {

    internal var shouldDraw = true

    fun drawIt() {
        shouldDraw = true
        invalidateSelf()
    }

    fun dontDrawIt() {
        shouldDraw = false
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if(shouldDraw) {
            super.draw(canvas)
        }
    }

    override fun getConstantState(): ConstantState? {
        return lollipopDrawableConstantState() ?: super.getConstantState()
    }
}
