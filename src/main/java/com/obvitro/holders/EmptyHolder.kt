/*
 * Shows an empty state with a title, a subtitle and an icon, and for some ids keeps the icon
 * turning. bind picks the icon and then starts or stops the animation. triggerAnimation runs one
 * random three-second turn, and WeakListener starts the next turn when each one ends, while the
 * view is attached. animationRunning keeps a second turn from starting while one is still running.
 */
package com.obvitro.holders

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.cybetor.obvitro.plus.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.sdk.Empty
import com.obvitro.ui.util.AnimatorAdapter

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

@Layout(R.layout.row_empty)
class EmptyHolder(itemView: View?) : GenericHolder<Empty>(itemView) {

    /**
     * Only these ids make the icon rotate; any other id stops the rotation and sets the icon
     * upright.
     */
    val IDS_TO_ANIMATE = listOf(Empty.ID_NO_CITY_FOUND, Empty.ID_NO_GPS_SIGNAL, Empty.ID_UNKNOWN_ERROR)

    @BindView(R.id.icon)
    lateinit var icon: ImageView

    @BindView(R.id.title)
    lateinit var title: TextView

    @BindView(R.id.subtitle)
    lateinit var subtitle: TextView

    var rotationAnimator: ObjectAnimator? = null

    val animationRunning = AtomicBoolean(false)

    /**
     * The id from the previous bind; the icon resource is set again only when the id changes, so
     * rebinding the same state keeps the current image.
     */
    var lastId: String? = null

    override fun create() {
        ButterKnife.bind(this, itemView)
    }

    override fun bind(f: Empty?, pos: Int) {
        title.text = f?.title
        subtitle.text = f?.subtitle

        // A null item has a null id, so it takes the else branch and gets the city icon.
        if (f?.id == Empty.ID_NO_VENUE_FOUND) {
            resetAnimation()
            if (lastId != f?.id)
                icon.setImageResource(R.drawable.vc_no_venue_found)
        } else {
            if (lastId != f?.id)
                icon.setImageResource(R.drawable.vc_no_city_found)
            triggerAnimation()
        }

        lastId = f?.id
    }

    override fun onViewDetachedFromWindow() {
        rotationAnimator?.cancel()
        rotationAnimator = null
        super.onViewDetachedFromWindow()
    }

    @Synchronized
    fun triggerAnimation() {
        if (data?.id !in IDS_TO_ANIMATE) {
            resetAnimation()
            return
        }
        if (animationRunning.get()) return

        animationRunning.set(true)

        // A random turn from -180 to 180 degrees, added to the current angle, so each turn starts
        // where the last one stopped.
        val deltaRotation = (Math.random() * 360f - 180f).toFloat()
        rotationAnimator = ObjectAnimator.ofFloat(icon, "rotation", icon.rotation, icon.rotation + deltaRotation);
        rotationAnimator?.duration = 3 * 1000L
        // The listener holds the holder only weakly, so a running animator does not keep a
        // discarded holder reachable.
        rotationAnimator?.addListener(WeakListener(WeakReference(this)))
        rotationAnimator?.interpolator = AccelerateDecelerateInterpolator()
        rotationAnimator?.start()
    }

    fun resetAnimation() {
        rotationAnimator?.cancel()
        rotationAnimator = null

        animationRunning.set(false)
        // Puts the icon back upright, so a later animation starts from 0 degrees.
        icon.rotation = 0f
    }

    class WeakListener(val _holder: WeakReference<EmptyHolder>) : AnimatorAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            try {
                // Each step calls get again, because the holder may be collected between steps;
                // errors are swallowed so the end callback never throws.
                _holder.get()?.rotationAnimator = null
            } catch (e: Throwable) {
            }

            try {
                _holder.get()?.animationRunning?.set(false)
            } catch (e: Throwable) {
            }

            try {
                // Restarting only while attached stops the turns once the view leaves the window.
                if (_holder.get()?.itemView?.isAttachedToWindow == true) {
                    _holder.get()?.triggerAnimation()
                }
            } catch (e: Throwable) {
            }
        }

        override fun onAnimationCancel(animation: Animator?) {
            // Only clears the flag; the animator field is cleared by the caller of cancel or by
            // onAnimationEnd.
            _holder.get()?.animationRunning?.set(false)
        }
    }
}
