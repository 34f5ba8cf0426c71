/*
 * Draws a filled pill shape in one color after insetting the top and bottom of its bounds, with a
 * corner radius of half the remaining height.
 */
package com.obvitro.ui.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class BubbleDrawable(bgColor: Int, internal var paddingTop: Int, internal var paddingBottom: Int) : Drawable() {
    internal var paint: Paint = Paint()
    internal var rect: RectF = RectF()

    init {

        paint.style = Paint.Style.FILL
        paint.color = bgColor
    }

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        rect.top += paddingTop.toFloat()
        rect.bottom -= paddingBottom.toFloat()
        // Example: bounds 40 tall with paddingTop 4 and paddingBottom 6 leave a rect 30 tall, so
        // radius 15 turns both ends into full semicircles.
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
