/*
 * Binds an album entry from a block into a carousel card, showing the album's title, photo count
 * and contributor count, and loading a cover thumbnail into the backdrop. create() must run before
 * bind(), because bind() uses the drawables, grey colour and card width that create() sets up.
 * Tapping the backdrop posts a HomeElement built from the holder's data on the context's bus.
 * Impression tracking is recorded per block through hasBlockImpression and markBlockImpression.
 */
package com.obvitro.holders

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import butterknife.ButterKnife

import com.cybetor.obvitro.plus.drawables.CenteredDrawable
import com.cybetor.obvitro.plus.utils.FormatUtils
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.base.materialTap
import com.obvitro.bus.BusService
import com.obvitro.events.HomeElement
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValue
import com.obvitro.extensions.bindView
import com.obvitro.extensions.dp
import com.obvitro.extensions.setOnTap
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.Album
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.Utils
import com.obvitro.ui.decorator.hasBlockImpression
import com.obvitro.ui.decorator.markBlockImpression
import com.obvitro.util.Impressionist
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

@SubType("ALBUM")
class CarouselAlbumHolder(itemView: View) : GenericHolder<BlockContentWrapper>(itemView), Impressionist {

    companion object: HolderLayoutId {
        override val layoutId = R.layout.card_album_carousel
        val HEIGHT = 336.dp
    }

    lateinit var loadingDrawable: CenteredDrawable
    lateinit var errorDrawable: CenteredDrawable
    var baseGreyColor = 0
    lateinit var r: Resources

    val backdrop: ImageView by bindView(R.id.backdrop)
    val title: TextView by bindView(R.id.album_title)
    val photographers: TextView by bindView(R.id.album_photographers)
    val totalPhotos: TextView by bindView(R.id.album_total_photos)
    val space: View by bindView(R.id.space)
    var cardWidth = 0

    override fun create() {
        ButterKnife.bind(this, itemView)
        loadingDrawable = CenteredDrawable(App.the().resources.getDrawable(R.drawable.photoview_photo_loading))
        errorDrawable = CenteredDrawable(App.the().resources.getDrawable(R.drawable.photoview_photo_retry))
        baseGreyColor = ContextCompat.getColor(App.the(), R.color.txt_greyed)
        r = context.resources
        // The card width in pixels later decides which thumbnail size bind() requests for the
        // cover photo.
        cardWidth = r.getDimensionPixelSize(R.dimen.mission_card_width)

        backdrop.setOnTap(this::onBackdropTap)
    }

    override fun bind(item: BlockContentWrapper?, position: Int) {
            if (item == null) return;
            // Returns without touching the views when the content is missing or is not an Album,
            // so a recycled card keeps its previous text and image.
            val data = item.content?.data as? Album ?: return
            val context = App.the()
            val r = context.resources
            title.text = data.name
            // A negative count means no number is shown, only the label; for example, totalPhotos
            // of -1 leaves just the photos label, while 0 or more is formatted and placed in front
            // of it.
            if (data.totalPhotos >= 0) {
                totalPhotos.text = FormatUtils.formatLongNumber(data.totalPhotos) + " " + r.getString(R.string.label_photos)
            } else {
                totalPhotos.text = r.getText(R.string.label_photos)
            }

            if (data.totalContributors >= 0) {
                photographers.text = FormatUtils.formatLongNumber(data.totalContributors) + "  " + r.getString(R.string.label_contributors)
            } else {
                photographers.text = r.getText(R.string.label_contributors)
            }
            val thumbnailPath = Utils.getThumbnailPathByWidth(cardWidth, data.coverPhoto.file_id)
            // The alpha value comes from the thumbnail path, so a given path always gives the same
            // tint on the grey background of both the placeholder and the error drawable.
            val alphaValue = thumbnailPath.asAlphaValue()
            Picasso.get()
                    .load(thumbnailPath)
                    .tag(ConstantsBase.PICASSO_TAG)
                    .config(ConstantsBase.BITMAP_CONFIG)
                    .placeholder(loadingDrawable.setBackgroundColor(baseGreyColor, alphaValue))
                    .error(errorDrawable.setBackgroundColor(baseGreyColor, alphaValue))
                    .fit().centerCrop()
                    .into(backdrop)

            // isLast is nullable; when it is null, neither branch runs and the spacer keeps
            // whatever visibility the previous bind left on this recycled view.
            if (item.isLast == true) {
                space.visibility = View.GONE
            } else if (item.isLast == false) {
                space.visibility = View.VISIBLE
            }
    }

    private fun onBackdropTap(view: View) {
        // The block passed to materialTap keeps only a weak reference to the holder; if the holder
        // has been collected by the time the block runs, nothing is posted.
        val w = WeakReference(this)
        materialTap {
            val holder = w.get() ?: return@materialTap
            // When no bus is found for the holder's context, the tap is silently dropped.
            BusService.get(holder.context)?.apply {
                post(HomeElement.from(data, context))
            }
        }
    }

    override fun wasImpressed(): Boolean {
        return hasBlockImpression()
    }

    override fun onImpressed() {
        markBlockImpression()
    }
}
