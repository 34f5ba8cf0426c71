/*
 * Runs an image transition around an activity. On a fresh start it reads the thumbnail's screen
 * position and size from the intent extras and waits for the first layout pass. It then grows a
 * rounded image from that spot to fill the screen's width (portrait) or height (landscape), fades
 * in the background, and swaps in a zoomable view. A single tap or a back press starts the exit
 * 200 ms later: the image swaps back, shrinks onto the thumbnail that the last presenter now
 * shows, and the activity finishes with no system transition. The views are bound in onPostCreate
 * and unbound in onDestroy, so they can only be used between those two calls.
 */
package com.obvitro.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.utils.Tools
import com.cybetor.obvitro.plus.widgets.PicassoZoomView
import com.obvitro.base.App
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.ui.view.RoundedImageView
import com.obvitro.utils.Threading
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import java.lang.ref.WeakReference

/**
 * Also listens for single taps on the zoomable view; the listener is set at the end of
 * onPostCreate and cleared in onDestroy.
 */
open class FullscreenTransitionDecorator : ActivityDeco(), ImageViewTouch.OnImageViewTouchSingleTapListener {

    @BindView(R.id.background) lateinit var background: View
    @BindView(com.obvitro.addon.R.id.image) lateinit var imageView: RoundedImageView
    @BindView(R.id.image_zoom) lateinit var zoomImageView: PicassoZoomView

    /**
     * The thumbnail's on-screen start point from the intent extras; it is set only on a fresh
     * start and is not saved with the instance state.
     */
    var startX: Int = 0
    var startY: Int = 0

    /**
     * Only the ratio of these two values is used, to size the full-screen image; they are the only
     * fields saved across a state save.
     */
    var imageWidth: Int = 0
    var imageHeight: Int = 0

    // status bar offset applied to vertical positions
    var statusBarCorrection: Int = 0

    /**
     * Duration in milliseconds, shared by the entry and exit animator sets.
     */
    val ANIM_DURATION = 500L

    var rootLayout: FrameLayout? = null

    protected var unbinder: Unbinder? = null
    /**
     * Kept so backPressed can ignore presses while the exit animation is still running.
     */
    var exitAnimator: AnimatorSet? = null

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // The content frame holds the layout, so the ButterKnife bindings are resolved inside it.
        rootLayout = decorated.findViewById(android.R.id.content)
        unbinder = ButterKnife.bind(this, rootLayout!!)
        // The correction is set only below API 21; on later versions it stays 0 until exitActivity
        // sets it.
        if (Build.VERSION.SDK_INT < 21) {
            statusBarCorrection = DeviceInfo.get((decorated as BaseActivity).application).statusBarHeight
        }

        // A null bundle means a fresh launch, which is the only case that plays the entry
        // animation.
        if (savedInstanceState == null) {
            val intent = (decorated as BaseActivity).intent
            val bundle = intent.extras ?: Bundle()

            val x = bundle.getInt("Navigate.KEY_X", 0)
            val y = bundle.getInt("Navigate.KEY_Y", 0)
            imageWidth = bundle.getInt("Navigate.KEY_WIDTH", 0)
            imageHeight = bundle.getInt("Navigate.KEY_HEIGHT", 0)

            startX = x
            startY = y

            // This waits for layout so that imageView.measuredWidth/Height are real start values
            // for the size animators; the listener removes itself, so the expansion runs once.
            rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rootLayout?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                    expandThumbAndStuff(x, y)
                }
            })
        } else {
            // restored from saved state
            background.alpha = 1f
            // A restored instance has no animation: the zoomable view is shown at once, and the
            // plain image is only sized.
            imageView.visibility = View.INVISIBLE
            zoomImageView.visibility = View.VISIBLE

            // These reads have no defaults, so a missing key gives 0.
            imageWidth = savedInstanceState.getInt("Navigate.KEY_WIDTH")
            imageHeight = savedInstanceState.getInt("Navigate.KEY_HEIGHT")

            val layoutParams = imageView.layoutParams
            // In portrait the image fills the width, and the height follows the ratio, e.g. a
            // 1080-wide screen with a 400x300 image gives 810. In landscape it fills the height
            // minus the correction, e.g. 1080 tall with 0 correction gives 1440 wide.
            if (DeviceInfo.get((decorated as BaseActivity).application).isPortrait) {
                layoutParams.width = DeviceInfo.get(imageView).widthPixels
                layoutParams.height = (DeviceInfo.get((decorated as BaseActivity).application).widthPixels.toFloat() * imageHeight / imageWidth).toInt()
            } else {
                layoutParams.width = ((DeviceInfo.get((decorated as BaseActivity).application).heightPixels - statusBarCorrection).toFloat() * imageWidth / imageHeight).toInt()
                layoutParams.height = DeviceInfo.get(imageView).heightPixels - statusBarCorrection
            }
            imageView.layoutParams = layoutParams
        }

        zoomImageView.setSingleTapListener(this)
    }

    private fun expandThumbAndStuff(cx: Int, cy: Int) {
        // The image is placed on the thumbnail before any frame is drawn, so the animation starts
        // exactly over it.
        imageView.x = startX.toFloat()
        imageView.y = startY.toFloat()

        // Half of the navigation bar size is added to the centering offsets below.
        val navDimen = DeviceInfo.get((decorated as BaseActivity).application).navigationBarDimensions
        val heightAnimator: ValueAnimator
        val widthAnimator: ValueAnimator
        val moveX: PropertyValuesHolder
        val moveY: PropertyValuesHolder
        // translate according to screen size:
        if (DeviceInfo.get((decorated as BaseActivity).application).isPortrait) {
            // The target size is computed the same way as in the restored branch of onPostCreate.
            val maxHeight = (DeviceInfo.get((decorated as BaseActivity).application).widthPixels.toFloat() * imageHeight / imageWidth).toInt()
            heightAnimator = ValueAnimator.ofInt(imageView.measuredHeight, maxHeight)
            widthAnimator = ValueAnimator.ofInt(imageView.measuredWidth, DeviceInfo.get(imageView).widthPixels)

            moveX = PropertyValuesHolder.ofFloat(View.X, startX.toFloat(), 0f)

            val centerFrom = startY.toFloat() - statusBarCorrection
            // This centers the image vertically, e.g. 1920 screen height, 810 image height, 0
            // correction, 0 nav bar gives (1920-810)/2 = 555.
            val centerTo = ((DeviceInfo.get((decorated as BaseActivity).application).heightPixels - maxHeight) / 2f) - (statusBarCorrection / 2f) + (navDimen.y / 2f)
            moveY = PropertyValuesHolder.ofFloat(View.Y, centerFrom, centerTo)
        } else {
            val maxWidth = ((DeviceInfo.get((decorated as BaseActivity).application).heightPixels - statusBarCorrection).toFloat() * imageWidth / imageHeight).toInt()
            // The landscape target height includes the navigation bar height, while the target
            // width ignores it.
            heightAnimator = ValueAnimator.ofInt(imageView.measuredHeight, DeviceInfo.get(imageView).heightPixels - statusBarCorrection + navDimen.y)
            widthAnimator = ValueAnimator.ofInt(imageView.measuredWidth, maxWidth)

            // This centers horizontally, e.g. 2280 wide with a 1440-wide image and no nav bar
            // gives 420.
            val centerTo = ((DeviceInfo.get((decorated as BaseActivity).application).widthPixels - maxWidth) / 2f) + (navDimen.x / 2f)
            moveX = PropertyValuesHolder.ofFloat(View.X, startX.toFloat(), centerTo)
            moveY = PropertyValuesHolder.ofFloat(View.Y, startY.toFloat() - statusBarCorrection, 0f)
        }

        // Position moves through View.X/Y on one ObjectAnimator, while size changes through layout
        // params in separate listeners.
        val pivotMoveAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView, moveX, moveY)

        // Each frame writes the layout params back, which requests a new layout at the animated
        // size.
        heightAnimator.addUpdateListener { valueAnimator ->
            val layoutParams = imageView.layoutParams
            layoutParams.height = valueAnimator.animatedValue as Int
            imageView.layoutParams = layoutParams
        }

        widthAnimator.addUpdateListener { valueAnimator ->
            val layoutParams = imageView.layoutParams
            layoutParams.width = valueAnimator.animatedValue as Int
            imageView.layoutParams = layoutParams
        }

        // The corner radius shrinks from 4dp to 0, so the full-screen image ends with square
        // corners.
        val cornersAnimator = ValueAnimator.ofFloat(Tools.dp2px(4).toFloat(), 0f)
        cornersAnimator.addUpdateListener { valueAnimator -> imageView.radius = valueAnimator.animatedValue as Float }

        val bgAlphaAnimator = ValueAnimator.ofFloat(0f, 1.0f)
        bgAlphaAnimator.addUpdateListener { background.alpha = bgAlphaAnimator.animatedValue as Float }

        val anim = AnimatorSet()
        anim.playTogether(
                heightAnimator,
                widthAnimator,
                cornersAnimator,
                pivotMoveAnimator,
                bgAlphaAnimator)
        anim.duration = ANIM_DURATION
        // The listener holds only a weak reference, so a running animation does not keep this
        // decorator reachable.
        val reference = WeakReference(this)
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The source thumbnail is hidden while the copy moves, so only one image is seen.
                reference.get()?.setThumbVisibility(View.INVISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                // hand over from the animated image to the zoomable one
                reference.get()?.imageView?.visibility = View.INVISIBLE
                reference.get()?.zoomImageView?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.start()
    }

    /**
     * If Tools.findLastPresenter returns null, this finishes the activity as a side effect and
     * returns null; otherwise it looks up image_preview in that presenter's view.
     */
    fun getThumb(): View? {
        val currentPresenter = Tools.findLastPresenter(decorated) ?: run {
            decorated.finish()
            return null
        }
        return currentPresenter.view().findViewById(R.id.image_preview)
    }

    /**
     * Without a thumbnail the array stays [0, 0], so the image would aim at the top-left corner.
     */
    fun getThumbLocation(): IntArray {
        val position = IntArray(2)
        getThumb()?.getLocationOnScreen(position)
        return position
    }

    /**
     * Failures are passed to the App delegate instead of being thrown into animator callbacks.
     */
    fun setThumbVisibility(visibility: Int) {
        try {
            getThumb()?.let { thumb ->
                thumb.visibility = visibility
            }
        } catch (throwable: Throwable) {
            App.delegate().onSafeCalled(throwable)
        }
    }

    /**
     * The start position is not stored, which is why a restored instance never animates from the
     * thumbnail.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putInt("Navigate.KEY_WIDTH", imageWidth)
        outState?.putInt("Navigate.KEY_HEIGHT", imageHeight)
    }

    override fun onDestroy() {
        // The tap listener is cleared before unbinding, so no tap can reach exitActivity after
        // views are released.
        zoomImageView?.setSingleTapListener(null)

        unbinder?.unbind()
        unbinder = null

        rootLayout = null
        exitAnimator = null
        super.onDestroy()
    }

    override fun onSingleTapConfirmed() {
        // The exit starts 200 ms after the tap is confirmed.
        Threading.UI.postDelayed(Runnable {
            exitActivity()
        }, 200)
    }

    override fun backPressed(): Boolean {
        // Always returns true, so the default back handling never runs; presses during a running
        // exit are swallowed, but earlier presses can each schedule another exitActivity.
        if (exitAnimator != null && exitAnimator!!.isRunning) return true
        Threading.UI.postDelayed(Runnable {
            exitActivity()
        }, 200)
        return true
    }

    /**
     * Returns the started set, or null when setup threw and the activity was finished with no
     * animation.
     */
    fun exitActivity(): AnimatorSet? {
        return try {
            // The correction is re-read from the device here; portrait then sets it to 0, and
            // landscape keeps the status bar height.
            statusBarCorrection = DeviceInfo.get((decorated as BaseActivity).application).statusBarHeight

            zoomImageView.visibility = View.GONE
            // The views swap back so the plain image can be animated while the zoomable view is
            // gone.
            imageView.visibility = View.VISIBLE

            // The IntArray is unpacked through component1/component2 into the screen x and y.
            val (thumbX, thumbY) = getThumbLocation()

            val heightAnimator: ValueAnimator
            val widthAnimator: ValueAnimator
            val moveX: PropertyValuesHolder
            val moveY: PropertyValuesHolder
            val navDimen = DeviceInfo.get((decorated as BaseActivity).application).navigationBarDimensions
            if (DeviceInfo.get((decorated as BaseActivity).application).isPortrait) {
                // With the correction at 0, both centerFrom and centerTo use raw screen
                // coordinates in portrait.
                statusBarCorrection = 0
                val maxHeight = (DeviceInfo.get((decorated as BaseActivity).application).widthPixels.toFloat() * imageHeight / imageWidth).toInt()

                // getThumb() is looked up again for each size. If the thumb has gone, the `!!`
                // throws, and the outer catch finishes the activity without animation and returns null.
                widthAnimator = ValueAnimator.ofInt(DeviceInfo.get(imageView).widthPixels, getThumb()!!.width)
                heightAnimator = ValueAnimator.ofInt(maxHeight, getThumb()!!.height)

                // This matches the entry's target center, but with a correction of 0.
                val centerFrom = ((DeviceInfo.get((decorated as BaseActivity).application).heightPixels - maxHeight) / 2f) - (statusBarCorrection / 2f) + (navDimen.y / 2f)
                val centerTo = thumbY - statusBarCorrection.toFloat()
                moveX = PropertyValuesHolder.ofFloat(View.X, 0f, thumbX.toFloat())
                moveY = PropertyValuesHolder.ofFloat(View.Y, centerFrom, centerTo)
            } else {
                // In landscape, maxWidth uses the status bar height read above, even on API 21+.
                val maxWidth = ((DeviceInfo.get((decorated as BaseActivity).application).heightPixels - statusBarCorrection).toFloat() * imageWidth / imageHeight).toInt()
                widthAnimator = ValueAnimator.ofInt(maxWidth, getThumb()!!.width)
                // The start height is the full pixel height, with no correction or navigation bar
                // added.
                heightAnimator = ValueAnimator.ofInt(DeviceInfo.get(imageView).heightPixels, getThumb()!!.height)

                val centerFrom = ((DeviceInfo.get((decorated as BaseActivity).application).widthPixels - maxWidth) / 2f) + (navDimen.x / 2f)
                moveX = PropertyValuesHolder.ofFloat(View.X, centerFrom, thumbX.toFloat())
                // In landscape the vertical end is the raw thumbnail y, with no correction
                // subtracted.
                moveY = PropertyValuesHolder.ofFloat(View.Y, 0f, thumbY.toFloat())
            }

            val pivotMoveAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView, moveX, moveY)

            // Each frame's update is wrapped, so a failure is reported to the App delegate instead
            // of leaving the animation callback.
            widthAnimator.addUpdateListener { valueAnimator ->
                try {
                    val layoutParams = imageView.layoutParams
                    layoutParams.width = valueAnimator.animatedValue as Int
                    imageView.layoutParams = layoutParams
                } catch (throwable: Throwable) {
                    App.delegate().onSafeCalled(throwable)
                }
            }

            heightAnimator.addUpdateListener { valueAnimator ->
                try {
                    val layoutParams = imageView.layoutParams
                    layoutParams.height = valueAnimator.animatedValue as Int
                    imageView.layoutParams = layoutParams
                } catch (throwable: Throwable) {
                    App.delegate().onSafeCalled(throwable)
                }
            }

            // The radius grows back to 4dp to match the rounded thumbnail.
            val cornersAnimator = ValueAnimator.ofFloat(0f, Tools.dp2px(4).toFloat())
            cornersAnimator.addUpdateListener { valueAnimator ->
                try {
                    imageView.radius = valueAnimator.animatedValue as Float
                } catch (throwable: Throwable) {
                    App.delegate().onSafeCalled(throwable)
                }
            }

            val bgAlphaAnimator = ValueAnimator.ofFloat(1.0f, 0f)
            bgAlphaAnimator.addUpdateListener {
                try {
                    background.alpha = bgAlphaAnimator.animatedValue as Float
                } catch (throwable: Throwable) {
                    App.delegate().onSafeCalled(throwable)
                }
            }

            val reference = WeakReference(this)
            // Assigned before start, so backPressed can see isRunning during the exit.
            exitAnimator = AnimatorSet()
            exitAnimator?.playTogether(
                    heightAnimator,
                    widthAnimator,
                    cornersAnimator,
                    pivotMoveAnimator,
                    bgAlphaAnimator)
            exitAnimator?.duration = ANIM_DURATION
            exitAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    reference.get()?.setThumbVisibility(View.INVISIBLE)
                }

                // The thumbnail is shown again before finishing, and overridePendingTransition(0,
                // 0) stops a system close animation from playing after this one.
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        reference.get()?.setThumbVisibility(View.VISIBLE)
                        reference.get()?.background?.visibility = View.GONE
                        reference.get()?.decorated?.finish()
                        reference.get()?.decorated?.overridePendingTransition(0, 0)
                    } catch (throwable: Throwable) {
                        App.delegate().onSafeCalled(throwable)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            exitAnimator?.start()
            exitAnimator
        } catch (throwable: Throwable) {
            App.delegate().onSafeCalled(throwable)
            decorated.finish()
            null
        }
    }
}
