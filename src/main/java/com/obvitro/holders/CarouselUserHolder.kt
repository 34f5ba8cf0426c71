/*
 * Renders a user carousel card with the user's name, avatar, a follow button and up to four photo
 * slots, all from a BlockContentWrapper whose content data is a User and whose extra is a list of
 * Photo. create runs once to fetch the bus and attach listeners, and bind fills the views each
 * time. bind also stores the photo list, which toPhoto and onGridPhotoClicked later read to map a
 * tapped slot back to its Photo. Taps, double taps and follow toggles become events posted on the
 * bus, each paired with a HomeElement built from the holder's data.
 */
package com.obvitro.holders

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder
import com.cybetor.obvitro.plus.utils.NSFW
import com.obvitro.base.ConstantsBase
import com.obvitro.bus.BusService
import com.obvitro.events.HomeElement
import com.obvitro.events.OnTapPhoto
import com.obvitro.events.OnTapUserInCarousel
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.extensions.bindViews
import com.obvitro.extensions.dp
import com.obvitro.extensions.setOnTap
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.Photo
import com.obvitro.sdk.User
import com.obvitro.ui.decorator.hasBlockImpression
import com.obvitro.ui.decorator.markBlockImpression
import com.obvitro.ui.view.AdvImageView
import com.obvitro.ui.view.AnimationRunner
import com.obvitro.ui.view.FollowButton
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@LibraryHolder
@SubType("USER")
class CarouselUserHolder(itemView: View) : GenericHolder<BlockContentWrapper>(itemView), AdvImageView.OnTapListener, Impressionist {

    val title: TextView by bindView(R.id.card_header_title)
    val avatar: ImageView by bindView(R.id.avatar)
    val space: View by bindView(R.id.space)
    val followButton: FollowButton by bindView(R.id.follow_button)
    /**
     * The order of these ids must match the id list in toPhoto, because bind fills slot i with
     * photos[i] and toPhoto maps a view back by its position in that list.
     */
    val imageViews: List<AdvImageView> by bindViews(R.id.img_user_1, R.id.img_user_2, R.id.img_user_3, R.id.img_user_4)
    val header: View by bindView(R.id.card_header_user)

    // bind vars
    val avatarPlaceholderDrawable: CirclePlaceholder = CirclePlaceholder()
    /**
     * Together with previousFollowing, this caches the last state applied to the follow button, so
     * a rebind only resets the button when the user or their following flag has changed.
     */
    private var previousUser: String? = null
    private var previousFollowing: Boolean? = null
    /**
     * Set on each bind and null until the first one; onTap, onDoubleTap and onGridPhotoClicked
     * read it.
     */
    private var photos: List<Photo>? = null

    // non-binded
    private var bus: Bus? = null

    override fun create() {
        // Every handler posts through bus?., so taps arriving before create has run post nothing.
        bus = BusService.get(context)

        imageViews.forEach {
            // Registers this holder as the view's tap listener, so onTap and onDoubleTap below
            // receive the tapped AdvImageView.
            it.setOnDoubleTapListener(this)
        }
        followButton.setOnTap(this::onFollowTap)
        header.setOnTap(this::onTapUser)
    }

    override fun bind(blockContentWrapper: BlockContentWrapper?, position: Int) {
        // If the wrapper is null or its data is not a User, bind returns early and the views keep
        // what an earlier bind showed.
        if (blockContentWrapper == null)
            return

        val content = blockContentWrapper.content
        val user = content.data as? User
        if (user == null)
            return

        // title
        title.text = user.fullname

        // avatar
        val width = avatar.layoutParams.width
        avatarPlaceholderDrawable.setAlphaWithBounds(user.thumbUrl)
        Picasso.get()
                .load(user.thumbUrl(width))
                .tag(ConstantsBase.PICASSO_TAG)
                .placeholder(avatarPlaceholderDrawable)
                .error(R.drawable.vc_nav_profile)
                .noFade()
                .into(avatar)

        // images
        photos = content.extra as List<Photo>?
        imageViews.forEachIndexed { index, view ->
            var photo: Photo? = null
            try {
                // A list shorter than four throws on get and leaves photo null, which setPhoto
                // hides; with two photos, slots 3 and 4 go invisible.
                photo = photos?.get(index)
            } catch (e: Throwable) {
                // index out of bounds
            }
            view.setPhoto(photo)
        }

        // user
        if (previousUser != user.id
                || previousFollowing != user.following) {
            // Binding passes false as the second argument, while a user tap in onFollowTap passes
            // true.
            followButton.setFollowing(user.following, false)
            previousUser = user.id
            previousFollowing = user.following
        }

        // The space view is hidden only on the last block of the list.
        if (blockContentWrapper.isLast) {
            space.visibility = View.GONE
        } else if (!blockContentWrapper.isLast) {
            space.visibility = View.VISIBLE
        }
    }

    fun onFollowTap(v: View) {
        // The new state is the button's current state inverted, not the User model's flag, and
        // FOLLOW or UNFOLLOW is posted only when setFollowing runs the callback.
        val newState = !followButton.state
        followButton.setFollowing(newState, true) {
            bus?.post(HomeElement.from(data, context, if (newState) "FOLLOW" else "UNFOLLOW"))
        }
    }

    override fun onTap(v: AdvImageView?) {
        if (v == null)
            return

        // A slot that has no photo ignores the tap.
        val photo = v.toPhoto() ?: return
        onGridPhotoClicked(OnTapPhoto(photo, v, 12), v)
    }

    override fun onDoubleTap(v: AdvImageView?) {
        if (v == null)
            return
        val photo = v.toPhoto() ?: return

        // A like is posted and animated only for a photo that NSFW.isSafe accepts or that belongs
        // to the current account, and only once the bus is set.
        if (NSFW.isSafe(photo) || AccountUtils.isSelf(photo.user)) {
            if (bus != null) {
                postLike(photo, v, true, true)
                animateHearts(v)
            }
        }
    }

    fun onTapUser(view: View) {
        onGridPhotoClicked(null, view)
    }

    private fun onGridPhotoClicked(photoTap: OnTapPhoto?, view: View) {
        // A null photoTap means the header was tapped, so the element is labelled USER_HEADER; a
        // photo tap uses the default label and adds the tapped id, every card photo id (an empty
        // list when photos is null), the photos and the transition. The carousel event is posted
        // before the home element.
        val homeElement = if (photoTap == null) {
            HomeElement.from(data, context, "USER_HEADER")
        } else {
            HomeElement.from(data, context)
        }

        val carousel = OnTapUserInCarousel(homeElement, view)
        carousel.withBackNavigation()

        photoTap?.data?.let { baseBox ->
            carousel.tappedPhotoId(baseBox.id)
            carousel.cardPhotoIds(ArrayList(photos?.let { it.map { p -> p.id } }
                    ?: emptyList()))
            carousel.photos(photos)
            carousel.copyTransition(photoTap)
        }

        bus?.post(carousel)
        bus?.post(homeElement)
    }

    private fun postLike(photo: Photo, view: View, targetValue: Boolean, doubleTap: Boolean) {
        // The like event carries code 11, the requested target state, whether it came from a
        // double tap, and the adapter position.
        bus?.post(OnTapPhoto.Like(photo, view, 11, targetValue, doubleTap, position))
        bus?.post(HomeElement.from(data, context, "LIKE", doubleTap))
    }

    private fun animateHearts(advImageView: AdvImageView) {
        AnimationRunner.get(advImageView.context)?.animatePop(R.drawable.discover_like_heart, advImageView)
    }

    // maps the image view to the photo at the same slot of the card
    fun AdvImageView.toPhoto(): Photo? =
            photos?.run {
                // An id missing from the list gives -1, which fails the indices check, as does a
                // slot past the photo count; img_user_3 with two photos gives index 2, outside
                // 0..1, and returns null.
                listOf(R.id.img_user_1, R.id.img_user_2, R.id.img_user_3, R.id.img_user_4)
                        .indexOf(this@toPhoto.id)
                        .takeIf { it in indices }
                        ?.let {
                            this[it]
                        }
            }

    override fun wasImpressed() = hasBlockImpression()

    override fun onImpressed() {
        markBlockImpression()
    }

    companion object : HolderLayoutId {
        /**
         * SIDE is both the thumbnail width requested and the square resize used by setPhoto;
         * placeholderDrawable is one instance shared by every holder and recolored on each photo
         * load.
         */
        val SIDE = 128.dp
        val placeholderDrawable = ColorDrawable()

        override val layoutId = R.layout.card_user_carousel
    }
}
