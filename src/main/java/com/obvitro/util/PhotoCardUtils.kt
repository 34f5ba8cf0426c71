/*
 * Fill photo-card views. buildLikersCommenters writes a likes and comments summary into a
 * caller-supplied SpannableStringBuilder, with optional clickable spans. setHeaderAvatar loads a
 * user's circular thumbnail through Picasso or falls back to the default profile drawable.
 * roundedPhotoHeight scales a photo's height to a given width while keeping its aspect ratio.
 */
package com.obvitro.util

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.cybetor.obvitro.plus.callback.BetterClickableSpan
import com.cybetor.obvitro.plus.callback.BetterLinkMovementMethod
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder
import com.cybetor.obvitro.plus.utils.CircleTransform
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.features.base.R
import com.obvitro.sdk.Photo
import com.obvitro.sdk.User
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/**
 * The caller owns cached, and it is wiped on every call. With likes and comments both present, the
 * text is the likes phrase, a space, the separator, a space, the comments phrase and a trailing
 * space. When isCommentsHeader is true, the comments part is left out.
 */
fun buildLikersCommenters(textView: TextView, photo: Photo,
                          cached: SpannableStringBuilder,
                          likersSpan: BetterClickableSpan?, commentsSpan: BetterClickableSpan?,
                          isCommentsHeader: Boolean) {
    val context = textView.resources
    cached.clear()
    cached.clearSpans()
    if (photo.totalLikes > 0) {
        cached.append(context.getQuantityString(R.plurals.likesNumber, photo.totalLikes.toInt(), photo.totalLikes))
        if(likersSpan != null) {
            // The likes phrase is the only text so far, so a span from 0 to the length covers
            // exactly that phrase.
            cached.setSpan(likersSpan, 0, cached.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    if (photo.totalComments > 0 && !isCommentsHeader) {
        if (cached.isNotEmpty()) {
            cached.append(" ")
            cached.append(context.getString(R.string.circle_separator))
            cached.append(" ")
        }

        // Recording the offset lets the comments span cover only its own phrase, not the likes
        // text or the separator.
        val start = cached.length
        cached.append(context.getQuantityString(R.plurals.commentsNumber, photo.totalComments.toInt(), photo.totalComments))
        if(commentsSpan != null) {
            cached.setSpan(commentsSpan, start, cached.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    // With zero likes and no comments shown, the text stays empty and no trailing space is added.
    if(cached.isNotEmpty()) {
        cached.append(" ")
    }

    textView.text = cached
    // This movement method is what passes taps to the clickable spans.
    textView.movementMethod = BetterLinkMovementMethod.getInstance()
    textView.setHighlightColor(Color.TRANSPARENT) // prevent TextView change background when highlight
}

fun setHeaderAvatar(user: User?, icon: ImageView, circlePlaceholder: CirclePlaceholder) {
    // The URL is requested at the profile_image pixel size. When the load starts, the return skips
    // the fallback below.
    user?.thumbUrl(App.the().resources.getDimensionPixelSize(R.dimen.profile_image))?.apply {
        // A null user, a null or empty URL, or canIntoInternetz being false all fall through to
        // the default drawable.
        if (!TextUtils.isEmpty(this) && com.obvitro.base.App.delegate().canIntoInternetz) {
            Picasso.get().load(this).tag(ConstantsBase.PICASSO_TAG).placeholder(circlePlaceholder.setAlpha(this) as Drawable)
                .transform(CircleTransform.get() as Transformation).error(R.drawable.vc_nav_profile)
                .resizeDimen(R.dimen.profile_image,R.dimen.profile_image).into(icon)
            return
        }
    }

    icon.setImageResource(R.drawable.vc_nav_profile)
}

/**
 * For example, an 800 by 600 photo shown at width 400 gives 600 × 400 / 800 = 300.
 */
fun Photo.roundedPhotoHeight(width: Int) =
    Math.round(this.height.toFloat() * width / this.width)
