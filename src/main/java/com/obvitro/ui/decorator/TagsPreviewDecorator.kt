/*
 * Shows the draft's selected image as a thumbnail and opens it fullscreen when tapped. Picasso
 * loads the image into a Target held in a field, and the Target passes the bitmap to the preview
 * ImageView through a weak reference. The load runs when the view is taken and again on every
 * draft or image change. A tap hides the keyboard, caches the preview under the transition name
 * and navigates to the fullscreen path for the draft, revealing from the thumbnail's position in
 * the window.
 */
package com.obvitro.ui.decorator

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.util.Pair

import butterknife.BindView
import butterknife.OnClick

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.navi.Navigate
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.activity.FullscreenTransitionDecorator
import com.obvitro.mortar.MortarActivity
import com.obvitro.router.RouterConstants
import com.obvitro.ui.util.BitmapCache
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UImage
import com.obvitro.upload.model.load
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.realm.ObjectChangeSet

import java.lang.ref.WeakReference

class TagsPreviewDecorator : DraftBindableDeco() {

    // Keep a reference to the imageview so that even if it gets garbage collected, the Picasso
    // target does not
    // It is very important to keep a strong reference to the target to make sure it does not get
    // garbage collected
    var imageRef: WeakReference<ImageView>? = null

    /**
     * Only a successful load touches the view, and only if the ImageView has not been collected;
     * failure and prepare do nothing, so the preview keeps whatever it showed before.
     */
    val target: Target = object : Target {
        override fun onBitmapFailed(exception: Exception, errorDrawable: Drawable?) {
            // TODO: handle failure
        }

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            imageRef?.get()?.setImageBitmap(bitmap)
        }

        override fun onPrepareLoad(placeHolder: Drawable?) {}
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // The reference is set before populateUI so that the first load has a view to deliver to.
        imageRef = WeakReference(imagePreview)
        populateUI()
    }

    override fun onDraftChanged(draft: UDraft, changeSet: ObjectChangeSet?) {
        populateUI()
    }

    override fun onImageChanged(draft: UImage, changeSet: ObjectChangeSet?) {
        populateUI()
    }

    /**
     * Loads only when a selected image exists and is rendered or remote and an activity is
     * available, otherwise the preview is left as is; the height is fixed to the tags_image_side
     * dimension and the width follows the aspect ratio, e.g. side 300 px and a 1200x800 image give
     * ratio 1.5 and a 450x300 resize.
     */
    fun populateUI() {
        val selectedImage = draft?.selectedImage
        decorated?.activity()?.let {
            if (selectedImage != null && (selectedImage.rendered || selectedImage.isRemote)) {
                val side = it.resources.getDimensionPixelSize(R.dimen.tags_image_side)
                val ratio = selectedImage.width.toFloat() / selectedImage.height.toFloat()
                val picasso = Picasso.get()
                picasso.load(selectedImage, side)
                        .resize((side * ratio).toInt(), side)
                        .into(target)
            }
        }
    }

    @BindView(R.id.image_preview) lateinit var imagePreview: ImageView

    @OnClick(R.id.image_preview)
    fun onClick(v: ImageView) {
        val activity: MortarActivity = decorated.activity()
        // @TODO create/get interface "HasCurrentFocus"
        Tools.hideKeyboard(activity.currentFocus)

        // Receives the view's x and y in window coordinates, used below as the origin of the
        // reveal.
        val loc = IntArray(2)
        v.getLocationInWindow(loc)

        // The preview is stored under the same transition_thumb string that names the
        // shared-element pair below.
        val cache = BitmapCache.get().apply {
            put(imagePreview, decorated.activity().resources.getString(R.string.transition_thumb))
        }

        val selectedImage = draft?.selectedImage
        // The keyboard is hidden and the cache entry added even when there is no selected image;
        // only the navigation is skipped.
        if (selectedImage != null) {
            Navigate.from(decorated.activity())
                    .transition(Pair<View, String>(imagePreview, decorated.activity().resources.getString(R.string.transition_thumb)))
                    .reveal(loc[0], loc[1], selectedImage.width, selectedImage.height, FullscreenTransitionDecorator::class.java)
                    .to(RouterConstants.PATH_IMAGE_FULLSCREEN(draft?.id))
                    .go()
        }
    }
}
