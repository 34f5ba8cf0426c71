/*
 * Binds a single photo into a grid cell. A span-size lookup service sets the cell's layout and
 * returns its height, which selects the thumbnail path. Photos that NSFW.isSafe accepts, or that
 * belong to the current user, load through Picasso when canIntoInternetz is true. They use the
 * cached bitmap of the photo as placeholder when one is usable, and a grey color otherwise. Other
 * photos get a grey NSFW mask drawable instead, and any pending load into the view is cancelled.
 * Double tap posts a like event and plays a heart animation only for photos that pass the same
 * check. The bus and the lookup come from context services in create, which must run before bind.
 */
package com.obvitro.holders

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup
import com.cybetor.obvitro.plus.drawables.CenteredDrawable
import com.cybetor.obvitro.plus.utils.NSFW
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.events.OnTapPhoto
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValue
import com.obvitro.extensions.bindView
import com.obvitro.extensions.debounce
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.obvitro.ui.util.BitmapCache
import com.obvitro.ui.view.AdvImageView
import com.obvitro.ui.view.AnimationRunner
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@LibraryHolder
class GridPhotoHolder(itemView: View) : GenericHolder<Photo>(itemView), AdvImageView.OnTapListener {

    internal var r: Resources? = null
    internal var bus: Bus? = null

    /**
     * Shared across binds of this holder; only its alpha changes per photo.
     */
    val placeholder = ColorDrawable(ContextCompat.getColor(App.the(), R.color.txt_greyed))
    internal var spanSizeLookup: GridSpanSizeLookup? = null

    val img: AdvImageView by bindView(R.id.root)

    override fun create() {
        val app = App.the()
        r = app.resources

        bus = GenericContextFactory.getService(context, "com.cybetor.obvitro.plus.bus.BUS_SERVICE") as Bus?
        spanSizeLookup = GenericContextFactory.getService(context, GridSpanSizeLookup.GRID_LOOKUP_SERVICE) as GridSpanSizeLookup?

        img.setOnDoubleTapListener(this)
    }

    override fun bind(data: Photo?, position: Int) {
        // Without the lookup service nothing is bound, because the cell size comes from it.
        if (spanSizeLookup == null || data == null) return

        val gridData = spanSizeLookup!!.setLayoutParams(itemView, img, position)
        // The grid data returned by the lookup, including the height used below, is kept on the
        // item view's tag.
        itemView.tag = gridData

        // The transition name equals this photo's id in the photo bitmap cache.
        ViewCompat.setTransitionName(itemView, BitmapCache.ofPhotos().id(data))

        val thumb = Utils.getThumbnailPathByHeight(gridData.height, data.file_id)
        placeholder.alpha = thumb.asAlphaValue()

        if (NSFW.isSafe(data) || AccountUtils.isSelf(data.user)) {
            // When canIntoInternetz is false, the allowed branch leaves the image view untouched.
            if (App.delegate().canIntoInternetz) {
                val request = Picasso.get()
                        .load(thumb)
                        .tag(ConstantsBase.PICASSO_TAG)
                        .config(ConstantsBase.BITMAP_CONFIG)

                // A recycled bitmap cannot be drawn, so that case falls back to the grey
                // placeholder just like a cache miss.
                BitmapCache.ofPhotos().get(data).also { bmp ->
                    if (bmp == null || bmp.isRecycled) {
                        request.placeholder(placeholder)
                    } else {
                        request.placeholder(BitmapDrawable(img.resources, bmp))
                    }
                }

                request.into(img)
            }
        }
        // unsafe photo of another user: grey background with the NSFW mask,
        // the mask is left out at the blacked-out position
        else {
            // Read from a context system service under BLACK_OUT_NSFW_POSITION; if it is absent or
            // not an Int, the value is null and every unsafe cell gets the mask.
            val blackOutPosition = context.getSystemService(BLACK_OUT_NSFW_POSITION) as? Int
            val nsfwColor = thumb.asAlphaValue()
            // Cancelling stops an earlier load into this reused view from replacing the mask when
            // it completes.
            Picasso.get().cancelRequest(img)
            val nsfw = CenteredDrawable(if (position == blackOutPosition) null else App.the().resources.getDrawable(R.drawable.nsfw_mask))
            nsfw.setBackgroundColor(App.the().resources.getColor(R.color.txt_greyed), nsfwColor)
            img.setImageDrawable(nsfw)
        }
    }

    /**
     * Debounced under the key "click"; unsafe photos of other users get neither a like event nor
     * the animation.
     */
    override fun onDoubleTap(v: AdvImageView?) = debounce("click") {
        val data = data

        if (NSFW.isSafe(data) || AccountUtils.isSelf(data!!.user)) {
            if (bus != null) {
                bus!!.post(OnTapPhoto.Like(GridPhotoHolder@ this, img, 11, true, true))
            }

            AnimationRunner.get(itemView.context)?.animatePop(R.drawable.discover_like_heart, itemView)
        }
    }

    override fun onTap(v: AdvImageView?) {
        bus?.post(OnTapPhoto(GridPhotoHolder@ this, img, 12).addTransition(img))
    }

    companion object: HolderLayoutId {
        override val layoutId = R.layout.photo_grid
        val BLACK_OUT_NSFW_POSITION = GridPhotoHolder::class.java.simpleName + ".BLACK_OUT_NSFW_POSITION"
    }
}
