/*
 * Shows one album as a square grid card in the library. bind sizes both the card and its image to
 * the wrapper's sizePx, sets the album name, and loads the cover thumbnail with Picasso over a
 * grey placeholder. The grey depends only on the thumbnail URL. A single tap posts a HomeElement
 * built from the bound wrapper to the bus, and a double tap does nothing. Impression tracking
 * delegates to the block impression helpers. create must run first, because it registers the tap
 * listener and fetches the bus.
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
import com.obvitro.sdk.Album
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.Utils
import com.obvitro.ui.decorator.hasBlockImpression
import com.obvitro.ui.decorator.markBlockImpression
import com.obvitro.ui.view.AdvImageView
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@LibraryHolder
@SubType("ALBUM")
class GridAlbumHolder(itemView: View) : GenericHolder<BlockContentWrapper>(itemView), AdvImageView.OnTapListener, Impressionist {

    /**
     * The companion exposes the card layout through HolderLayoutId, so the layout is known without
     * creating an instance.
     */
    companion object : HolderLayoutId {
        override val layoutId: Int get() = R.layout.card_grid_lightbox
    }

    private var bus: Bus? = null
    var albumId: String? = null

    val imageView : AdvImageView by bindView(R.id.image_view)
    val title : TextView by bindView(R.id.title)

    /**
     * Each holder owns one placeholder drawable that is recoloured on every bind instead of being
     * allocated again.
     */
    val placeholderDrawable : ColorDrawable = ColorDrawable()

    override fun create() {
        ButterKnife.bind(this, itemView)

        imageView.setOnDoubleTapListener(this)

        bus = BusService.get(context)
    }

    override fun bind(blockContentWrapper: BlockContentWrapper?, position: Int) {
        if (blockContentWrapper == null) return

        // If content.data is null, nothing is updated and the card keeps its previous name, size
        // and image.
        val album : Album? = blockContentWrapper.content.data as Album?

        album?.let {
            title.text = it.name
            // For example, a sizePx of 300 makes the card and image 300x300, requests the
            // thumbnail by height 300, and has Picasso resize and centre-crop it to 300x300.
            val size = blockContentWrapper.sizePx
            itemView.layoutParams.width = size
            itemView.layoutParams.height = size
            imageView.layoutParams.width = size
            imageView.layoutParams.height = size

            val photo = album.coverPhoto
            photo?.let {
                val url = Utils.getThumbnailPathByHeight(size, it.file_id)
                // The same value is used for red, green and blue, so the placeholder is always a
                // neutral grey, and the same URL gives the same shade on every bind.
                val alphavalue = url.asAlphaValueWithBounds()

                placeholderDrawable.setColor(Color.rgb(alphavalue, alphavalue, alphavalue))
                Picasso
                        .get()
                        .load(url)
                        .tag(ConstantsBase.PICASSO_TAG)
                        .placeholder(placeholderDrawable)
                        .config(ConstantsBase.BITMAP_CONFIG)
                        .resize(size, size)
                        .centerCrop()
                        .into(imageView)
            }
        }
    }

    /**
     * Double taps are deliberately ignored.
     */
    override fun onDoubleTap(v: AdvImageView?) {
    }

    override fun onTap(view: AdvImageView?) {
        // The event is built from data at tap time, so it reflects the wrapper bound most
        // recently.
        bus?.post(HomeElement.from(data as BlockContentWrapper, context))
    }

    override fun wasImpressed(): Boolean = hasBlockImpression()

    override fun onImpressed() = markBlockImpression()
}
