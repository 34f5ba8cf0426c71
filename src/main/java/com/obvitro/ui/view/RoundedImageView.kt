/*
 * Image view that clips its drawn content to a rounded rectangle covering the whole view, with
 * corner radius Tools.dp2px(4).
 */
package com.obvitro.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.cybetor.obvitro.plus.utils.Tools

class RoundedImageView constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    var bitmap: Bitmap? = null
    /**
     * Set in onSizeChanged; onDraw dereferences it, so the view must be sized before it first
     * draws.
     */
    var rect: RectF? = null
    var radius: Float

    init {
        radius = Tools.dp2px(4).toFloat()
    }

    val clipPath = Path()
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect = RectF(0f, 0f, w.toFloat(), h.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        // The one path is reset and rebuilt every frame, so radius or size changes take effect;
        // clipping before super.onDraw rounds the image content.
        clipPath.reset()
        clipPath.addRoundRect(rect!!, radius, radius, Path.Direction.CW)
        canvas?.clipPath(clipPath)
        super.onDraw(canvas)
    }
}
