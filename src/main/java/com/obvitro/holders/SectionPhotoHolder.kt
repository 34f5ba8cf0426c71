/*
 * Binds one SectionPhoto to a photo card and turns taps on it into bus events. create() runs once
 * per holder: it builds the drawables, picks the card variant from the content width and wires the
 * tap handlers. bind() runs per item: it fills the user header, the likers and commenters text and
 * the follow state, then loadImage() sizes the image view and starts a Picasso request.
 * loadImage() stores cachedUrl, which onTap() later reads, so a fullscreen tap needs a prior
 * successful bind. Like taps flip the heart drawable before the like event is posted.
 */
package com.obvitro.holders

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.cybetor.obvitro.plus.callback.BetterClickableSpan
import com.cybetor.obvitro.plus.drawables.CenteredDrawable
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder
import com.cybetor.obvitro.plus.drawables.IntrinsicSizeDrawable
import com.cybetor.obvitro.plus.drawables.SlidingDrawable
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.blog.SectionPhoto
import com.obvitro.bus.BusService
import com.obvitro.events.OnTapNativeBlog
import com.obvitro.events.OnTapPhoto
import com.obvitro.events.OnTapUser
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValue
import com.obvitro.extensions.bindView
import com.obvitro.extensions.getDp
import com.obvitro.extensions.setOnTap
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.obvitro.ui.util.BitmapCache
import com.obvitro.ui.view.AdvImageView
import com.obvitro.ui.view.AnimationRunner
import com.obvitro.ui.view.CollapsibleButton
import com.obvitro.util.EventEmitter
import com.obvitro.util.buildLikersCommenters
import com.obvitro.util.roundedPhotoHeight
import com.obvitro.util.setHeaderAvatar
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.util.Locale

/**
 * The purpose of this class is to link each holder with its respective views,
 * hook callbacks and bind a picture.
 */
@LibraryHolder
class SectionPhotoHolder(itemView: View) : GenericHolder<SectionPhoto>(itemView), AdvImageView.OnTapListener {
    /**
     * Supplies the layout that is inflated for this holder type.
     */
    companion object : HolderLayoutId {
        override val layoutId: Int get() {
            return R.layout.view_blog_photo
        }
    }

    val image: AdvImageView by bindView(R.id.contender_image)
    val avatar: ImageView by bindView(R.id.contender_avatar)
    val fullname: TextView by bindView(R.id.contender_fullname)
    val nickname: TextView by bindView(R.id.contender_nickname)
    val userFrame: View by bindView(R.id.contender_user_frame)
    val like: ImageButton by bindView(R.id.card_photo_like_button)
    val comment: ImageButton by bindView(R.id.card_photo_comment_button)
    val likersCommenters: TextView by bindView(R.id.card_photo_likers_commenters)
    val follow: CollapsibleButton by bindView(R.id.card_header_follow_button)
    val topDivider: View by bindView(R.id.top_divider)
    val bottomDivider: View by bindView(R.id.bottom_divider)
    val cardFrameBlog: View by bindView(R.id.card_frame_blog)
    val footer: View by bindView(R.id.card_photo_footer)

    /**
     * Simple bus for app events.
     */
    internal var bus: Bus? = null

    /**
     * Assigned in create(); reading it, or the other lateinit fields, before create() throws.
     */
    lateinit var r: Resources

    lateinit var loadingDrawable: CenteredDrawable
    lateinit var errorDrawable: CenteredDrawable

    /**
     * Builds the event from holder.data at click time, so a span reports whichever photo is bound
     * when it is tapped, not the one bound when the span was made.
     */
    private class Emitter(holder: SectionPhotoHolder, action: Int) : EventEmitter<SectionPhotoHolder>(holder, action) {
        override fun event(v: View, holder: SectionPhotoHolder): Any {
            return OnTapPhoto(holder.data.photo, v, action)
        }
    }

    /**
     * Both spans are assigned in the init block at the end of the class.
     */
    private val likerClickSpan: BetterClickableSpan

    private val commentersClickSpan: BetterClickableSpan

    lateinit var likeImageDrawable: SlidingDrawable
    lateinit var circlePlaceholder: CirclePlaceholder
    private var baseGreyColor = 0
    /**
     * Set only by loadImage(); onTap() reads it for the fullscreen event.
     */
    private lateinit var cachedUrl: String
    /**
     * Stays true unless create() finds the content narrower than the full width.
     */
    internal var isPortrait = true

    override fun create() {
        bus = BusService.get(context)
        r = context.resources

        // Routes single and double taps on the picture to onTap() and onDoubleTap() below.
        image.setOnDoubleTapListener(this)
        baseGreyColor = ContextCompat.getColor(context, R.color.txt_greyed)
        loadingDrawable = CenteredDrawable(r.getDrawable(R.drawable.photoview_photo_loading))
        errorDrawable = CenteredDrawable(r.getDrawable(R.drawable.photoview_photo_retry))
        circlePlaceholder = CirclePlaceholder()

        val theme = context.theme

        val commentVC = VectorDrawableCompat.create(r, R.drawable.vc_comments_black, theme)

        val likeOffDrawable = VectorDrawableCompat.create(r, R.drawable.vc_heart_white_off, theme)
        val likeOnDrawable = VectorDrawableCompat.create(r, R.drawable.vc_heart_white_on, theme)
        // Index 0 is the off heart and 1 the on heart, matching every setState call in this class.
        likeImageDrawable = SlidingDrawable(likeOffDrawable, likeOnDrawable, null, null)
        likeImageDrawable.setVertical(true)

        like.setImageDrawable(likeImageDrawable)
        // Starts with alpha 0; picassoRequest() later sets a per-URL alpha.
        loadingDrawable.setBackgroundColor(baseGreyColor, 0)
        image.setImageDrawable(loadingDrawable)
        comment.setImageDrawable(commentVC)
        avatar.setImageDrawable(circlePlaceholder.setAlpha("empty"))

        // getFraction with base 1 returns the raw fraction; a value within 0.001 of 1 counts as
        // full width. With 0.8, isPortrait is false, so both dividers are hidden and the card gets
        // the edge background.
        isPortrait = if (Math.abs(1 - App.the().resources.getFraction(R.dimen.tablet_content_width, 1, 1)) < 0.001f) true else false

        if (!isPortrait) {
            topDivider.visibility = View.GONE
            bottomDivider.visibility = View.GONE
            cardFrameBlog.setBackgroundResource(R.drawable.xml_card_blog_edge)
        }

        like.setOnTap { onTapLike(it) }
        comment.setOnTap { onTapComment(it) }
        footer.setOnTap { onTapFooter(it) }
        follow.setOnTap { onTapFollow(it) }
        userFrame.setOnTap { onUserTap(it) }
    }

    override fun bind(data: SectionPhoto?, position: Int) {
        // A null item or a photo without a user leaves the views exactly as the previous bind left
        // them.
        if (null == data || null == data.photo.user) return
        val singleUser = data.isSingleUser
        // A single-user section hides the header. The top divider is touched only in portrait, so
        // the GONE set by create() in the other layout is kept.
        val showUserIndicators = if (singleUser) View.GONE else View.VISIBLE
        if (isPortrait) {
            topDivider.visibility = showUserIndicators
        }
        userFrame.visibility = showUserIndicators

        setHeaderAvatar(data.photo.user, avatar, circlePlaceholder)

        // load image
        loadImage(data.photo, data.width)

        // bio info
        fullname.text = data.photo.user.fullname
        // Locale.US keeps the "@name" format independent of the device locale.
        nickname.text = java.lang.String.format(Locale.US, "@%s", data.photo.user.nickname)

        // icons data
        likeImageDrawable.setState(if (data.photo.liked) 1 else 0, false)

        // Rewrites the shared likersCommenterText builder and attaches the two clickable spans to
        // it.
        buildLikersCommenters(likersCommenters, data.photo, likersCommenterText, likerClickSpan, commentersClickSpan, false)
        follow.setState(
                data.photo.user != null
                        && data.photo.user.following)
    }

    private fun loadImage(photo: Photo?, width: Int) {
        if (photo == null) return

        // width and height are capped at 4096 px
        val width = Math.min(4096, width + getDp(1))
        val ratio = photo.roundedPhotoHeight(width)
        val height = Math.min(4096, ratio)

        // The URL depends on the final width, so the same photo at another width gives a different
        // URL.
        cachedUrl = Utils.getThumbnailPathByWidth(width, photo.file_id)

        val alpha: Int = cachedUrl.asAlphaValue()

        // Changes the view's existing layout params in place; picassoRequest() reads these sizes
        // back for its placeholder.
        image.layoutParams.height = height
        image.layoutParams.width = width

        userFrame.layoutParams.width = width

        // When this check fails, no request is made and the image keeps its current drawable.
        if (App.delegate().canIntoInternetz) {
            picassoRequest(photo, alpha).into(image)
        }
    }

    private fun picassoRequest(photo: Photo, alpha: Int): RequestCreator {

        val placeholder: Drawable

        // a cached bitmap of the photo replaces the grey placeholder
        val cachedBitmap = BitmapCache.ofPhotos().get(photo)
        // An already cached bitmap of the photo becomes the placeholder, scaled to the frame
        // computed in loadImage().
        if (cachedBitmap != null) {
            val bitmapDrawable = BitmapDrawable(itemView.resources, cachedBitmap)
            val w = image.layoutParams.width
            val h = image.layoutParams.height
            placeholder = IntrinsicSizeDrawable(bitmapDrawable, w, h)
        } else {
            placeholder = loadingDrawable.setBackgroundColor(baseGreyColor, alpha)
        }


        return Picasso.get()
                .load(cachedUrl)
                .tag(ConstantsBase.PICASSO_TAG)
                .config(ConstantsBase.BITMAP_CONFIG)
                .placeholder(placeholder)
                .error(errorDrawable.setBackgroundColor(baseGreyColor, alpha))
    }

    /**
     * While the loading drawable is shown, the tap is ignored. On the error drawable, the tap
     * retries the load. Otherwise it opens fullscreen with the touch point and the URL already
     * loaded.
     */
    override fun onTap(v: AdvImageView) {
        val drawable = image.drawable
        if (drawable == loadingDrawable) return
        if (drawable == errorDrawable) {
            try {
                loadImage(data.photo, data.width)
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t);
            }
            return
        }
        bus?.post(OnTapPhoto.Fullscreen(data.photo, image, image.lastTouchPoint, cachedUrl))
    }

    /**
     * A double tap can only like, never unlike, and it marks the event as a double tap.
     */
    override fun onDoubleTap(v: AdvImageView) {
        if (data.photo.liked) return
        postLike(v, !data.photo.liked, true)
        animateHearts(true)
    }

    /**
     * Ignored while the heart is animating, so quick repeated taps cannot queue conflicting
     * toggles. The heart flips before the event is posted; photo.liked itself is not changed here.
     */
    fun onTapLike(v: View) {
        val photo: Photo? = data.photo
        photo?.let {
            if (!likeImageDrawable.isAnimating) {
                animateHearts(!it.liked)
                postLike(v, !it.liked, false)
            }
        }
    }

    fun onTapComment(v: View) {
        val photo: Photo? = data.photo
        photo?.let {
            try {
                // Action 4 marks a comment tap; the footer below uses 14.
                bus?.post(OnTapPhoto(photo, v, 4))
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t);
            }
        }
    }

    fun onTapFooter(v: View) {
        val photo: Photo? = data.photo
        photo?.let {
            try {
                bus?.post(OnTapPhoto(photo, v, 14))
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t);
            }
        }
    }

    /**
     * Flips following on the shared user object before posting, so the new value travels in the
     * event. Any failure is passed to onSafeCalled.
     */
    fun onTapFollow(v: View) {
        try {
            val user = data.photo.user
            user.following = !user.following
            bus?.post(OnTapUser.Follow(user, v, user.following))
        } catch (t: Throwable) {
            App.delegate().onSafeCalled(t);
        }
    }

    /**
     * The large pop animation runs only when a runner exists for this context. The small heart is
     * updated with animation either way.
     */
    private fun animateHearts(like: Boolean) {
        val runner = AnimationRunner.get(image.context)
        if (runner != null) {
            runner.animatePop(if (like) R.drawable.photoview_bigheart else R.drawable.photoview_bighear_dislike, image)
        }
        likeImageDrawable.setState(if (like) 1 else 0, true)
    }

    private fun postLike(button: View, like: Boolean, doubleTap: Boolean) {
        try {
            // Action 11 marks a like and carries the adapter position of this holder.
            bus?.post(OnTapPhoto.Like(data.photo, image, 11, like, doubleTap, dataPosition))
        } catch (t: Throwable) {
            App.delegate().onSafeCalled(t);
        }
    }

    fun onUserTap(v: View) {
        // Action 2 opens the user's blog.
        bus?.post(OnTapNativeBlog(data.photo.user, image, 2))
    }

    /**
     * Declared before the init block, so it already exists when the spans are created.
     */
    private val likersCommenterText = SpannableStringBuilder()

    /**
     * Emitter actions 5 and 6 tell likers taps apart from commenters taps. Each span gets the same
     * two colors.
     */
    init {
        likerClickSpan = BetterClickableSpan(SectionPhotoHolder.Emitter(this, 5), App.the().resources.getColor(R.color.black), App.the().resources.getColor(R.color.colorTextSecondary_inverse_active))
        commentersClickSpan = BetterClickableSpan(SectionPhotoHolder.Emitter(this, 6), App.the().resources.getColor(R.color.black), App.the().resources.getColor(R.color.colorTextSecondary_inverse_active))
    }
}
