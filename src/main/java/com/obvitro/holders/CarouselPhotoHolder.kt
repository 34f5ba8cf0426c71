/*
 * Renders one photo card in a horizontal carousel. create() binds the views, builds a two-state
 * heart drawable, gets the Otto bus and attaches the tap handlers. bind() sizes the card from the
 * photo's aspect ratio, loads the avatar and thumbnail with Picasso, and shows the like count and
 * state. Single taps, double taps, like taps and header taps post events on the bus. create() must
 * run before bind() or any handler, because both use the bus and the lateinit drawable it sets.
 */
package com.obvitro.holders

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import butterknife.ButterKnife

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder
import com.cybetor.obvitro.plus.drawables.SlidingDrawable
import com.cybetor.obvitro.plus.utils.NSFW
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.bus.BusService
import com.obvitro.events.HomeElement
import com.obvitro.events.OnTapPhoto
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.extensions.getDp
import com.obvitro.extensions.prettyNumber
import com.obvitro.extensions.asAlphaValueWithBounds
import com.obvitro.extensions.setOnTap
import com.obvitro.features.base.R
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.GenericHolder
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

@LibraryHolder
@SubType("PHOTO")
class CarouselPhotoHolder(itemView: View) : GenericHolder<BlockContentWrapper>(itemView), AdvImageView.OnTapListener, Impressionist {
    /**
     * HEIGHT is the fixed pixel height of every carousel image, read once from resources when the
     * companion loads.
     */
    companion object : HolderLayoutId {
        override val layoutId: Int = R.layout.card_photo
        val HEIGHT = App.the().resources.getDimensionPixelSize(R.dimen.photo_carousel_height)
    }

    val title: TextView by bindView(R.id.card_header_title)
    val header: View by bindView(R.id.card_header_user)
    val avatar: ImageView by bindView(R.id.avatar)
    val imageViewContainer: View by bindView(R.id.image_view_container)
    val imageView: AdvImageView by bindView(R.id.image_view)
    val photoLikers: TextView by bindView(R.id.card_photo_likers)
    val space: View by bindView(R.id.space)
    val like: ImageButton by bindView(R.id.card_photo_like_button)

    val placeholderDrawable: ColorDrawable = ColorDrawable()
    val avatarPlaceholderDrawable: CirclePlaceholder = CirclePlaceholder()
    /**
     * Stays null until create() runs, and every post uses a safe call, so no event is sent before
     * then.
     */
    private var bus: Bus? = null
    private lateinit var likeImageDrawable: SlidingDrawable

    override fun create() {
        ButterKnife.bind(this, itemView)
        imageView.setOnDoubleTapListener(this)
        
        bus = BusService.get(context)

        val theme = context.theme
        val resources = context.resources

        // The first drawable is the off heart and the second the on heart, so state 0 shows
        // unliked and state 1 shows liked.
        likeImageDrawable = SlidingDrawable(
                VectorDrawableCompat.create(resources, R.drawable.vc_heart_off, theme),
                VectorDrawableCompat.create(resources, R.drawable.vc_heart_on, theme),
                null, null
        )
        likeImageDrawable.setVertical(true)
        like.setImageDrawable(likeImageDrawable)

        // Tapping the like count and tapping the button both toggle the like.
        photoLikers.setOnTap(this::onTapLike)
        like.setOnTap(this::onTapLike)
        header.setOnTap(this::onTapUser)
    }

    override fun bind(blockContentWrapper: BlockContentWrapper?, position: Int) {
        if (blockContentWrapper == null) return
        // Only Photo content is rendered, and any other data returns with the views left as they
        // were.
        val photo = blockContentWrapper.content.data as? Photo ?: return

        // For example, a photo 3000 wide and 2000 high gives a ratio of 0.667, so with a HEIGHT of
        // 300 px the width is round(300 / 0.667) = 450.
        val portraitPhoto = 1f * photo.height / photo.width
        var layoutWidth = Math.round(HEIGHT / portraitPhoto)
        val parentWidth = blockContentWrapper.parent.contentWidth

        // keep the card between a minimum width and the available width minus side paddings
        if (layoutWidth < getDp(160)) {
            // The minimum is checked first, so when the cap is narrower than 160dp the card still
            // gets 160dp.
            layoutWidth = getDp(160)
        } else if (layoutWidth > parentWidth - App.the().resources.getDimensionPixelSize(R.dimen.discover_side_padding) * 2 - getDp(20)) {
            layoutWidth = parentWidth - App.the().resources.getDimensionPixelSize(R.dimen.discover_side_padding) * 2 - getDp(20)
        }

        // The image and its container get the same width, matching the resize passed to Picasso
        // below.
        imageView.layoutParams.width = layoutWidth
        imageViewContainer.layoutParams.width = layoutWidth

        title.text = photo.user?.fullname

        val avatarWidth = avatar.layoutParams.width
        // With no user, the avatar load is skipped.
        photo.user?.let {
            avatar.apply {
                avatarPlaceholderDrawable.setAlphaWithBounds(it.thumbUrl)
                Picasso.get()
                        .load(it.thumbUrl(avatarWidth))
                        .tag(ConstantsBase.PICASSO_TAG)
                        .placeholder(avatarPlaceholderDrawable)
                        .error(R.drawable.vc_nav_profile)
                        .noFade()
                        .into(this)
            }
        }

        photoLikers.text = photo.totalLikes.prettyNumber()
        // false sets the state without animation, which fits rebinding.
        likeImageDrawable.setState(if (photo.liked) 1 else 0, false)

        // The thumbnail is requested at the carousel height, and the placeholder grey level is
        // derived from its URL by asAlphaValueWithBounds.
        val url = Utils.getThumbnailPathByHeight(HEIGHT, photo.file_id)
        val placeholderAlpha = url.asAlphaValueWithBounds()
        placeholderDrawable.setColor(Color.rgb(placeholderAlpha, placeholderAlpha, placeholderAlpha))
        // The image is resized to the laid-out width and HEIGHT and center-cropped, so the bitmap
        // fills the card exactly.
        Picasso.get()
                .load(url)
                .tag(ConstantsBase.PICASSO_TAG)
                .placeholder(placeholderDrawable)
                .config(ConstantsBase.BITMAP_CONFIG)
                .resize(layoutWidth, HEIGHT)
                .centerCrop()
                .into(imageView)

        // The spacer is hidden after the last card, so there is no trailing gap.
        val isLast = blockContentWrapper.isLast
        if (isLast) {
            space.visibility = View.GONE
        } else if (!isLast) {
            space.visibility = View.VISIBLE
        }
    }

    override fun wasImpressed(): Boolean {
        return hasBlockImpression()
    }

    override fun onImpressed() {
        markBlockImpression()
    }

    override fun onTap(view: AdvImageView?) {
        bus?.post(HomeElement.from(data, context))
    }

    override fun onDoubleTap(v: AdvImageView?) {
        val photo = data?.content?.data as? Photo ?: return

        // A double tap likes the photo only if it passes NSFW.isSafe or belongs to the current
        // account.
        if (!(NSFW.isSafe(photo) || AccountUtils.isSelf(photo.user))) return

        // A double tap always targets liked=true, while onTapLike toggles.
        if (bus != null) {
            postLike(photo, imageView, true, true)
            animateHearts(true)
        }

        bus?.post(HomeElement.from(data, context, "LIKE", true))
    }

    /**
     * The tap is ignored while the heart drawable is still sliding. The hearts animate only when
     * an account exists, but the like and UNLIKE/LIKE events are posted either way.
     */
    fun onTapLike(view: View) {
        val photo = data?.content?.data as? Photo ?: return

        val like = !photo.liked
        if (!likeImageDrawable.isAnimating()) {
            if (AccountUtils.hasAccount())
                animateHearts(like)
            postLike(photo, view, !photo.liked, false)
            bus?.post(HomeElement.from(data, context, if (like) "LIKE" else "UNLIKE"))
        }
    }

    fun onTapUser(view: View) {
        val photo = data?.content?.data as? Photo ?: return
        bus?.post(OnTapPhoto(photo, view, 1))

        bus?.post(HomeElement.from(data, context, "USER_HEADER"))
    }

    private fun postLike(photo: Photo, view: View, targetValue: Boolean, isDoubleTap: Boolean) {
        // The like itself is handled by whatever receives OnTapPhoto.Like on the bus. This call
        // passes code 11 and the holder's current position.
        bus?.post(OnTapPhoto.Like(photo, view, 11, targetValue, isDoubleTap, this.position))
    }

    /**
     * The displayed count is changed by one from photo.totalLikes without changing the photo. For
     * example, with 41 likes, liking shows 42 and unliking shows 40.
     */
    private fun animateHearts(liked: Boolean) {
        imageView.context.let {
            // If get() returns null, the pop animation is skipped.
            AnimationRunner.get(it)
        }?.animatePop(
                if (liked) R.drawable.discover_like_heart else R.drawable.discover_dislike_heart,
                imageView
        )
        likeImageDrawable.setState(if (liked) 1 else 0, true)

        val photo = data?.content?.data as? Photo ?: return
        photoLikers.text = (photo.totalLikes + if (liked) 1 else -1).prettyNumber()
    }
}
