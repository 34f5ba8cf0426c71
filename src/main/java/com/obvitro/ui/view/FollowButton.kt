/*
 * Button that toggles between a not-following look (defaultText, checkmark gone, opaque
 * background) and a following look (activeText, visible checkmark, transparent background).
 * setFollowing either applies the look at once or runs two sequential phases: the old content
 * fades out, a listener swaps text and visibility while it is hidden, then the new content fades
 * in. Before any change, the running animation is stripped of listeners, ended and cancelled, so
 * each call takes over from the previous one. The optional listener fires only when an animated
 * change completes.
 */
package com.obvitro.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obvitro.extensions.bindView
import com.obvitro.extensions.dp
import com.obvitro.features.base.R
import com.obvitro.ui.util.AnimatorAdapter
import java.lang.ref.WeakReference

class FollowButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val text: TextView by bindView(R.id.follow_text)
    val checkmark: ImageView by bindView(R.id.follow_checkmark)
    val background: View by bindView(R.id.background)

    /**
     * The initializer does not run the custom setter, so no child view is touched before init
     * inflates the layout; later assignments show the new text at once, whatever the current
     * state.
     */
    var defaultText: String? = resources.getText(R.string.action_follow).toString()
        set(value) {
            field = value
            text.text = value
        }
    /**
     * Shown only when a follow transition applies it.
     */
    var activeText: String = resources.getText(R.string.action_following).toString()

    /**
     * Holds the last value passed to setFollowing, set before any animation starts.
     */
    var state = false

    /**
     * The combined two-phase animation currently running, or null; only setFollowing assigns it.
     */
    var animatorSet: AnimatorSet? = null

    fun setFollowing(value: Boolean, animate: Boolean, listener: (() -> Unit)? = null) {
        this.state = value
        if (value) {
            // Listeners go first so that ending the old animation does not invoke the previous
            // caller's completion listener.
            animatorSet?.removeAllListeners()
            animatorSet?.end()
            animatorSet?.cancel()
            animatorSet = null
            if (animate) {
                val fadeOutBg = ObjectAnimator.ofFloat(background, "alpha", 0f)
                val textFadeOut = ObjectAnimator.ofFloat(text, "alpha", 0f)
                val fadeOutAnimators = AnimatorSet()
                fadeOutAnimators.playTogether(fadeOutBg, textFadeOut)
                fadeOutAnimators.setDuration(ANIMATION_DURATION)
                // The phase-one listener reaches the button only through this weak reference
                // rather than holding it strongly.
                val ref: WeakReference<FollowButton> = WeakReference<FollowButton>(this)
                fadeOutAnimators.addListener(object : AnimatorAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        val button: FollowButton? = ref.get()
                        if (button != null) {
                            // The swap happens while the text is invisible; the checkmark becomes
                            // visible at alpha 0 and the text is pinned to alpha 0, so phase two
                            // starts both from transparent.
                            button.text.text = button.activeText
                            button.checkmark.visibility = VISIBLE
                            button.checkmark.alpha = 0f

                            button.text.alpha = 0f
                        }
                    }
                })
                // Phase two fades the text 0→1 and slides it from -4dp to 0 while the checkmark
                // fades 0→1. With ANIMATION_DURATION 275, the whole follow animation lasts 550 ms.
                val checkmarkFadeIn = ObjectAnimator.ofFloat(text, "alpha", 0f, 1f)
                val textFadeIn = ObjectAnimator.ofFloat(checkmark, "alpha", 0f, 1f)
                val textTranslateIn =
                    ObjectAnimator.ofFloat(text, "translationX", -4.dp.toFloat(), 0f)
                val fadeInAnimators = AnimatorSet()
                fadeInAnimators.playTogether(checkmarkFadeIn, textFadeIn, textTranslateIn)
                fadeInAnimators.setDuration(ANIMATION_DURATION)
                animatorSet = AnimatorSet()
                animatorSet!!.playSequentially(fadeOutAnimators, fadeInAnimators)
                animatorSet!!.addListener(object : AnimatorAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // Runs once both phases have finished, unless a later setFollowing call
                        // removed this listener first.
                        listener?.invoke()
                    }
                })
                animatorSet!!.start()
            } else {
                // The immediate path writes the following look directly and never calls the
                // listener.
                text.text = activeText
                checkmark.visibility = VISIBLE
                background.alpha = 0f
            }
        } else {
            animatorSet?.removeAllListeners()
            animatorSet?.end()
            animatorSet?.cancel()
            animatorSet = null
            if (animate) {
                // Unfollow phase one fades out the checkmark and text while the text slides from 0
                // to -4dp.
                val checkmarkFadeOut = ObjectAnimator.ofFloat(checkmark, "alpha", 0f)
                val textFadeOut = ObjectAnimator.ofFloat(text, "alpha", 0f)
                val textTranslateOut =
                    ObjectAnimator.ofFloat(text, "translationX", 0f, -4.dp.toFloat())
                val fadeOutAnimators = AnimatorSet()
                fadeOutAnimators.playTogether(checkmarkFadeOut, textFadeOut, textTranslateOut)
                fadeOutAnimators.setDuration(ANIMATION_DURATION)
                val ref: WeakReference<FollowButton> = WeakReference<FollowButton>(this)
                fadeOutAnimators.addListener(object : AnimatorAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        val button: FollowButton? = ref.get()
                        if (button != null) {
                            // Restores defaults while hidden: checkmark alpha goes back to 1 so it
                            // is opaque when next shown, translation is reset, and the background
                            // is made visible at alpha 0 for phase two to fade in.
                            button.text.text = button.defaultText
                            button.checkmark.visibility = GONE
                            button.checkmark.alpha = 1f

                            button.text.translationX = 0f

                            // reset background & make sure it's visible
                            button.background.alpha = 0f
                            button.background.visibility = VISIBLE
                        }
                    }
                })
                // Both animators start from their current alpha, which is 0 after phase one, and
                // end at 1.
                val textFadeIn = ObjectAnimator.ofFloat(text, "alpha", 1f)
                val bgFadeIn = ObjectAnimator.ofFloat(background, "alpha", 1f)
                val fadeInAnimators = AnimatorSet()
                fadeInAnimators.playTogether(textFadeIn, bgFadeIn)
                fadeInAnimators.setDuration(ANIMATION_DURATION)
                animatorSet = AnimatorSet()
                animatorSet!!.playSequentially(fadeOutAnimators, fadeInAnimators)
                animatorSet!!.addListener(object : AnimatorAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        listener?.invoke()
                    }
                })
                animatorSet?.start()
            } else {
                // Immediate unfollow sets the not-following look directly, without calling the
                // listener.
                text.text = defaultText
                checkmark.visibility = GONE
                background.alpha = 1f
            }
        }
    }

    companion object {
        /**
         * Milliseconds per phase; setDuration on each AnimatorSet applies it to every child, so a
         * full transition takes twice this.
         */
        val ANIMATION_DURATION: Long = 275
    }

    init {
        // Inflates view_follow_button into this layout; the bound views and every animation depend
        // on its ids follow_text, follow_checkmark and background.
        inflate(context, R.layout.view_follow_button, this)
    }
}
