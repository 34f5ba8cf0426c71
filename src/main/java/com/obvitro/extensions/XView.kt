/*
 * View geometry and listener helpers. They give a view's center and bounds in window coordinates
 * from getLocationInWindow plus its size, test whether a point lies in a rectangle, set a click
 * handler from a function reference, and run a callback once on the next layout.
 */
package com.obvitro.extensions

import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import kotlin.reflect.KFunction

/**
 * Half the size uses integer division. For example, a 5px-wide view at x=10 gives a center x of
 * 12.
 */
fun findViewCenter(view: View): PointF {
    val mLocation = IntArray(2)
    view.getLocationInWindow(mLocation)
    return PointF().apply {
        set((mLocation[0] + view.width / 2).toFloat(), (mLocation[1] + view.height / 2).toFloat())
    }
}

fun findViewRect(view: View) : RectF {
    val mLocation = IntArray(2)
    view.getLocationInWindow(mLocation)
    return RectF(mLocation[0].toFloat(),
            mLocation[1].toFloat(),
            (mLocation[0] + view.width).toFloat(),
            (mLocation[1] + view.height).toFloat())
}

fun View.viewCenter() = findViewCenter(this)

fun View.viewRect() = findViewRect(this)

fun View.viewSize() = Point(width, height)

fun RectF.contains(center: PointF) = contains(center.x, center.y)

// write-only: the getter always returns null
var View.onTap: KFunction<Unit>?
    get() = null
    set(value) {
        // The function reference is wrapped in an OnClickListener, and assigning null clears the
        // click listener.
        setOnClickListener((value as ((view: View) -> Unit)?)?.let { f -> View.OnClickListener { view -> f(view) } })
    }

fun <T: View> T.doOnNextLayout(action: (view: T) -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The listener removes itself first, so the action runs only on the next layout pass,
            // not on later ones.
            view.removeOnLayoutChangeListener(this)
            action(view as T)
        }
    })
}
