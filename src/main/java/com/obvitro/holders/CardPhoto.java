/*
 * Renders one photo card as a GenericHolder<Photo>: a header with the author's name, handle and
 * relative time, an image sized to the card width, a caption with tappable chips, a likes/comments
 * line, a like button and a market-status badge. create() runs first and does four things: it
 * binds the views, caches the drawables, reads from the holder bundle whether the card is a
 * comments header, and sets up caption truncation to match. bind() then fills the views for each
 * Photo and calls loadImage(), which either starts a Picasso load or shows the NSFW overlay. User
 * actions become OnTapPhoto events on the Otto bus; only the heart animation is handled locally.
 * isCommentsHeader, cachedUrl and the cached drawables are shared by bind, loadImage,
 * picassoRequest and the tap handlers, so create() must run before any of them.
 */
package com.obvitro.holders;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.callback.BetterClickableSpan;
import com.cybetor.obvitro.plus.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.plus.drawables.CenteredDrawable;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.drawables.IntrinsicSizeDrawable;
import com.cybetor.obvitro.plus.drawables.SlidingDrawable;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.cybetor.obvitro.plus.utils.NSFW;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.widgets.NSFWOverlayView;
import com.cybetor.obvitro.plus.widgets.PhotoCaptionChips;
import com.obvitro.activity.BaseActivity;
import com.obvitro.bus.BusService;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.BubbleSpanImpl;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.util.MarketStatus;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.AnimationRunner;
import com.obvitro.util.EventEmitter;
import com.obvitro.util.PhotoCardUtilsKt;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves as the click listener for the card and its buttons, the caption's bubble
 * listener and the image's tap listener, so every handler reads the same photo through getData()
 * or data.
 */
@Layout(  R.layout.view_photo_card  )
public class CardPhoto extends GenericHolder<Photo> implements View.OnClickListener, ChipsTextView.OnBubbleClickedListener, AdvImageView.OnTapListener {

    /**
     * MarketStatus.tell codes that hide the badge in bind; any other code shows the container with
     * that code's string resource. The list is static and shared by every card.
     */
    public static List<Integer> HIDE_MARKET_STATUSES = Arrays.asList(-1, 0);

    @BindView(R.id.card_header_icon)
    ImageView icon;
    @BindView(R.id.card_header_more_button)
    ImageButton more;
    @BindView(R.id.card_header_more_button_anchor)
    View moreAnchor;
    @BindView(R.id.card_header_follow_button)
    Button follow;
    @BindView(R.id.card_header_title)
    TextView title;
    @BindView(R.id.card_header_subtitle)
    TextView subtitle;
    @BindView(R.id.card_photo_photo_frame)
    FrameLayout imageFrame;
    @BindView(R.id.card_photo_image)
    AdvImageView image;
    @BindView(R.id.card_photo_nsfw_overlay)
    NSFWOverlayView nsfwOverlay;
    @BindView(R.id.card_photo_caption)
    ChipsTextView caption;
    @BindView(R.id.card_photo_likers_commenters)
    TextView likersCommenters;
    @BindView(R.id.card_photo_like_button)
    ImageButton like;
    @BindView(R.id.card_photo_comment_button)
    ImageButton comment;
    @BindView(R.id.card_photo_controlls_container)
    LinearLayout controllsContainer;
    @BindView(R.id.card_market_status)
    TextView marketStatus;
    @BindView(R.id.card_market_status_container)
    View marketStatusContainer;

    // utils
    private BaseActivity activity;
    /**
     * Resolved from the item's context in create; every user action leaves this class as an event
     * posted here.
     */
    private Bus bus;
    private Context context;
    private Resources resources;
    /**
     * Two-state heart, 0 for off and 1 for on, sliding vertically. bind sets it without animation,
     * animateHearts sets it with animation, and onClick ignores like taps while it is still
     * sliding.
     */
    private SlidingDrawable likeImageDrawable;
    /**
     * onTap compares the image's current drawable against this and errorDrawable to tell a pending
     * load and a failed load from a loaded photo.
     */
    private CenteredDrawable loadingDrawable;
    private CenteredDrawable errorDrawable;
    private CirclePlaceholder circlePlaceholder;
    /**
     * Buffer reused for the likers/commenters text on every bind instead of allocating a new
     * builder each time.
     */
    private SpannableStringBuilder likersCommenterText = new SpannableStringBuilder();
    private int baseGreyColor;
    /**
     * When true, loadImage shows the follow button and hides the more button for visible photos.
     */
    private boolean isRecommendedPhotoStream = false;
    /**
     * Thumbnail URL from the last loadImage. picassoRequest loads it, tapToUnhide derives its
     * alpha from it and the fullscreen event carries it, so all three depend on loadImage having
     * run.
     */
    private String cachedUrl;
    /**
     * Set once in create from the bundle. It changes caption truncation, tag capping, whether body
     * taps are handled, which comment action is posted and whether comments are counted.
     */
    private boolean isCommentsHeader = false;

    /**
     * Clicks on the likes text become OnTapPhoto action 5 through Emitter. The colours are read
     * from App.the() when the card is constructed, so the app object must exist before any card
     * does.
     */
    private final BetterClickableSpan likerClickSpan = new BetterClickableSpan(
            new Emitter(this, 5),
            App.the().getResources().getColor(R.color.greytext),
            App.the().getResources().getColor(R.color.white)
    );
    /**
     * Same as likerClickSpan but posts action 6; bind does not pass it in comments-header mode.
     */
    private final BetterClickableSpan commentersClickSpan = new BetterClickableSpan(
            new Emitter(this, 6),
            App.the().getResources().getColor(R.color.greytext),
            App.the().getResources().getColor(R.color.white)
    );

    public CardPhoto(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        // Must come first, because every @BindView field stays null until the binding class fills
        // it.
        ButterKnife.bind(this, itemView);

        // Kept for loadImage, which measures the card width from the activity.
        activity = (BaseActivity) BaseActivity.findActivity(itemView.getContext());
        bus = BusService.get(getContext());

        // Taps on the card body reach onClick with view == itemView, which is handled before the
        // id switch.
        itemView.setOnClickListener(this);
        // Double-tap liking is wired only when an account exists when the card is created.
        if (App.the().hasAccount()) {
            image.setOnDoubleTapListener(this);
        }

        context = itemView.getContext();
        resources = itemView.getResources();

        // cache some drawables
        likeImageDrawable = new SlidingDrawable(
                resources.getDrawable(R.drawable.vc_heart_off),
                resources.getDrawable(R.drawable.vc_heart_on),
                null, null);
        likeImageDrawable.setVertical(true);
        like.setImageDrawable(likeImageDrawable);
        loadingDrawable = new CenteredDrawable(resources.getDrawable(R.drawable.photoview_photo_loading));
        errorDrawable = new CenteredDrawable(resources.getDrawable(R.drawable.photoview_photo_retry));
        circlePlaceholder = new CirclePlaceholder();
        baseGreyColor = resources.getColor(R.color.txt_greyed);

        // A missing bundle compares against an empty string and gives false, so cards default to
        // normal feed mode.
        isCommentsHeader = "comments".equals(getBundle() != null ? getBundle().getString("NavIntent.key.typeString") : "");

        if (!isCommentsHeader) {
            // Outside the comments header the caption is capped at three lines with a tappable "
            // ... more" suffix. Its span data is a Truncation, which onBubbleClicked uses to
            // expand the caption.
            SpannableStringBuilder truncateText = new SpannableStringBuilder(String.format(" ... %s", resources.getString(R.string.more)));
            Utils.tapify(truncateText, 0, truncateText.length(), resources.getColor(R.color.colorTextPrimary_active), resources.getColor(R.color.colorTextPrimary), new PhotoCaptionChips.Truncation());
            caption.setMaxLines(3, truncateText);
        }

        // The comments header shows a grey loading placeholder and an empty avatar at once, hides
        // follow and flattens the card.
        if (isCommentsHeader) {
            follow.setVisibility(View.GONE);
            loadingDrawable.setBackgroundColor(baseGreyColor, 0);
            image.setImageDrawable(loadingDrawable);
            icon.setImageDrawable(circlePlaceholder.setAlpha("empty"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                removeElevation(this);
            }
            // Shows the divider and shrinks the likers line's bottom margin by the divider's
            // height so the spacing below stays the same; running this again would shrink the
            // margin a second time.
            View line = itemView.findViewById(R.id.card_photo_line);
            line.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) likersCommenters.getLayoutParams()).bottomMargin -= line.getLayoutParams().height;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void removeElevation(CardPhoto card) {
        card.itemView.setElevation(0);
    }

    @Override
    public void bind(Photo data, final int position) {
        if (data == null) return;

        User user = data.user;
        if (user != null) {
            title.setText(user.fullname);
            subtitle.setText(String.format(Locale.US, "@%s %s %s",
                    user.nickname,
                    FormatUtils.DOT_CIRCLE_SEPARATOR_FUCKING_JAVAISM,
                    Tools.getRelativeTimeSpanString(App.the(), data.updated)));
        }
        PhotoCardUtilsKt.setHeaderAvatar(user, icon, circlePlaceholder);

        // loadImage reads the photo through getData() rather than this argument.
        loadImage();

        // Tag chips are capped only outside the comments header; a false result hides the caption
        // view.
        boolean hasCaption = setupBubble(data, caption, this, !isCommentsHeader);
        caption.setVisibility(hasCaption ? View.VISIBLE : View.GONE);

        if (isCommentsHeader) {
            controllsContainer.setBackgroundColor(resources.getColor(R.color.colorWindowBackground));
        }
        // The comments header passes no commenters span, so the comment count there cannot be
        // tapped.
        if (!isCommentsHeader) {
            PhotoCardUtilsKt.buildLikersCommenters(likersCommenters, data, likersCommenterText, likerClickSpan, commentersClickSpan, isCommentsHeader);
        } else {
            PhotoCardUtilsKt.buildLikersCommenters(likersCommenters, data, likersCommenterText, likerClickSpan, null, isCommentsHeader);
        }
        // Hidden when the builder produced no text, such as a photo with no likes and no comments.
        likersCommenters.setVisibility(likersCommenters.length() == 0 ? View.GONE : View.VISIBLE);

        // Set without animation so a recycled card does not replay the slide for a photo it just
        // received.
        likeImageDrawable.setState(data.liked ? 1 : 0, false);

        // Uses the same photo id as BitmapCache, so a shared-element transition can find this
        // image by that name.
        ViewCompat.setTransitionName(image, BitmapCache.ofPhotos().id(data));

        int marketStatusId = MarketStatus.tell(data);
        if (HIDE_MARKET_STATUSES.contains(marketStatusId)) {
            marketStatusContainer.setVisibility(View.GONE);
        } else {
            marketStatusContainer.setVisibility(View.VISIBLE);
            marketStatus.setText(MarketStatus.resIdForMarketStatus(marketStatusId));
        }
    }

    /**
     * Also called from onTap to retry after an error. Width and height are each clamped to 4096,
     * and the height is computed from the clamped width: for example 1080 wide and 6000 tall
     * becomes 1080 by 4096, so the aspect ratio is not kept past the clamp.
     */
    private void loadImage() {
        Photo data = getData();
        if (data == null) {
            return;
        }

        boolean showImage;
        int width = GridHelper.getCardWidth(activity);
        if (width > 4096) width = 4096;

        int height = Tools.getRoundedPhotoHeight(data, width);
        if (height > 4096) height = 4096;

        // The photo is shown if it passes the NSFW check or belongs to the viewer.
        showImage = NSFW.isSafe(data) || App.isSelf(data.user);
        cachedUrl = Tools.getThumbnailPathByDimensions(width, height, data);
        // Derived from the URL, so the same photo always gets the same placeholder shade on the
        // grey background.
        int alpha = Tools.stringToAlpha(cachedUrl);

        // The frame is sized before any load so the card has its final height while the
        // placeholder shows.
        imageFrame.getLayoutParams().height = height;
        imageFrame.getLayoutParams().width = width;

        if (showImage) {

            nsfwOverlay.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);

            // The network load happens only when canIntoInternetz allows it; otherwise the image
            // keeps its current drawable.
            if (UserAgreementFragment.canIntoInternetz()) {
                picassoRequest(alpha).into(image);
            }

            follow.setSelected(data.user != null && data.user.following);
            follow.setVisibility(isRecommendedPhotoStream ? View.VISIBLE : View.GONE);
            more.setVisibility(App.the().hasAccount() && !isRecommendedPhotoStream ? View.VISIBLE : View.GONE);

        } else {
            // Cancels any pending load so a recycled view does not later receive a photo that
            // should stay hidden.
            Picasso.get().cancelRequest(image);

            nsfwOverlay.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);

            nsfwOverlay.setBackgroundColor(baseGreyColor, alpha);
            follow.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        }
        // The anchor mirrors the more button because onClick posts the anchor, not the button, as
        // the menu target.
        moreAnchor.setVisibility(more.getVisibility());
    }

    /**
     * Builds the request but does not start it; callers choose the target. A bitmap already in
     * memory for this photo becomes a placeholder at the frame's size, which avoids a flash of
     * grey. Otherwise the grey loading drawable is used with the given alpha, and the error
     * drawable uses the same shade.
     */
    private RequestCreator picassoRequest(int integer) {
        // check the memory cache first
        Bitmap mem = BitmapCache.ofPhotos().get(data);
        Drawable placeholder;
        if (mem != null) {
            // drawable from bitmap memory cache
            placeholder = new IntrinsicSizeDrawable(
                    new BitmapDrawable(itemView.getResources(), mem),
                    imageFrame.getLayoutParams().width,
                    imageFrame.getLayoutParams().height
            );
        } else {
            placeholder = loadingDrawable.setBackgroundColor(baseGreyColor, integer);
        }

        return Picasso.get().load(cachedUrl)
                .tag(App.PICASSO_TAG)
                .config(App.BITMAP_CONFIG)
                .placeholder(placeholder)
                .error(errorDrawable.setBackgroundColor(baseGreyColor, integer));
    }

    private void post(View button, int type) {
        bus.post(new OnTapPhoto(this, button, type));
    }

    /**
     * Always posts action 11. unset is passed through unchanged: onClick passes !data.liked and
     * onDoubleTap passes true.
     */
    private void postLike(View button, boolean unset, boolean isDoubleTap) {
        bus.post(new OnTapPhoto.Like(this, button, 11, unset, isDoubleTap));
    }

    /**
     * The pop animation runs only if an AnimationRunner exists for the image's context; the
     * button's heart slides either way.
     */
    private void animateHearts(boolean like) {
        AnimationRunner runner = AnimationRunner.get(image.getContext());
        if (runner != null) {
            runner.animatePop(like ? R.drawable.photoview_bigheart : R.drawable.photoview_bighear_dislike, image);
        }
        likeImageDrawable.setState(like ? 1 : 0, true);
    }

    /**
     * A Truncation span expands the caption and then returns, because it is not an Entity. Only
     * Linkify entities are posted to the bus.
     */
    @Override
    public void onBubbleClicked(View textView, BubbleSpan span) {
        if (span.data() instanceof PhotoCaptionChips.Truncation) {
            ((ChipsTextView) textView).expand(true);
        }
        if (!(span.data() instanceof Linkify.Entity)) {
            return;
        }
        bus.post(new OnTapPhoto.Bubble(this, textView, (Linkify.Entity) span.data()));
    }

    /**
     * Body taps post action 14 but are ignored on the comments header. The header posts 1 and the
     * market badge posts 15. The more button posts 8 with moreAnchor. A comment tap posts 13 on
     * the comments header and 4 elsewhere.
     */
    @Override
    @OnClick({
            R.id.card_header_follow_button,                                                                 // follow
            R.id.card_header,                                                                               // open user
            R.id.card_header_more_button,                                                                   // more
            R.id.card_photo_like_button,                                                                    // like
            R.id.card_photo_comment_button,                                                                 // comment
            R.id.card_market_status_container                                                               // marketStatus
    })
    public void onClick(View view) {
        Photo data = getData();
        if (data == null) return;
        User user = data.user;

        if (view == itemView) {
            if (isCommentsHeader) return;

            post(view, 14);
            return;
        }

        switch (view.getId()) {
            case R.id.card_header:
                bus.post(new OnTapPhoto(this, view, 1));
                break;
            case R.id.card_market_status_container:
                post(view, 15);
                break;
            case R.id.card_header_more_button:
                post(moreAnchor, 8);
                break;
            // A like tap is ignored mid-animation and for hidden NSFW photos. The heart animates
            // only with an account, but the like event is posted either way.
            case R.id.card_photo_like_button:
                if (!likeImageDrawable.isAnimating()) {
                    if (NSFW.isSafe(this.data) || App.isSelf(this.data.user)) {
                        if (App.the().hasAccount()) {
                            animateHearts(!data.liked);
                        }
                        postLike(view, !data.liked, false);
                    }
                }
                break;
            case R.id.card_photo_comment_button:
                if (isCommentsHeader) {
                    post(view, 13);
                } else {
                    post(view, 4);
                }
                break;
        }
    }

    /**
     * Does nothing when canIntoInternetz is false, so the overlay stays. Otherwise it loads the
     * photo using the alpha of the current cachedUrl, lets the overlay reveal the image, then
     * shows the more button and its anchor.
     */
    @OnClick(R.id.card_photo_nsfw_overlay)
    public void tapToUnhide(View button) {
        if (UserAgreementFragment.canIntoInternetz()) {
            int alpha = Tools.stringToAlpha(cachedUrl);
            // draw the photo
            picassoRequest(alpha).into(image);
            nsfwOverlay.reveal(getData(), image);
            // show buttons
            more.setVisibility(View.VISIBLE);
            moreAnchor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Taps are ignored while the loading drawable shows. After an error, a tap reruns loadImage.
     * Otherwise a tap posts a fullscreen event with the last touch point and cachedUrl.
     */
    @Override
    public void onTap(AdvImageView deprecated) {
        // enlarge
        if (!loadingDrawable.equals(image.getDrawable())) {
            if (errorDrawable.equals(image.getDrawable())) loadImage();
            else bus.post(new OnTapPhoto.Fullscreen(this, image, image.getLastTouchPoint(), cachedUrl));
        }
    }

    /**
     * Posts a like with unset and isDoubleTap both true and plays the like animation, whatever the
     * current like state. It is skipped for hidden NSFW photos or when bus is not yet set.
     */
    @Override
    public void onDoubleTap(AdvImageView view) {
        if (NSFW.isSafe(this.data) || App.isSelf(this.data.user)) {
            if (bus != null) {
                postLike(image, true, true);
                animateHearts(true);
            }
        }
    }

    /**
     * Turns a span click into an OnTapPhoto that carries the action code given at construction,
     * such as 5 for likers and 6 for commenters.
     */
    private final static class Emitter extends EventEmitter<CardPhoto> {

        public Emitter(CardPhoto target, int action) {
            super(target, action);
        }

        @Override
        public Object event(View v, CardPhoto target) {
            return new OnTapPhoto(target, v, getAction());
        }
    }

    // ============ Utils ===============

    /**
     * Use this to build likers & commenters text
     */
    public static void buildLikersCommenters(TextView textView, Photo data, SpannableStringBuilder sb, BetterClickableSpan clickLikers, BetterClickableSpan commenterClick, boolean isComment) {
        // Clearing both the text and the spans lets the same builder be reused. For example, 3
        // likes and 2 comments give the likes text, " <sep> ", the comments text and a trailing
        // space, each count in its own span. 0 likes and 2 comments give only the comments part,
        // because the separator is added only after existing text. The counts are cast to int just
        // for choosing the plural form.
        Resources resources = textView.getResources();
        sb.clear();
        sb.clearSpans();

        if (data.totalLikes > 0) {
            sb.append(resources.getQuantityString(R.plurals.likesNumber, (int) data.totalLikes, data.totalLikes));
            if (clickLikers != null) {
                sb.setSpan(clickLikers, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (data.totalComments > 0 && !isComment) {
            if (sb.length() > 0) sb.append(" ").append(resources.getString(R.string.circle_separator)).append(" ");
            int indexStart = sb.length();
            sb.append(resources.getQuantityString(R.plurals.commentsNumber, (int) data.totalComments, data.totalComments));
            if (commenterClick != null) {
                sb.setSpan(commenterClick, indexStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The trailing space is added only when text exists, so an empty result keeps length 0 and
        // callers can hide the view.
        if (sb.length() > 0) {
            sb.append(" ");
        }
        textView.setText(sb);
        // The movement method makes the click spans respond; a highlight colour of 0 removes the
        // tap highlight.
        textView.setMovementMethod(BetterLinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }


    /**
     * Returns whether the caption should be shown. The tag limit comes from the delegate, and -1
     * (tags not allowed) turns truncation off. For example, a limit of 2 with bubbles starting at
     * 0, 10 and 20 cuts the short text at 20 and keeps two bubbles.
     */
    public static boolean setupBubble(Photo data, ChipsTextView view, ChipsTextView.OnBubbleClickedListener bubbleListener, boolean isTagsAllowed) {
        if (!TextUtils.isEmpty(data.entityfiedDescription)) {
            view.setTextPaint(PhotoCaptionChips.getTextPaint());

            long tagsMaxShowCount = com.obvitro.base.App.delegate().getTags_count();
            SpannableStringBuilder text = PhotoCaptionChips.bubblify(view.getContext(), data);


            SpannableStringBuilder truncated = null;
            if (!isTagsAllowed) {
                tagsMaxShowCount = -1;
            }
            if (tagsMaxShowCount >= 0) {
                BubbleSpanImpl[] bubbles = text.getSpans(0, text.length(), BubbleSpanImpl.class);
                int maxIndex = (int) tagsMaxShowCount;
                if (maxIndex < bubbles.length) {
                    int firstStart = text.getSpanStart(bubbles[maxIndex]);
                    // keep only the text before the first bubble over the limit
                    truncated = new SpannableStringBuilder(text.subSequence(0, Math.min(firstStart, text.length())));
                } else {
                    // we are within the limits
                    truncated = text;
                }
            } else {
                truncated = text;
            }
            // The full and truncated texts are passed together, so the view holds both forms of
            // the caption.
            view.setText(text, truncated);

            // fake empty bubble
            if (TextUtils.isEmpty(truncated) && tagsMaxShowCount == 0) {
                return false;
            }
            view.setOnBubbleClickedListener(bubbleListener);

            return true;
        } else {
            // An empty description clears any caption left over from a previous bind.
            view.setText(null);
            return false;
        }
    }
}
