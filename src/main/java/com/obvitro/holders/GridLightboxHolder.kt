/*
 * Binds a lightbox block into a square grid card. The block's pixel size sets both the card and
 * the image dimensions, one photo from the lightbox becomes the thumbnail, and a tap posts a
 * home-element event on the bus obtained in create, so create must run before taps can post
 * anything. The holder remembers the last lightbox id and photo, so rebinding the same lightbox
 * shows the same photo instead of picking a new random one. Impression tracking goes through the
 * block impression helpers.
 */
package com.obvitro.holders

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import butterknife.ButterKnife
import com.obvitro.base.ConstantsBase
import com.obvitro.bus.BusService
import com.obvitro.events.HomeElement
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValueWithBounds
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.Lightbox
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.obvitro.ui.decorator.hasBlockImpression
import com.obvitro.ui.decorator.markBlockImpression
import com.obvitro.ui.view.AdvImageView
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@LibraryHolder
@SubType("LIGHTBOX")
class GridLightboxHolder(itemView: View) : GenericHolder<BlockContentWrapper>(itemView), AdvImageView.OnTapListener, Impressionist {

    private var bus: Bus? = null

    /**
     * Together with lastPhoto this forms a one-entry cache keyed by lightbox id; both fields are
     * overwritten only after a photo has been found.
     */
    var lastLightboxId: String? = null
    var lastPhoto: Photo? = null

    val imageView: AdvImageView by bindView(R.id.image_view)
    val title: TextView by bindView(R.id.title)

    /**
     * Reused across binds; its grey level is recomputed from each thumbnail path before the load
     * starts.
     */
    val placeholderDrawable = ColorDrawable()

    override fun create() {
        ButterKnife.bind(this, itemView)
        imageView.setOnDoubleTapListener(this)
        bus = BusService.get(context)
    }

    override fun bind(blockContentWrapper: BlockContentWrapper?, position: Int) {
        blockContentWrapper ?: return
        val lightbox = blockContentWrapper.content.data as Lightbox?

        lightbox?.also { data ->

            title.text = data.name

            val size = blockContentWrapper.sizePx
            itemView.layoutParams.width = size
            itemView.layoutParams.height = size

            imageView.layoutParams.width = size
            imageView.layoutParams.height = size

            // The same id with a cached photo reuses that photo; otherwise a random item is
            // picked. An empty photo list yields null, which ends the bind with the title and
            // sizes already applied but no image load.
            val photo = when {
                lastLightboxId == data.id && lastPhoto != null -> lastPhoto
                else -> data.photos.items.pickRandom()
            } ?: return@also

            lastPhoto = photo
            lastLightboxId = data.id

            val image = Utils.getThumbnailPathByHeight(size, photo!!.file_id)

            // The integer from asAlphaValueWithBounds is used for all three channels, so the
            // placeholder is always a grey whose shade depends on the image path.
            placeholderDrawable.setColor(image.asAlphaValueWithBounds().let {
                Color.rgb(it, it, it)
            })

            // Resizes to exactly size by size and center-crops, matching the square layout set
            // above.
            Picasso.get().load(image)
                    .tag(ConstantsBase.PICASSO_TAG)
                    .placeholder(placeholderDrawable)
                    .config(ConstantsBase.BITMAP_CONFIG)
                    .resize(size, size)
                    .centerCrop()
                    .into(imageView)
        }
    }

    override fun onTap(view: AdvImageView?) {
        bus?.post(HomeElement.from(data as BlockContentWrapper, context))
    }
    override fun onDoubleTap(view: AdvImageView?) = Unit

    override fun wasImpressed() = hasBlockImpression()
    override fun onImpressed() = markBlockImpression()

    companion object: HolderLayoutId {
        override val layoutId = R.layout.card_grid_lightbox
    }
}
