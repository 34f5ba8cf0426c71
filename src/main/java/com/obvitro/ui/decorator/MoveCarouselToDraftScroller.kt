/*
 * Smooth scroller that moves by an offset held in a shared reference, and clears the decorator's
 * smoothScrolling flag when the scroll stops.
 */
package com.obvitro.ui.decorator

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearSmoothScroller

import kotlin.jvm.internal.Ref

internal class MoveCarouselToDraftScroller(private val offset: Ref.IntRef,
                                  context: Context,
                                  private val decorator: MultiComposeUIDecorator,
                                  private val positionInGroup: PositionInGroup): LinearSmoothScroller(context) {
    override fun onStop() {
        super.onStop()
        decorator.smoothScrolling = false
    }

    override fun calculateDxToMakeVisible(view: View?, snapPreference: Int): Int {
        // Ignores the view and the snap preference. The offset is read at the moment of the call,
        // so later writes to the reference take effect.
        return offset.element
    }
}
