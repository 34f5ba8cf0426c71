/*
 * Shows one photo as a square grid cell and turns taps into bus events. create binds the views,
 * makes this holder the image view's tap listener and fetches the bus. bind sizes both views to
 * the block's pixel size and then loads a thumbnail through Picasso. A single tap posts a home
 * element for the bound block. A double tap on an eligible photo posts a like, plays a heart
 * animation and posts a like-tagged home element.
 */
package com.obvitro.holders

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import butterknife.ButterKnife
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.utils.NSFW
import com.obvitro.base.ConstantsBase
import com.obvitro.bus.BusService
import com.obvitro.events.HomeElement
import com.obvitro.events.OnTapPhoto
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValueWithBounds
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.obvitro.ui.decorator.hasBlockImpression
import com.obvitro.ui.decorator.markBlockImpression
import com.obvitro.ui.view.AdvImageView
import com.obvitro.ui.view.AnimationRunner
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@LibraryHolder @SubType("PHOTO")
class GridSquarePhotoHolder(itemView: View) : GenericHolder<BlockContentWrapper>(itemView),
        AdvImageView.OnTapListener, Impressionist {

    companion object : HolderLayoutId {
        override val layoutId = R.layout.card_grid_photo
    }

    val imageView: AdvImageView by bindView(R.id.image_view)
    /**
     * One drawable is reused across binds, and each bind resets its colour, so a recycled cell
     * shows the grey tone for the new url.
     */
    val placeholderDrawable = ColorDrawable()
    private var bus: Bus? = null

    override fun create() {
        ButterKnife.bind(this, itemView)
        imageView.setOnDoubleTapListener(this)
        bus = BusService.get(context)
    }

    override fun bind(data: BlockContentWrapper?, position: Int) {
        // A null wrapper leaves the views as they were.
        data ?: return

        (data.content.data as Photo?)?.let { photo ->
            val size = data.sizePx

            // Width and height both come from sizePx, so the cell is always square: a sizePx of
            // 240 gives a 240x240 cell and a thumbnail requested by height 240.
            itemView.layoutParams.width = size
            itemView.layoutParams.height = size
            imageView.layoutParams.width = size
            imageView.layoutParams.height = size

            val url = Utils.getThumbnailPathByHeight(size, photo.file_id)
            val alpha = url.asAlphaValueWithBounds()
            placeholderDrawable.setColor(Color.rgb(alpha, alpha, alpha))
            // resize matches the requested size and centerCrop trims the image to the square; the
            // shared tag groups this request with the other requests Picasso holds under that tag.
            Picasso.get()
                    .load(url)
                    .tag(ConstantsBase.PICASSO_TAG)
                    .placeholder(placeholderDrawable)
                    .config(ConstantsBase.BITMAP_CONFIG)
                    .resize(size, size)
                    .centerCrop()
                    .into(imageView)
        }

    }

    override fun onTap(v: AdvImageView?) {
        data.let {
            bus?.post(HomeElement.from(it, context))
        }
    }

    override fun onDoubleTap(v: AdvImageView?) {
        (data?.content?.data as? Photo)?.let { photo ->
            if (NSFW.isSafe(photo) || AccountUtils.isSelf(photo.user)) {
                // The like and the heart animation are skipped when no bus was set, while the post
                // below is null-safe on its own.
                if (bus!=null) {
                    postLike(photo, imageView, true, true)
                    imageView.animateHearts()
                }
                bus?.post(HomeElement.from(data, context, "LIKE", true))
            }
        }
    }


    private fun postLike(photo: Photo, view: View, liked: Boolean, doubleTap: Boolean) {
        bus?.post(OnTapPhoto.Like(photo, view, 11, liked, doubleTap, position))
    }

    private fun View.animateHearts() {
        AnimationRunner.get(context)?.animatePop(R.drawable.discover_like_heart, this)
    }


    override fun wasImpressed() = hasBlockImpression()

    override fun onImpressed() {
        markBlockImpression()
    }
}
