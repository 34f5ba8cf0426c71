/*
 * Lays out and fills the compose screen's image preview, using a small rounded thumbnail on
 * landscape phones and a full-width image otherwise. onTakeView picks which views are visible and
 * registers a global layout listener on the visible one. Each layout pass sizes the wrapper and
 * calls populateImage, which asks Picasso to load the draft's selected image into whichever views
 * already have a height. The shared loadingPhoto callback hides the loading views through weak
 * references that populateImage sets before any load starts. Pending Picasso requests are
 * cancelled when the view is dropped or the scope ends.
 */
package com.obvitro.ui.decorator

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import butterknife.BindView
import butterknife.OnClick

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.ui.util.RoundedCornersTransformation
import com.obvitro.ui.view.AdvImageView
import com.obvitro.upload.model.UImage
import com.obvitro.upload.model.load

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import io.realm.ObjectChangeSet

import java.lang.ref.WeakReference

/**
 * Decorator responsible for the compose image layout
 * in portrait and landscape
 */
class ComposeImageViewDecorator : DraftBindableDeco(), ViewTreeObserver.OnGlobalLayoutListener {

    @BindView(R.id.iv_compose) lateinit var image: ImageView
    @BindView(R.id.iv_image_small) lateinit var smallImage: ImageView
    @BindView(R.id.compose_wrapper) lateinit var imageWrapper: RelativeLayout
    @BindView(R.id.small_image_wrapper) lateinit var smallImageWrapper: View
    @BindView(com.obvitro.sdk.R.id.progress_bar) lateinit var progressBar: ProgressBar
    @BindView(R.id.progress_bar_small) lateinit var progressBarSmall: ProgressBar
    @BindView(R.id.loading_layout) lateinit var loadingLayout: View

    override fun onTakeView(v: View, savedViewState: Bundle?) {
        super.onTakeView(v, savedViewState)

        val deviceInfo = DeviceInfo.get(v)!!
        // Only phones in landscape get the thumbnail layout; tablets in any orientation and phones
        // in portrait get the large image. The thumbnail branch also calls populateImage at once,
        // which loads nothing until the thumbnail has a measured height.
        if (!deviceInfo.isTablet && deviceInfo.isLandscape) {
            image.visibility = View.GONE
            imageWrapper.visibility = View.GONE
            smallImageWrapper.visibility = View.VISIBLE
            progressBarSmall.visibility = View.VISIBLE
            smallImage.viewTreeObserver.addOnGlobalLayoutListener(this)
            populateImage()
        } else {
            image.visibility = View.VISIBLE
            imageWrapper.visibility = View.VISIBLE
            smallImageWrapper.visibility = View.GONE
            progressBarSmall.visibility = View.GONE
            image.viewTreeObserver.addOnGlobalLayoutListener(this)
        }

        // -1 as an ARGB colour int is opaque white, so both spinners are tinted white.
        progressBar.indeterminateDrawable.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP)
        progressBarSmall.indeterminateDrawable.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP)
    }

    private fun resize() {
        val layoutParams = imageWrapper.layoutParams as LinearLayout.LayoutParams
        val deviceInfo = DeviceInfo.get(decorated.activity() as Context)
        if (deviceInfo.isLandscape) {
            // In landscape the wrapper takes half the screen height. Otherwise resizeRatio derives
            // it from the image view's current width.
            layoutParams.height = deviceInfo.heightPixels / 2
        } else {
            layoutParams.height = resizeRatio()
        }
        imageWrapper.layoutParams = layoutParams

        // simulate IV state change
        populateImage()
    }

    /**
     * Returns a height for image's current width. A stored ratio strictly between 1.3 and 1.5
     * wins: ratio 1.4 at width 1000 gives 1000 / 1.4 = 714. Failing that, pixel dimensions of
     * 1600x1200 (1.33) give 1000 * 0.75 = 750. Any other shape, or no draft or image, falls back
     * to 2/3, giving 666.
     */
    fun resizeRatio() = draft?.selectedImage?.let {
        val ratio = it.ratio
        val imageRatio = it.width.toFloat() / it.height.toFloat()
        var convert = ASPECT_RATIO_DEFAULT
        if (ratio != 0f && 1.3f < ratio && ratio < 1.5f) {
            convert = 1 / ratio
        } else if (1.3f < imageRatio && imageRatio < 1.5f && it.height != 0) {
            convert = it.height.toFloat() / it.width
        }
        (image.width * convert).toInt()
    } ?: (image.width * ASPECT_RATIO_DEFAULT).toInt()

    /**
     * Only the large image's listener is removed here. Errors from Picasso are ignored, so
     * dropping the view always reaches super.
     */
    override fun onDropView(v: View) {
        // unregister global layout listener
        image.viewTreeObserver.removeGlobalOnLayoutListener(this)

        // attempt to cancel Picasso requests
        try {
            Picasso.get().cancelRequest(image)
            Picasso.get().cancelRequest(smallImage)
        } catch (t: Throwable) {
        }

        super.onDropView(v)
    }

    override fun onExitScope() {
        // attempt to cancel Picasso requests
        try {
            Picasso.get().cancelRequest(image)
            Picasso.get().cancelRequest(smallImage)
        } catch (t: Throwable) {
        }

        super.onExitScope()
    }

    override fun onGlobalLayout() {
        // The listener stays registered until the large image has a height, so resize runs on
        // every layout pass before that.
        if (image.height > 0) {
            image.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }
        // we have size
        // do resize
        resize()

        // Loads the thumbnail once, on the first pass where it has a height, then stops listening.
        if (smallImage.height > 0) {
            smallImage.viewTreeObserver.removeGlobalOnLayoutListener(this)
            populateImage()
        }
    }

    override fun onImageChanged(image: UImage, changeSet: ObjectChangeSet?) {
        populateImage()
    }

    /**
     * Any Throwable is swallowed, including the one thrown by !! when there is no draft or
     * selected image, so that case loads nothing.
     */
    fun populateImage() {
        try {
            // load image into views
            draft!!.selectedImage!!.let { selectedImage ->

                if (!selectedImage.isRemote && !selectedImage.rendered) {
                    return
                }

                // Set before either into call, so loadingPhoto can rely on them being non-null.
                weakLoadingLayout = WeakReference(loadingLayout)
                weakProgressBarSmall = WeakReference(progressBarSmall)
                // Views without a height yet are skipped, because resize needs non-zero target
                // dimensions.
                if (image.height > 0) {
                    val load = Picasso.get().load(selectedImage, image.width)
                    val rc = load.resize(image.width, image.height)
                            .centerInside()
                    rc.into(image, loadingPhoto)
                }

                if (smallImage.height > 0) {
                    val loadSmall = Picasso.get().load(selectedImage, smallImage.width)
                    loadSmall.resize(smallImage.width, smallImage.height)
                            .centerCrop()
                            .transform(RoundedCornersTransformation(Tools.dp2px(4), 0))
                            .into(smallImage, loadingPhoto)
                }
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * One callback serves both loads, and the first success hides both loading views. onError
     * leaves them visible.
     */
    val loadingPhoto: Callback = object : Callback {
        override fun onSuccess() {
            weakLoadingLayout!!.get()?.visibility = View.GONE
            weakProgressBarSmall!!.get()?.visibility = View.GONE
        }

        override fun onError(e: Exception?) {}
    }

    /**
     * Weak references let the callback run without keeping views alive after the layout is gone.
     */
    var weakLoadingLayout: WeakReference<View>? = null
    var weakProgressBarSmall: WeakReference<ProgressBar>? = null

    @OnClick(R.id.small_image_wrapper)
    fun onClick(v: AdvImageView) {
        draft?.let {
            it.goFullscreen(v)
        }
    }

    companion object {
        /**
         * Default height is two thirds of the width.
         */
        private const val ASPECT_RATIO_DEFAULT = 2f / 3f
    }
}
