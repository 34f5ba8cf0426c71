/*
 * Decides, on each scroll event, whether the parent RecyclerView may intercept touches, so a
 * horizontal drag stays with the child view. The list is held through a WeakReference, so this
 * listener does not keep the list alive.
 */
package com.obvitro.holders

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class GestureListener(ref: RecyclerView): GestureDetector.SimpleOnGestureListener() {
    val rv: WeakReference<RecyclerView>
    /**
     * This is the vertical threshold per scroll event: if distanceY is 12 and distanceX is 3,
     * interception is allowed again, but if distanceY is 8, neither branch runs.
     */
    val Y_BUFFER = 10
    init {
        rv = WeakReference<RecyclerView>(ref)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if(Math.abs(distanceX) > Math.abs(distanceY)) // horizontal scroll: keep the list from intercepting
            rv.get()?.requestDisallowInterceptTouchEvent(true)
        else if (Math.abs(distanceY) > Y_BUFFER)// no need to request flag for each frame
            rv.get()?.requestDisallowInterceptTouchEvent(false)
        // The base SimpleOnGestureListener returns false, so the event is not reported as
        // consumed.
        return super.onScroll(e1, e2, distanceX, distanceY)
    }
}
