/*
 * Binds one news-feed row made of a left avatar or icon, a relative timestamp, a caption of styled
 * tappable spans, and an optional square photo on the right. create() resolves the views, the bus,
 * the resources and the thumbnail size once. bind() then branches on the news type (and on the
 * item type for pages) to choose the caption strings, what each image opens and which photo id to
 * show, before it adds name and album spans and loads images with Picasso. Image taps and
 * caption-span taps both reach the Otto bus as OnTap.News events through postEvent, carrying a
 * NewsEntity type code and a payload. Blog rows keep a slug so the impression methods can check
 * and record a view.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.drawables.SpaceSpan;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.cybetor.obvitro.plus.utils.CommentSpannableFactory;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.widgets.PhotoCaptionChips;
import com.obvitro.bus.BusService;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.Utils;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.extensions.XNativeBlogKt;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.LayoutWrapper;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.News;
import com.obvitro.sdk.User;
import com.obvitro.ui.decorator.ImpressionDecorator;
import com.obvitro.ui.util.CustomTypefaceSpan;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.util.FontCache;
import com.obvitro.util.Impressionist;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The annotations give the row layout, its divider wrapper and the PHOTO_TEXT subtype. As an
 * OnBubbleClickedListener the holder receives caption span taps, and as an Impressionist it
 * reports blog impressions through the slug bind() stores.
 */
@Layout(R.layout.view_news_type_photo_text)
@LayoutWrapper(R.layout.recycler_item_divider)
@SubType("PHOTO_TEXT")
public class NewsPhotoTextHolder extends GenericHolder<News> implements
        ChipsTextView.OnBubbleClickedListener,
        Impressionist {

    @BindView(R.id.news_type_photo_text_left_img)
    AdvImageView leftImg;
    @BindView(R.id.news_type_photo_text_right_img)
    AdvImageView rightImg;
    @BindView(R.id.news_type_photo_text_time)
    TextView txtTime;
    @BindView(R.id.news_type_photo_text_caption)
    ChipsTextView txtCaption;

    /**
     * One static transform is shared by every holder, so each avatar request reuses the same
     * circle-cropping instance.
     */
    private static final CircleTransform circleTransform = CircleTransform.get();
    /**
     * Reused for every avatar load. setAlpha(imgStr) retints it from the url before each request,
     * so rows can get different placeholder shades.
     */
    private CirclePlaceholder circlePlaceholder;
    private Resources resources;
    /**
     * Pixel size from news_drawer_image_size. It sets both the avatar thumbnail url and the square
     * photo thumbnail, so both images are requested at the same size.
     */
    private int thumbSize;
    /**
     * Stays null until create() runs. postEvent and userClickListener check for null, so a tap
     * before create() does nothing instead of throwing.
     */
    private Bus bus;
    /**
     * Set only by the blogPost branch of bind() and cleared at the start of every bind, so
     * wasImpressed and onImpressed act only on rows currently showing a blog post.
     */
    String blogSlug = null;

    public NewsPhotoTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        // create() sets up the holder once. bind() relies on bus, resources, thumbSize and the
        // bound views all being ready.
        this.bus = BusService.get(getContext());
        this.resources = App.the().getResources();
        circlePlaceholder = new CirclePlaceholder();
        // Must run before any use of txtCaption, leftImg, rightImg or txtTime, because ButterKnife
        // assigns those fields here.
        ButterKnife.bind(this, itemView);
        thumbSize = resources.getDimensionPixelSize(R.dimen.news_drawer_image_size);

        // The caption draws with the shared static paint (16sp light typeface, grey). Holders
        // share one instance, so changing tp changes every row.
        txtCaption.setTextPaint(tp);
        txtCaption.setLineSpacing(1);
        txtCaption.setOnBubbleClickedListener(this);
    }

    /**
     * The click listeners read the holder's data field when the click happens, not when they are
     * assigned. A recycled row therefore opens whatever item was bound last. Each listener does
     * nothing if its payload is missing.
     */
    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(data.album == null) return;
            postEvent(v, NewsPhotoTextHolder.NewsEntity.ALBUM, data.album);
        }
    };

    /**
     * Posts straight to the bus rather than through postEvent, with the same null check on bus.
     * Aggregated rows point data.user at the first aggregated user, so the avatar opens that
     * person.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(data.user == null || bus == null) return;
            bus.post(new OnTap.News(NewsPhotoTextHolder.this, v, NewsPhotoTextHolder.NewsEntity.USER, data.user));
        }
    };

    /**
     * Used by blog rows. It posts the raw data.url as a URL tap, while market-style rows post
     * AUTH_URL through marketClickListener or HardCodedUrlClickListener.
     */
    private View.OnClickListener blogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(TextUtils.isEmpty(data.url)) return;
            postEvent(v, NewsPhotoTextHolder.NewsEntity.URL, data.url);
        }
    };

    private View.OnClickListener missionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(data.mission == null) return;
            postEvent(v, NewsPhotoTextHolder.NewsEntity.MISSION, data.mission);
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(data.photo == null) return;
            // 4 is the photo tap type
            postEvent(v, 4, data.photo);
        }
    };

    private View.OnClickListener marketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(TextUtils.isEmpty(data.url)) return;
            postEvent(v, NewsEntity.AUTH_URL, data.url);
        }
    };

    /**
     * Sends the whole News object as payload, while the caption spans in the camera branch send
     * CAMERA with a null payload.
     */
    private View.OnClickListener openCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            postEvent(v, NewsEntity.CAMERA, data);
        }
    };

    /**
     * Holds a url built during bind (with tracking parameters added, or a fixed payout address),
     * so the left image opens exactly the link the caption span uses.
     */
    private class HardCodedUrlClickListener implements View.OnClickListener {
        private final String url;
        private HardCodedUrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            postEvent(v, NewsEntity.AUTH_URL, url);
        }
    }

    //------------------------------------------------------------------------------
    // binding
    //------------------------------------------------------------------------------

    @Override
    public void bind(News data, int position) {
        // Cleared first, so a recycled row that once held a blog post stops reporting impressions
        // for it.
        blogSlug = null;

        // Unseen items get the primary colour as a highlight. Seen items drop any background,
        // which also removes a highlight left by an earlier bind.
        if(data.seen){
            itemView.setBackgroundDrawable(null);
        }
        else{
            itemView.setBackgroundResource(R.color.colorPrimary);
        }

        // time
        String relativeTime = Tools.getRelativeTimeSpanString(App.the(), data.updated);
        // Time text comes from data.updated relative to now.
        txtTime.setText(relativeTime);

        // imgStr holds the avatar url, and photoFileId holds the right-hand photo id. If a branch
        // leaves either null, the fallback icon is shown or the right image is hidden once the
        // branches finish.
        String imgStr = null;
        String photoFileId = null;
        // The caption is assembled here. The users and albums lists gather every entity whose name
        // appears in it, so spans can be added in one pass after the final text is known.
        NewsSpanStringBuilder spannable = new NewsSpanStringBuilder();
        List<User> users = new ArrayList<>();
        List<Album> albums = new ArrayList<>();

        // A type that sets no listener of its own leaves the left image without one, so a
        // recycled row does not open the item it showed before.
        leftImg.setOnClickListener(null);
        // Like rows: the right image opens the liked photo. Aggregation by users builds one line
        // listing several names, and otherwise a single user is named, with the album variant
        // chosen by album type.
        if("like".equals(data.newsType)){
            if(data.photo != null) photoFileId = data.photo.file_id;
            rightImg.setOnClickListener(photoClickListener);
            if(data.hasAggregation() && data.aggregation.type.equals("user")){
                imgStr = data.aggregation.users.get(0).thumbUrl(thumbSize);
                // Overwrites data.user with the first aggregated user, so userClickListener and
                // the avatar agree on who is shown.
                data.user = data.aggregation.users.get(0);
                leftImg.setOnClickListener(userClickListener);
                String likeStr;
                // Switches on the size of the users list, but the count of extra people comes from
                // aggregation.total. With five or more, three names are shown, and total 7 gives
                // the argument 4 (7 - 3).
                switch (data.aggregation.users.size()) {
                    case 1:
                        likeStr = resources.getString(R.string.newsitem_adapter_like_three_users, data.aggregation.users.get(0).fullname);
                        break;
                    // Two users are joined with " & ", for example "Ann & Bo", and passed as the
                    // single name argument.
                    case 2:
                        likeStr = resources.getString(R.string.newsitem_adapter_like_three_users, data.aggregation.users.get(0).fullname + " & " + data.aggregation.users.get(1).fullname);
                        break;
                    case 3:
                        likeStr = resources.getString(R.string.newsitem_adapter_like_three_users, data.aggregation.users.get(0).fullname + ", " + data.aggregation.users.get(1).fullname + " & " + data.aggregation.users.get(2).fullname);
                        break;
                    case 4:
                        likeStr = resources.getString(R.string.newsitem_adapter_like_four_users, data.aggregation.users.get(0).fullname + ", " + data.aggregation.users.get(1).fullname + ", " + data.aggregation.users.get(2).fullname);
                        break;
                    // Here the list holds at least five users. Names 0 to 2 are comma-joined, and
                    // total - 3 fills the second format argument.
                    default:
                        likeStr = resources.getString(R.string.newsitem_adapter_like_five_users, data.aggregation.users.get(0).fullname + ", " + data.aggregation.users.get(1).fullname + ", " + data.aggregation.users.get(2).fullname, data.aggregation.total - 3);
                        break;
                }
                spannable.append(likeStr);
                users.addAll(data.aggregation.users);
            }
            else{
                // Non-aggregated like: the avatar and name come from data.user.
                imgStr = data.user.thumbUrl(thumbSize);
                leftImg.setOnClickListener(userClickListener);
                if(data.album == null){
                    spannable.append(resources.getString(R.string.newsitem_adapter_like, data.user.fullname));
                    users.add(data.user);
                }
                else{
                    int strId = R.string.newsitem_adapter_like_tag;

                    // Album type picks the string: "city" and "country" share one, "venue" has its
                    // own, and any other type, including null, keeps the tag string.
                    if ("city".equals(data.album.type) || "country".equals(data.album.type)) {
                        strId = R.string.newsitem_adapter_like_city_country;
                    } else if ("venue".equals(data.album.type)) {
                        strId = R.string.newsitem_adapter_like_venue;
                    }

                    spannable.append(resources.getString(strId, data.user.fullname, data.album.name));
                    users.add(data.user);
                    albums.add(data.album);
                }
            }
        }
        else if("follow".equals(data.newsType)){
            imgStr = data.user.thumbUrl(thumbSize);
            leftImg.setOnClickListener(userClickListener);
            users.add(data.user);
            spannable.append(resources.getString(data.user.following ?
                    R.string.newsitem_adapter_follower_is_friend :
                    R.string.newsitem_adapter_follower, data.user.fullname));
        }
        else if("comment".equals(data.newsType)){
            // Comment rows follow the same layout as likes. Only the non-aggregated form appends
            // the comment text.
            if(data.photo != null) photoFileId = data.photo.file_id;
            rightImg.setOnClickListener(photoClickListener);
            if(data.hasAggregation() && data.aggregation.type.equals("user")){
                imgStr = data.aggregation.users.get(0).thumbUrl(thumbSize);
                // As in the like branch, data.user is repointed so the avatar tap opens the first
                // commenter.
                data.user = data.aggregation.users.get(0);
                leftImg.setOnClickListener(userClickListener);
                String commentStr;
                switch (data.aggregation.users.size()){
                    case 1:
                        commentStr = resources.getString(R.string.newsitem_adapter_comment_three_users, data.aggregation.users.get(0).fullname);
                        break;
                    case 2:
                        commentStr = resources.getString(R.string.newsitem_adapter_comment_three_users,
                                data.aggregation.users.get(0).fullname + " & " + data.aggregation.users.get(1).fullname);
                        break;
                    case 3:
                        commentStr = resources.getString(R.string.newsitem_adapter_comment_three_users,
                                data.aggregation.users.get(0).fullname + ", " + data.aggregation.users.get(1).fullname + " & "
                                        + data.aggregation.users.get(2).fullname);
                        break;
                    case 4:
                        commentStr = resources.getString(R.string.newsitem_adapter_comment_four_users,
                                data.aggregation.users.get(0).fullname + ", " + data.aggregation.users.get(1).fullname
                                        + ", " + data.aggregation.users.get(2).fullname);
                        break;
                    // The total is cast to long for the count argument. With total 5 and five
                    // listed users the count is 2.
                    default:
                        commentStr = resources.getString(R.string.newsitem_adapter_comment_five_users, data.aggregation.users.get(0).fullname
                                + ", " + data.aggregation.users.get(1).fullname
                                + ", " + data.aggregation.users.get(2).fullname, (long) data.aggregation.total - 3);
                        break;
                }
                spannable.append(commentStr);
                users.addAll(data.aggregation.users);
            }
            else{
                imgStr = data.user.thumbUrl(thumbSize);
                leftImg.setOnClickListener(userClickListener);
                if(data.album == null){
                    spannable.append(resources.getString(R.string.newsitem_adapter_comment, data.user.fullname));
                    users.add(data.user);
                }
                else{
                    int strId = R.string.newsitem_adapter_comment_tag;

                    if ("city".equals(data.album.type) || "country".equals(data.album.type)) {
                        strId = R.string.newsitem_adapter_comment_city_country;
                    } else if ("venue".equals(data.album.type)) {
                        strId = R.string.newsitem_adapter_comment_venue;
                    }

                    spannable.append(resources.getString(strId, data.user.fullname, data.album.name));
                    users.add(data.user);
                    albums.add(data.album);
                }
                // The message is appended as plain text after the sentence, so no mention spans
                // are built here, unlike commentMention.
                spannable.append(" ").append(data.comment.message);
            }
        }
        else if("commentMention".equals(data.newsType)){
            // commentMention: the sentence, the comment with mention spans from
            // commentSpannableFactory, then a reply line ending in two blanks that carry the
            // spacer and the icon.
            users.add(data.user);
            spannable.append(resources.getString(R.string.newsitem_adapter_commentmention, data.user.fullname));
            // Mention taps inside the built comment are set by onSetMentionSpan as USER spans,
            // before this builder adds its own spans.
            spannable.append(" ").append(commentSpannableFactory.build(data.comment)).append("\n");
            // start marks the beginning of the reply line, so the REPLY tap below covers both the
            // reply text and the icon.
            int start = spannable.length();
            spannable.append(resources.getString(R.string.newsitem_adapter_single_user_commented_reply)).append("  ");
            int end = spannable.length();
            // a spacer followed by the reply icon on the two trailing blanks
            spannable.setSpan(new SpaceSpan(resources.getDimensionPixelSize(R.dimen.margin_half)), end - 2, end - 1,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ImageSpan(App.the(), R.drawable.news_reply), end - 1, end,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Tapping the reply text or icon posts REPLY with the mentioning user as payload.
            spannable.setTap(start, end, NewsEntity.REPLY, data.user);

            imgStr = data.user.thumbUrl(thumbSize);
            leftImg.setOnClickListener(userClickListener);

            if(data.photo != null){
                photoFileId = data.photo.file_id;
            }
            rightImg.setOnClickListener(photoClickListener);
        }
        else if("albumContributor".equals(data.newsType)){
            // Contributor rows use the same album-type choice of string as likes and comments.
            // Here data.album is read directly, so this type expects an album.
            int strId = R.string.newsitem_adapter_albumcontributer_tag;

            if ("city".equals(data.album.type) || "country".equals(data.album.type)) {
                strId = R.string.newsitem_adapter_albumcontributer_city_country;
            } else if ("venue".equals(data.album.type)) {
                strId = R.string.newsitem_adapter_albumcontributer_venue;
            }

            spannable.append(resources.getString(strId, data.user.fullname, data.album.name));
            users.add(data.user);
            albums.add(data.album);

            imgStr = data.user.thumbUrl(thumbSize);
            leftImg.setOnClickListener(userClickListener);

            if(data.photo != null){
                photoFileId = data.photo.file_id;
            }
            rightImg.setOnClickListener(photoClickListener);
        }
        else if("albumInvite".equals(data.newsType)){
            // Invite rows show the album's cover photo on the right, and tapping it opens the
            // album rather than a photo.
            spannable.append(resources.getString(R.string.newsitem_adapter_albuminvite, data.user.fullname, data.album.name));
            users.add(data.user);
            albums.add(data.album);

            imgStr = data.user.thumbUrl(thumbSize);
            leftImg.setOnClickListener(userClickListener);

            if(data.album.coverPhoto != null){
                photoFileId = data.album.coverPhoto.file_id;
            }
            rightImg.setOnClickListener(albumClickListener);
        }
        else if("fbFriend".equals(data.newsType) || "twFriend".equals(data.newsType)){
            // Both social-network friend types share one string and show only the avatar, leaving
            // the right image hidden.
            spannable.append(resources.getString(R.string.newsitem_adapter_smfriend, data.user.fullname));
            users.add(data.user);

            imgStr = data.user.thumbUrl(thumbSize);
            leftImg.setOnClickListener(userClickListener);
        }
        else if("taggedPerson".equals(data.newsType)){
            spannable.append(resources.getString(R.string.person_tagged_you_in_photo, data.user.fullname));
            users.add(data.user);

            imgStr = data.user.thumbUrl(thumbSize);
            leftImg.setOnClickListener(userClickListener);

            if(data.photo != null){
                photoFileId = data.photo.file_id;
            }
            rightImg.setOnClickListener(photoClickListener);
        }
        else if("blogPost".equals(data.newsType)){
            // A missing title is replaced with the default blog string and written back into data,
            // so later binds of the same item see that default.
            if(data.title == null){
                data.title = resources.getString(R.string.newsitem_adapter_blog_new);
            }
            int start = spannable.length();
            spannable.append(data.title);
            // The title and the call-to-action line both tap to data.url. The body between them
            // stays plain.
            spannable.setTap(start, spannable.length(), NewsEntity.URL, data.url);
            spannable.append(" ").append(data.body).append("\n");
            start = spannable.length();
            spannable.append(TextUtils.isEmpty(data.cta) ?
                    resources.getString(R.string.newsitem_adapter_blog_title) : data.cta);
            spannable.setTap(start, spannable.length(), NewsEntity.URL, data.url);
            leftImg.setOnClickListener(blogClickListener);

            // The slug derived from the blog url is the key that wasImpressed and onImpressed look
            // up.
            blogSlug = XNativeBlogKt.blogLinkToSlug(data.url);
        }
        else if("other".equals(data.newsType)){

        }
        else if("page".equals(data.newsType) && "mission".equals(data.itemType)){
            // Mission pages mirror the blog layout, but their taps carry data.mission with type
            // MISSION.
            int start = spannable.length();
            spannable.append(data.title);
            spannable.setTap(start, spannable.length(), NewsEntity.MISSION, data.mission);
            spannable.append(" ").append(data.body).append("\n");
            start = spannable.length();
            spannable.append(TextUtils.isEmpty(data.cta) ?
                    resources.getString(R.string.newsitem_adapter_blog_title) : data.cta);
            spannable.setTap(start, spannable.length(), NewsEntity.MISSION, data.mission);
            leftImg.setOnClickListener(missionClickListener);
        }
        else if("market".equals(data.newsType)){
            // Market rows: body text, then the title as a tappable link to the product url with
            // tracking parameters added.
            spannable.append(data.body).append(" ");
            int start = spannable.length();
            spannable.append(data.title);
            int end = spannable.length();
            Uri uri = Uri.parse(data.url);
            Uri.Builder builder = uri.buildUpon();
            // Each appendQueryParameter adds one pair, so a url without a query ends as
            // ?utm_source=inapp&utm_medium=android&utm_campaign=news_market.
            builder.appendQueryParameter("utm_source", "inapp");
            builder.appendQueryParameter("utm_medium", "android");
            builder.appendQueryParameter("utm_campaign", "news_market");
            uri = builder.build();
            String url = uri.toString();
            spannable.setTap(start, end, NewsEntity.AUTH_URL, url);
            leftImg.setOnClickListener(new HardCodedUrlClickListener(url));
        }
        else if("gettyApproval".equals(data.newsType)){
            // This approval notice uses fixed strings for the message and action, and only the
            // action part is tappable, pointing at data.url with its own campaign value.
            spannable.append(resources.getString(R.string.newsitem_adapter_getty_approved_message));
            int start = spannable.length();
            spannable.append(resources.getString(R.string.newsitem_adapter_getty_approved_action));
            int end = spannable.length();
            Uri uri = Uri.parse(data.url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("utm_source", "inapp");
            builder.appendQueryParameter("utm_medium", "android");
            builder.appendQueryParameter("utm_campaign", "news_marketGettyApproval");
            uri = builder.build();
            String url = uri.toString();
            spannable.setTap(start, end, NewsEntity.AUTH_URL, url);
            leftImg.setOnClickListener(new HardCodedUrlClickListener(url));
        }
        else if("sold".equals(data.newsType)){
            // Only text and the sold photo are set. With no avatar url, the market icon is chosen
            // further down.
            spannable.append(resources.getString(R.string.newsitem_adapter_photo_sold));
            photoFileId = data.photo.file_id;
            rightImg.setOnClickListener(photoClickListener);
        }
        else if("photoSoldGetty".equals(data.newsType) || "photoSold".equals(data.newsType)){
            // The two sold-photo types share this layout. The flag only changes the campaign value
            // on the payout link.
            boolean isGetty = "photoSoldGetty".equals(data.newsType);

            spannable.append(resources.getString(R.string.obvitro_market)).append("\n");
            // A count above 1 picks the plural form and fills in the number, so a total of 3 uses
            // the "other" quantity with 3. Otherwise the singular form is used without a format
            // argument.
            if(data.hasAggregation() && data.aggregation.total > 1) {
                spannable.append(resources.getQuantityString(R.plurals.newsitem_adapter_getty_sold,
                        (int)data.aggregation.total, (int)data.aggregation.total));
            } else {
                spannable.append(resources.getQuantityString(R.plurals.newsitem_adapter_getty_sold, 1));
            }
            spannable.append("\n");
            // Only the payout request line is tappable. It opens the fixed payout address tagged
            // with utm_medium=news.
            int start = spannable.length();
            spannable.append(resources.getString(R.string.newsitem_adapter_request_payout));
            int end = spannable.length();
            Uri uri = Uri.parse("https://www.photo-market.example/market/sell/payout");
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("utm_source", "inapp");
            builder.appendQueryParameter("utm_medium", "news");
            builder.appendQueryParameter("utm_campaign", isGetty ? "payout_getty" : "payout_obvitro");
            uri = builder.build();
            String url = uri.toString();
            spannable.setTap(start, end, NewsEntity.AUTH_URL, url);

            // The icon is set here, and again by the empty-imgStr fallback below, since this
            // branch leaves imgStr null.
            leftImg.setImageResource(R.drawable.ic_market_news);
            leftImg.setFeedback(R.drawable.xml_pressed_state_circle);
            leftImg.setOnClickListener(new HardCodedUrlClickListener(url));

            photoFileId = data.photo.file_id;
            rightImg.setOnClickListener(photoClickListener);
        }
        else if("page".equals(data.newsType) && "profile".equals(data.itemType)
                    && App.the().hasAccount()){
            // Profile pages need a signed-in account. Without one, this branch is skipped and no
            // other branch matches, so the row shows an empty caption and the logo.
            User me = App.the().account().user;
            int start = spannable.length();
            spannable.append(data.title);
            spannable.setTap(start, spannable.length(), NewsEntity.USER, me);
            spannable.append(" ").append(data.body).append("\n");
            start = spannable.length();
            spannable.append(TextUtils.isEmpty(data.cta) ?
                    resources.getString(R.string.newsitem_adapter_blog_title) : data.cta);
            spannable.setTap(start, spannable.length(), NewsEntity.USER, me);
            leftImg.setOnClickListener(userClickListener);
            leftImg.setFeedback(R.drawable.xml_pressed_state_circle);

            imgStr = me.thumbUrl(thumbSize);
            // Puts the account user into data.user so userClickListener opens the account's own
            // profile.
            this.data.user = me; // fake some data change to be bound with account user
        }
        else if("page".equals(data.newsType) && "camera".equals(data.itemType)){
            // Camera pages tap with a null payload on the caption, while the left image sends the
            // whole News through openCameraClickListener.
            User me = App.the().account().user;
            int start = spannable.length();
            spannable.append(data.title);
            spannable.setTap(start, spannable.length(), NewsEntity.CAMERA, null);
            spannable.append(" ").append(data.body).append("\n");
            start = spannable.length();
            spannable.append(TextUtils.isEmpty(data.cta) ?
                    resources.getString(R.string.newsitem_adapter_blog_title) : data.cta);
            spannable.setTap(start, spannable.length(), NewsEntity.CAMERA, null);
            leftImg.setOnClickListener(openCameraClickListener);
        }

        // batch apply user and album spans
        spannable.applyUserSpans(users);
        // Spans are added only after the whole text exists, so the offsets refer to the final
        // caption. Each name or album is matched at its first occurrence in the text.
        spannable.applyAlbumSpans(albums);

        // The caption is set after all spans are in place, so the ChipsTextView sees the tappable
        // ranges.
        txtCaption.setText(spannable);

        // With no avatar url, a pending Picasso load for this view is cancelled first, so an
        // earlier row's image cannot land over the icon chosen here.
        if(TextUtils.isEmpty(imgStr)){
            Picasso.get().cancelRequest(leftImg);
            if("blogPost".equals(data.newsType)){
                leftImg.setImageResource(R.drawable.news_blog);
                leftImg.setFeedback(R.drawable.xml_pressed_state_circle);
            }
            else if("page".equals(data.newsType) && "mission".equals(data.itemType)){
                leftImg.setImageResource(R.drawable.news_mission);
                leftImg.setFeedback(R.drawable.xml_pressed_state_circle);
            }
            else if("market".equals(data.newsType) || "gettyApproval".equals(data.newsType)
                    || "photoSoldGetty".equals(data.newsType) || "photoSold".equals(data.newsType)
                    || "sold".equals(data.newsType)){
                leftImg.setImageResource(R.drawable.ic_market_news);
                leftImg.setFeedback(R.drawable.xml_pressed_state_circle);
            }
            else if("page".equals(data.newsType) && "camera".equals(data.itemType)){
                leftImg.setImageResource(R.drawable.news_photo);
                leftImg.setFeedback(R.drawable.xml_pressed_state_circle);
            }
            else{
                // This covers types that set no avatar, such as "other", with the plain logo and
                // the non-circular pressed state.
                leftImg.setImageResource(R.drawable.logo);
                leftImg.setFeedback(R.drawable.xml_pressed_state);
            }
        }
        else{
            leftImg.setFeedback(R.drawable.xml_pressed_state_circle);
            // Images load only when UserAgreementFragment.canIntoInternetz() returns true.
            // Otherwise the view keeps whatever it showed before.
            if(UserAgreementFragment.canIntoInternetz()){
                Picasso.get().load(imgStr).tag(App.PICASSO_TAG).placeholder(
                        circlePlaceholder.setAlpha(imgStr)).transform(circleTransform).into(leftImg);
            }
        }

        // No photo id hides the right image completely (GONE), so the caption can use its width.
        if(TextUtils.isEmpty(photoFileId)){
            rightImg.setVisibility(View.GONE);
        }
        else{
            rightImg.setVisibility(View.VISIBLE);
            // imgStr is reused for the square thumbnail url built from thumbSize and the file id.
            imgStr = Tools.getSquareThumbnail(thumbSize, photoFileId);
            // One alpha value is used for all three channels, giving a grey placeholder whose
            // shade depends on the url.
            int alpha = Tools.stringToAlpha(imgStr);
            // The drawable is created once per holder and then only recoloured, so later binds
            // reuse the same instance.
            if(squarePlaceholder == null){
                squarePlaceholder = new ColorDrawable(Color.rgb(alpha, alpha, alpha));
            }
            else{
                squarePlaceholder.setColor(Color.rgb(alpha, alpha, alpha));
            }
            if(UserAgreementFragment.canIntoInternetz()){
                Picasso.get().load(imgStr).tag(App.PICASSO_TAG).placeholder(squarePlaceholder)
                        .into(rightImg);
            }
        }
    }

    /**
     * Set once when the class loads, using the application resources, so App.the() must be ready
     * before the first holder class is used.
     */
    public static final TextPaint tp;
    static {
        tp = new TextPaint();
        tp.setAntiAlias(true);
        tp.setTypeface(FontCache.Companion.getSailecLight());
        Resources res = App.the().getResources();
        // 16sp is turned into pixels through the display metrics. With a scaled density of 2, the
        // text size is 32 px.
        tp.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, res.getDisplayMetrics()));
        tp.setColor(res.getColor(R.color.greytext));
    }

    /**
     * Comment text becomes a spannable where mentions are USER taps and urls get no span, so links
     * in comments are not tappable here.
     */
    private CommentSpannableFactory commentSpannableFactory = new CommentSpannableFactory() {
        @Override
        protected void onSetMentionSpan(SpannableStringBuilder sb, String id) {
            // Spans the whole builder passed in, from 0 to its length, posting USER with the
            // mention id string as payload.
            NewsEntity.tapify(sb, 0, sb.length(), NewsEntity.USER, id);
        }

        @Override
        protected void onSetUrlSpan(SpannableStringBuilder sb, String url, int start, int end) {
            // nothing
        }
    };

    /**
     * Inner builder that adds the entity spans bind() needs on top of SpannableStringBuilder, all
     * through NewsEntity's helpers.
     */
    private class NewsSpanStringBuilder extends SpannableStringBuilder {

        void applyUserSpans(List<User> users){
            try {
                String text = this.toString();
                for(User u : users) {
                    // indexOf returns -1 for a name that is not found. The range then starts below
                    // zero, and tapify skips it without adding a span.
                    int start = text.indexOf(u.fullname);
                    this.setTap(start, start + u.fullname.length(), NewsEntity.USER, u);
                }
            } catch (NullPointerException ignored) {
                // since we don't really care if it finds the string we can just ignore any exceptions here
            }
        }

        /**
         * Album names become bubbles instead of bold taps. A missing name gives start -1, which is
         * passed on to NewsEntity.album.
         */
        void applyAlbumSpans(List<Album> albums){
            try {
                String text = this.toString();
                for(Album a : albums) {
                    int start = text.indexOf(a.name);
                    NewsEntity.album(this, start, start + a.name.length(), a);
                }
            } catch (NullPointerException ignored) {
                // since we don't really care if it finds the string we can just ignore any exceptions here
            }
        }

        /**
         * Thin forwarder, so range checks and styling stay in NewsEntity.tapify.
         */
        void setTap(int start, int end, int type, Object what){
            NewsEntity.tapify(this, start, end, type, what);
        }
    }

    /**
     * Lazily created grey placeholder for the right image, recoloured on each bind that shows a
     * photo.
     */
    private ColorDrawable squarePlaceholder;

    @Override
    public boolean wasImpressed() {
        // Reads the field once into a local. True only when the current row is a blog post whose
        // slug is already in the stored impression set.
        String slug = blogSlug;
        return (!TextUtils.isEmpty(slug)) && blogImpressions().contains(slug);
    }

    /**
     * Records the slug through ImpressionDecorator. Rows without a slug record nothing.
     */
    @Override
    public void onImpressed() {
        String slug = blogSlug;
        if(!TextUtils.isEmpty(slug)){
            ImpressionDecorator.Companion.markBlogImpression(itemView, slug);
        }
    }

    /**
     * Single exit for taps: wraps the holder, the tapped view, the type code and the payload into
     * an OnTap.News event, and does nothing before create() has set the bus.
     */
    private void postEvent(View v, int type, Object what) {
        if(bus == null) return;
        bus.post(new OnTap.News(this, v, type, what));
    }

    /**
     * Caption taps arrive here from ChipsTextView. Only spans carrying a NewsEntity, as set by
     * tapify and album, are forwarded.
     */
    @Override
    public void onBubbleClicked(View v, BubbleSpan bubble) {
        if(!(bubble.data() instanceof NewsEntity)) return;
        NewsEntity entity = (NewsEntity)bubble.data();
        postEvent(v, entity.type, entity.what);
    }

    /**
     * Tag object attached to caption spans, holding an integer tap type and an arbitrary payload
     * (User, Album, url String, mission or null) for the bus event.
     */
    public static class NewsEntity {
        /**
         * These codes become the type field of OnTap.News. Value 4 has no constant and is passed
         * as a literal by photoClickListener.
         */
        public static final int USER = 1;
        public static final int COMMENT_MENTION = 1;
        public static final int ALBUM = 2;
        public static final int REPLY = 3;
        public static final int URL = 5;
        public static final int MISSION = 6;
        public static final int AUTH_URL = 7;
        public static final int CAMERA = 8;

        int type;
        public Object what;

        public NewsEntity(int type, Object what) {
            this.type = type;
            this.what = what;
        }

        /**
         * Makes a range tappable with the caption's tapped and untapped colours and sets it in the
         * bold typeface.
         */
        public static void tapify(Editable sb, int start, int end, int type, Object what){
            // Rejects any range outside 0 to length or reversed. A -1 from a failed indexOf ends
            // here with no span and no error.
            if(start < 0 || end < 0 || end > sb.length()
                    || start > sb.length() || end < start){
                return; // out-of-range spans are skipped
            }

            try {
                Utils.tapify(sb, start, end, PhotoCaptionChips.tappedColor, PhotoCaptionChips.untappedColor,
                        new NewsEntity(type, what));
                // The bold span covers exactly the tappable range, so every tappable part of a
                // caption reads as bold.
                sb.setSpan(new CustomTypefaceSpan(FontCache.Companion.getSailecBold()), start, end,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Throwable exc) {
                String msg = "NewsPhotoTextHolder.NewsEntity.tapify/" +
                        "?span=" + (sb != null ? sb.toString() : "null") + "&start=" + start
                        + "&end=" + end + "&type=" + type + "&what=" +
                        (what != null ? what.getClass().getCanonicalName() : "null");
                Log.crash(msg, exc);
            }
        }

        /**
         * Turns an album name into a bubble chip, sized from the shared paint's text size and
         * bounded by an available width.
         */
        public static void album(Editable sb, int start, int end, Album a){
            // The width is the screen width minus the 144 dp summed in the call. If dp2px turns
            // 144 into 432 px on a 1080 px wide screen, the bubble gets 648 px.
            int width = DeviceInfo.get(App.the()).widthPixels - Tools.dp2px(48 + 16 + 64 + 16);
            Utils.bubblify(sb, a.name, start, end,
                    width, PhotoCaptionChips.bubbleStyle((int) tp.getTextSize()), null,
                    new NewsEntity(ALBUM, a));
        }
    }

    //------------------------------------------------------------------------------
    // impressions
    //------------------------------------------------------------------------------

    HashSet<String> blogImpressions(){
        // Returns the stored set of blog slugs already seen, which wasImpressed checks against
        // this row's slug.
        return ImpressionDecorator.Companion.impressions(getContext());
    }
}
