/*
 * Shows an info card with a title, a description, optional call-to-action buttons and a photo
 * backdrop. create binds the views, fetches the bus and wires the dismiss frame and both buttons
 * to handlers that post Home events. bind fills the card from the block item. Text and button
 * visibility are set before the content width check, so a block with no width still shows its text
 * but keeps the previous dismiss state and backdrop. The backdrop is loaded with fit, and a
 * one-shot layout listener reloads it if the view size changes.
 */
package com.obvitro.holders

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import butterknife.ButterKnife
import com.obvitro.base.App
import com.obvitro.bus.BusService
import com.obvitro.events.Home
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValueWithBounds
import com.obvitro.extensions.bindView
import com.obvitro.extensions.getDp
import com.obvitro.extensions.setOnTap
import com.obvitro.extensions.viewSize
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.BlockWrapper
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.obvitro.ui.decorator.hasWrapperImpression
import com.obvitro.ui.decorator.markWrapperImpression
import com.obvitro.ui.util.TouchArea
import com.obvitro.ui.view.AdvImageView
import com.obvitro.ui.view.FallbackButton
import com.obvitro.ui.view.FollowButton
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@LibraryHolder @SubType("INFO")
class InfoHolder(itemView: View) : GenericHolder<BlockWrapper>(itemView), Impressionist {

    companion object : HolderLayoutId {
        override val layoutId = R.layout.info_holder
    }

    val title: TextView by bindView(R.id.card_header_title)
    val subtitle: TextView by bindView(R.id.card_header_subtitle)
    val ctaButton: FallbackButton by bindView(R.id.cta_button)
    val animationButton: FollowButton by bindView(R.id.animation_button)
    val backdrop: AdvImageView by bindView(R.id.backdrop)
    val dismissButtonFrame: View by bindView(R.id.card_dismiss_frame)
    val placeholderDrawable = ColorDrawable()

    var bus: Bus? = null

    override fun create() {
        ButterKnife.bind(this, itemView)

        bus = BusService.get(context)

        dismissButtonFrame.setOnTap(::onDismiss)
        ctaButton.setOnTap(::onCallToAction)

        // The button starts unfollowed and without animation; bind resets it to this state for
        // every block that uses it.
        animationButton.setFollowing(false, false)
        animationButton.setOnTap(::onFollowTap)

    }

    override fun bind(data: BlockWrapper?, position: Int) {
        data ?: return

        title.visibility = data.blockItem.title.toVisibility()
        subtitle.visibility = data.blockItem.description.toVisibility()

        title.text = data.blockItem.title
        subtitle.text = data.blockItem.description

        // show the CTA Button only when !cta.isNullOrBlank() && !ctaTitle.isNullOrBlank()
        if (!data.blockItem.cta.isNullOrBlank() && !data.blockItem.ctaTitle.isNullOrBlank()) {
            ctaButton.visibility = View.VISIBLE
            ctaButton.text = data.blockItem.ctaTitle
        } else {
            ctaButton.visibility = View.GONE
        }

        // show the animationButton only when ctaSuccessTitle is filled
        if(!data.blockItem.ctaSuccessTitle.isNullOrBlank()) {
            animationButton.defaultText = data.blockItem.ctaTitle
            animationButton.activeText = data.blockItem.ctaSuccessTitle!!
            animationButton.setFollowing(false, false)
            // Clickability is restored here because onFollowTap turns it off; without this, a
            // recycled holder would stay unclickable.
            animationButton.isClickable = true
            ctaButton.visibility = View.GONE
            animationButton.visibility = View.VISIBLE
        }
        else {
            animationButton.visibility = View.GONE
        }

        // Without a positive content width no thumbnail can be requested by width, so the dismiss
        // frame, the backdrop and the touch area keep their earlier state.
        if (data.contentWidth <= 0) {
            return
        }


        if (data.blockItem.dismissible) {
            dismissButtonFrame.visibility = View.VISIBLE
        } else {
            dismissButtonFrame.visibility = View.GONE
        }

        // Only the first item feeds the backdrop. If that item is not a Photo, or no url comes
        // back, bind stops here and the touch area is not widened.
        val photo = data.blockItem.items.firstOrNull()?.data as? Photo ?: return
        val url = Utils.getThumbnailPathByWidth(data.contentWidth, photo.file_id) ?: return

        // grey placeholder for the backdrop, derived from the url
        val alpha = url.asAlphaValueWithBounds()
        placeholderDrawable.setColor(Color.rgb(alpha, alpha, alpha))

        // loads the photo and loads it again after layout if the size changed
        val lastBackdropSize = backdrop.viewSize()
        Picasso.get()
            .load(url)
            .placeholder(placeholderDrawable)
            .fit()
            .centerCrop()
            .into(backdrop)

        // The listener removes itself on its first call, so it fires once per bind. Because fit
        // loads for the size the view has, a size that differs from the one captured before
        // loading triggers a second request for the new bounds.
        backdrop.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                val imageView = view as AdvImageView
                if (lastBackdropSize != imageView.viewSize()) {
                    Picasso.get()
                        .load(url)
                        .placeholder(placeholderDrawable)
                        .fit()
                        .centerCrop()
                        .into(imageView)
                }
            }
        })

        // Enlarges the dismiss frame's touch target by 16 units, converted by getDp, on every
        // side.
        TouchArea.of(dismissButtonFrame)
                .allSides(16.getDp())
                .oneDelegate()
                .apply()

    }

    /**
     * The post runs inside safeGuard, and the event is built from this holder.
     */
    fun onDismiss(view: View) {
        App.delegate().safeGuard {
            bus?.post(Home.dismiss(this))
        }
    }

    fun onCallToAction(view: View) {
        App.delegate().safeGuard {
            bus?.post(Home.cta(this, view.id))
        }
    }

    /**
     * Flips the button state with animation, then blocks further clicks until the next bind allows
     * them again. Unlike onCallToAction it posts ctaNoDismiss, built from this holder and the
     * tapped view's id.
     */
    fun onFollowTap(v: View) {
        animationButton.setFollowing(!animationButton.state, true)
        // disable clicking
        animationButton.isClickable = false
        App.delegate().safeGuard {
            bus?.post(Home.ctaNoDismiss(this, v.id))
        }
    }

    override fun wasImpressed() = hasWrapperImpression()

    override fun onImpressed() {
        markWrapperImpression()
    }
}
