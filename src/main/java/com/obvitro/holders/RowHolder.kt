/*
 * Shows a ROW block wrapper as a title and a square thumbnail of the first photo of a Lightbox
 * found in its first item. create runs once per holder: it binds views, gets the bus, installs the
 * click handler and reads the thumbnail size. bind then runs for each wrapper and relies on that
 * size. Impression state is not kept here but read and written through the wrapper impression
 * extension functions.
 */
package com.obvitro.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.ButterKnife

import com.obvitro.base.App
import com.obvitro.bus.BusService
import com.obvitro.events.Home
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.BlockWrapper
import com.obvitro.sdk.Lightbox
import com.obvitro.sdk.Utils
import com.obvitro.ui.decorator.hasWrapperImpression
import com.obvitro.ui.decorator.markWrapperImpression
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@LibraryHolder
@SubType("ROW")
class RowHolder(itemView: View): GenericHolder<BlockWrapper>(itemView), Impressionist {

    val title: TextView by bindView(this, R.id.title)
    val image: ImageView by bindView(this, R.id.image)

    var bus: Bus? = null

    /**
     * Thumbnail side in pixels, set in create; bind uses it both as the URL width and for the
     * square resize, so it must be set before the first bind.
     */
    var imageSide: Int = 0

    override fun create() {
        ButterKnife.bind(this, itemView)
        bus = BusService.get(context)
        itemView.setOnClickListener {
            try {
                // A click posts a Home.cta event for this holder; any throwable is passed to the
                // app delegate instead of propagating out of the listener.
                bus?.post(Home.cta(this, null))
            } catch (e: Throwable) {
                App.delegate().onSafeCalled(e)
            }
        }
        imageSide = context.resources.getDimensionPixelSize(R.dimen.user_album_image_size)
    }

    override fun bind(blockWrapper: BlockWrapper?, position: Int) {
        if (blockWrapper == null) return
        title.text = blockWrapper.blockItem.title
        (blockWrapper.blockItem.items?.firstOrNull()?.data as? Lightbox)?.photos?.items?.firstOrNull()?.let {
            Picasso.get().load(Utils.getThumbnailPathByWidth(imageSide, it.file_id)).resize(imageSide, imageSide).centerCrop().into(image)
        } ?: run {
            // No Lightbox photo: cancel any pending load first so a recycled view is not later
            // filled by a request from its earlier item, then clear the image.
            Picasso.get().cancelRequest(image)
            image.setImageDrawable(null)
        }
    }

    override fun wasImpressed() = hasWrapperImpression()
    override fun onImpressed() = markWrapperImpression()

    companion object: HolderLayoutId {
        override val layoutId = R.layout.row_block_holder
    }
}
