/*
 * Fills one carousel photo slot: a null photo hides the view, and any other photo loads a square,
 * center-cropped thumbnail of CarouselUserHolder.SIDE with a gray placeholder.
 */
package com.obvitro.holders

import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.obvitro.base.ConstantsBase
import com.obvitro.extensions.asAlphaValueWithBounds
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.squareup.picasso.Picasso

fun ImageView.setPhoto(photo: Photo?) {
    when (photo) {
        // INVISIBLE rather than GONE keeps the slot's space, so the remaining slots keep their
        // positions.
        null -> visibility = View.INVISIBLE
        else -> {
            visibility = View.VISIBLE
            val path = Utils.getThumbnailPathByWidth(CarouselUserHolder.SIDE, photo.file_id)
            // The same value goes into all three channels, giving a gray level taken from the
            // thumbnail path; it is written into the single shared drawable just before the load.
            val rgb = path.asAlphaValueWithBounds()
            CarouselUserHolder.placeholderDrawable.setColor(Color.rgb(rgb, rgb, rgb))
            Picasso.get().load(path)
                    .tag(ConstantsBase.PICASSO_TAG)
                    .placeholder(CarouselUserHolder.placeholderDrawable)
                    .config(ConstantsBase.BITMAP_CONFIG)
                    .resize(CarouselUserHolder.SIDE, CarouselUserHolder.SIDE)
                    .centerCrop()
                    .into(this)
        }
    }
}

private val ImageView.photo: Photo?
    get() = null
