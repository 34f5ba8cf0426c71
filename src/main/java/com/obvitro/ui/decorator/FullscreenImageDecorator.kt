/*
 * Shows the draft's selected image full screen once layout is done, with the cached transition
 * thumbnail as the placeholder. onEnterScope reads the GL texture size limit. onTakeView registers
 * a layout observer on the new view. onGlobalLayout loads the image into the zoom view, switching
 * to a software layer for oversized images, and then unregisters the observer. A single tap on the
 * zoom view asks the HideStatusBarDecorator to show the system bars.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import butterknife.BindView

import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver
import com.cybetor.obvitro.plus.utils.Tools
import com.cybetor.obvitro.plus.widgets.PicassoZoomView
import com.obvitro.addon.R
import com.obvitro.ui.util.BitmapCache
import com.obvitro.upload.model.UImage

import it.sephiroth.android.library.imagezoom.ImageViewTouch

import mortar.MortarScope

/**
 * Fullscreen.
 *
 * Shows current image full screen. Used in drafts.
 */
class FullscreenImageDecorator : DraftBindableDeco(), ViewTreeObserver.OnGlobalLayoutListener,
        ImageViewTouch.OnImageViewTouchSingleTapListener {

    @BindView(R.id.image) lateinit var imageView: ImageView
    @BindView(com.cybetor.obvitro.plus.R.id.image_zoom) lateinit var zoomImageView: PicassoZoomView
    internal var viewTreeObserver: SafeViewTreeObserver? = null
    /**
     * Default value, used until onEnterScope replaces it with Tools.getGLMaxTextureSize().
     */
    var textureLimit: Int = 2048

    /**
     * Lazy, so the lookup first runs on a single tap. The cast throws if no HideStatusBarDecorator
     * is among the decorators by then.
     */
    val hideStatusBarDeco: HideStatusBarDecorator by lazy {
        _getDecorators().getFirstDecoratorOfType(HideStatusBarDecorator::class.java) as HideStatusBarDecorator
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        textureLimit = Tools.getGLMaxTextureSize()
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // Dropping the observer of an earlier view first keeps only one registration alive.
        viewTreeObserver?.unregister()
        viewTreeObserver = SafeViewTreeObserver(view, this)
        viewTreeObserver?.register()
    }

    override fun onGlobalLayout() {
        // Requires a draft with a selected image; otherwise this throws.
        val uImage: UImage = draft?.selectedImage!!

        // get transition thumb bitmap
        val bitmap = BitmapCache.get()[decorated.activity().resources.getString(com.cybetor.obvitro.plus.R.string.transition_thumb)]

        // Example: a 3000x1500 image with a 2048 limit is too wide, so it gets a software layer.
        enableSoftwareRenderingIfNecessary(uImage.width, uImage.height)

        zoomImageView.setSingleTapListener(this)
        zoomImageView.setZoomedOut(true)
        zoomImageView.loadImage(bitmap, uImage.filename, uImage.isRemote, uImage.width, uImage.height)

        imageView.setImageBitmap(bitmap)

        viewTreeObserver?.unregister()
    }

    private fun enableSoftwareRenderingIfNecessary(width: Int, height: Int) {
        if (height > textureLimit || width > textureLimit) {
            // images beyond the GL texture limit are drawn in a software layer
            zoomImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    override fun onSingleTapConfirmed() {
        hideStatusBarDeco.showBars()
    }
}
