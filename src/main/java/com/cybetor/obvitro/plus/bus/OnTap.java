/*
 * Defines tap events for many screens. A generic OnTap carries either a list holder or a plain
 * data item, plus the tapped view and an integer action whose meaning is set by each nested
 * subclass's constants. Data, position, bundle and context are read through the holder when
 * present, otherwise from the fixed item or the view. Shared-element transitions are registered by
 * caching an ImageView's bitmap under a key and collecting view/key pairs, which another tap can
 * share. Several nested classes are standalone event types that do not extend OnTap and hold their
 * own action or type codes.
 */
package com.cybetor.obvitro.plus.bus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.utils.LinkData;
import com.obvitro.chips.Linkify;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.transition.AbstractTransition;
import com.obvitro.ui.decorator.MissionDataCoordinator;
import com.obvitro.ui.decorator.RollDataCoordinator;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.upload.model.UDraft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Each constructor sets at most one of t and holder, and both can be null, as in Settings and
 * Comment.Send; getData, getPosition, getBundle and getContext branch on whether holder is null.
 */
public class OnTap<T> {

    public final T t;
    /**
     * Pairs of view and cache key for shared-element transitions. The set starts empty, but
     * copyTransition replaces it with another tap's set or with null, so readers must allow for
     * null after such a copy.
     */
    public HashSet<Pair<View, String>> transitions = new HashSet<>();
    /**
     * Optional transition type, set only through addTransitionClass and otherwise null.
     */
    public Class<? extends AbstractTransition> transitionClass;
    /**
     * Meaning depends on the nested subclass's ACTION constants, and the same number differs
     * between subclasses: 1 is ACTION_FOLLOW_UPDATE in AlbumHeader but ACTION_ALBUM in Album.
     */
    public final int action;
    public final GenericHolder<T> holder;
    public final View view;

    /**
     * Holder-backed tap. Data and position are read from the holder each time they are asked for,
     * so they reflect whatever the holder is bound to at that moment.
     */
    public OnTap(GenericHolder<T> holder, View view, int action) {
        t = null;
        this.holder = holder;
        this.view = view;
        this.action = action;
    }

    /**
     * Fixed-data tap. With no holder, getPosition returns -1 and getBundle returns a new empty
     * Bundle.
     */
    public OnTap(T t, View view, int action) {
        this.t = t;
        holder = null;
        this.view = view;
        this.action = action;
    }


    /**
     * Adds a shared element transition for the given view, keyed by this tap's data
     *
     * @param view to be animated
     */
    public OnTap addTransition(View view) {
        // getData resolves through the holder when there is one, so the cache key is built from
        // the holder's current item.
        return addTransition(view, getData());
    }

    /**
     * Stores the class only and returns this for chaining.
     */
    public OnTap addTransitionClass(Class<? extends AbstractTransition> transitionClass) {
        this.transitionClass = transitionClass;
        return this;
    }

    /**
     * Photos, users and strings are stored under the key that the cache's put returns. Missions
     * and blogs are stored under a fixed prefix instead, so every mission or blog pair carries the
     * same key. Data of any other type adds nothing, and the tap is returned unchanged.
     */
    public OnTap addTransition(View view, Object data) {

        // Only ImageViews can be cached, so any other view is skipped without error.
        if (!(view instanceof ImageView)) {
            return this;
        }

        if (data instanceof Photo) {
            transitions.add(new Pair<>(view, BitmapCache.ofPhotos().put((ImageView) view, (Photo) data)));
        } else if (data instanceof Mission) {
            BitmapCache.ofMission().put((ImageView) view, (Mission) data);
            transitions.add(new Pair<>(view, BitmapCache.MISSION_PREFIX));
        } else if (data instanceof User) {
            transitions.add(new Pair<>(view, BitmapCache.ofUser().put((ImageView) view, (User) data)));
        } else if (data instanceof com.obvitro.sdk.NativeBlog) {
            // A NativeBlog is first converted to a BlogPost, and that converted value is what goes
            // to the blog cache.
            com.obvitro.sdk.BlogPost blog = com.obvitro.extensions.XNativeBlogKt.toBlogPost((com.obvitro.sdk.NativeBlog) data);
            BitmapCache.ofBlog().put((ImageView) view, blog);
            transitions.add(new Pair<>(view, BitmapCache.BLOG_PREFIX));
        } else if (data instanceof String) {
            // The string itself is passed to the general cache, and the key it returns is stored.
            transitions.add(new Pair<>(view, BitmapCache.get().put((ImageView) view, data.toString())));
        }

        return this;
    }

    /**
     * Shares the other tap's set rather than copying it, so later additions through either tap
     * appear in both. A null argument sets transitions to null.
     */
    public OnTap copyTransition(OnTap other) {
        this.transitions = other == null ? null : other.transitions;
        return this;
    }

    /**
     * Same sharing behaviour for the OnTap type from the events package.
     */
    public OnTap copyTransition(com.obvitro.events.OnTap other) {
        this.transitions = other == null ? null : other.transitions;
        return this;
    }

    /**
     * When a holder exists, its data is returned; with a holder, t is always null.
     */
    public T getData() {
        if (holder == null) return t;
        return holder.getData();
    }

    /**
     * -1 means there is no holder, as for fixed-data taps.
     */
    public int getPosition() {
        if (holder == null) return -1;
        return holder.getDataPosition();
    }

    /**
     * Returns a copy of the holder's bundle, so receivers can change it without touching the
     * holder's own. It falls back to a new empty Bundle when there is no holder or the holder has
     * none, so this base method never returns null; Comment.Send overrides it and can.
     */
    public Bundle getBundle() {
        Bundle bundle = holder != null ? holder.getBundle() : null;
        if (bundle == null) return new Bundle();
        return new Bundle(bundle);
    }

    /**
     * Prefers the holder's context, then the view's, and returns null only when both are absent,
     * as in Settings.
     */
    public Context getContext() {
        if (holder != null) return holder.getContext();
        if (view != null) return view.getContext();
        return null;
    }

    @Override
    public String toString() {
        // Details are appended only when both view and holder are set; fixed-data taps print just
        // the canonical class name.
        StringBuilder sb = new StringBuilder(this.getClass().getCanonicalName());
        if (view != null && holder != null) {
            sb.append("\n holder: ").append(holder);
            sb.append("\n position: ").append(holder.getDataPosition());
            sb.append("\n data: ").append(holder.getData());
            sb.append("\n description: ").append(view.getContentDescription());
            sb.append("\n action: ").append(action);
        }
        return sb.toString();
    }

    /**
     * Fixed-data tap for an album header. targetValue defaults to false and is set through the
     * chainable targetValue().
     */
    public static class AlbumHeader extends OnTap<com.obvitro.sdk.Album> {

        /**
         * These codes differ from Album's: here 1 means follow update, while in Album 1 is
         * ACTION_ALBUM and 2 is follow update.
         */
        public static final int ACTION_FOLLOW_UPDATE = 1;
        public static final int ACTION_MAP = 2;
        public static final int ACTION_CONTRIBUTORS = 3;

        public boolean targetValue;

        public AlbumHeader(com.obvitro.sdk.Album data, View view, int action) {
            super(data, view, action);
        }

        public AlbumHeader targetValue(boolean targetValue) {
            this.targetValue = targetValue;
            return this;
        }
    }

    /**
     * Keeps its own position field, which is -1 for holder-backed taps and the passed value
     * otherwise. It is separate from getPosition, which reads the holder and returns -1 when there
     * is none.
     */
    public static class Album extends OnTap<com.obvitro.sdk.Album> {

        public final int position;

        public Album(GenericHolder<com.obvitro.sdk.Album> holder, View view, int action) {
            super(holder, view, action);
            this.position = -1;
        }

        public Album(com.obvitro.sdk.Album privateAlbum, View view, int action, int position) {
            super(privateAlbum, view, action);
            this.position = position;
        }

        /**
         * The action is fixed to ACTION_FOLLOW_UPDATE, which resolves to Album's constant 2
         * because Follow is nested in and extends Album. targetValue is final and package-private.
         */
        public static class Follow extends Album {
            final boolean targetValue;

            public Follow(GenericHolder<com.obvitro.sdk.Album> holder, View view, boolean targetValue) {
                super(holder, view, ACTION_FOLLOW_UPDATE);
                this.targetValue = targetValue;
            }

            public Follow(com.obvitro.sdk.Album data, View view, boolean targetValue) {
                // Uses -1 as the position, matching the holder-backed constructor.
                super(data, view, ACTION_FOLLOW_UPDATE, -1);
                this.targetValue = targetValue;
            }
        }

        public static final int ACTION_ALBUM = 1;
        public static final int ACTION_FOLLOW_UPDATE = 2;
        public static final int ACTION_SEARCH_SUGGESTION = 3;
    }

    /**
     * Holder-backed feed tap. An optional user is given at construction; the tapped photo id and
     * card photo ids are attached through chainable setters and stay null otherwise.
     */
    public static class FeedItem extends OnTap<com.obvitro.sdk.FeedItem> {


        public static final int ACTION_ALBUM = 1;
        public static final int ACTION_MENU = 2;
        public static final int ACTION_PHOTO_GROUP = 3;
        public static final int ACTION_USER = 4;

        public String tappedPhotoId;
        public ArrayList<String> cardPhotoIds;
        public User user;

        public FeedItem(GenericHolder<com.obvitro.sdk.FeedItem> holder, View view, int action) {
            super(holder, view, action);
        }

        public FeedItem(GenericHolder<com.obvitro.sdk.FeedItem> holder, User user, View view, int action) {
            super(holder, view, action);
            this.user = user;
        }

        /**
         * Keeps the given list itself, not a copy.
         */
        public FeedItem cardPhotoIds(ArrayList<String> cardPhotoIds) {
            this.cardPhotoIds = cardPhotoIds;
            return this;
        }

        public FeedItem tappedPhotoId(String id) {
            this.tappedPhotoId = id;
            return this;
        }

        /**
         * Builds photos to show at once: the album's photo items for ACTION_ALBUM, the photo
         * group's sample for ACTION_PHOTO_GROUP. Any other action gives an empty list, and so does
         * any throwable raised while walking those fields, such as a null album. A new list is
         * created on every call.
         */
        public ArrayList<com.obvitro.sdk.Photo> getBootstrap() {
            ArrayList<com.obvitro.sdk.Photo> photos = new ArrayList<>();
            try {
                switch (action) {
                    case FeedItem.ACTION_ALBUM:
                        photos.addAll(getData().album.photos.items);
                        break;
                    case FeedItem.ACTION_PHOTO_GROUP:
                        photos.addAll(getData().photoGroup.sample);
                        break;
                }
            } catch (Throwable throwable) {
                // this can fail
            }
            return photos;
        }
    }

    /**
     * The data is the network string, and action picks one of the constants below.
     */
    public static class FindFriends extends OnTap<String> {

        public static final int ACTION_FACEBOOK = 1;
        public static final int ACTION_CONNECT_FACEBOOK = 2;
        public static final int ACTION_TWITTER = 3;
        public static final int ACTION_CONNECT_TWITTER = 4;
        public static final int ACTION_EMAIL = 5;


        public FindFriends(String network, View view, int action) {
            super(network, view, action);
        }
    }

    public static class BrowserLink extends OnTap<LinkData> {

        /**
         * The action is taken from the LinkData itself, so link must be non-null or the
         * constructor throws.
         */
        public BrowserLink(LinkData link, View view) {
            super(link, view, link.action);
        }
    }

    /**
     * The data is the url, and the title is carried alongside it.
     */
    public static class BlogPost extends OnTap<String> {

        public static final int SHARE = 1;

        public final String title;

        public BlogPost(String url, String title, View view, int action) {
            super(url, view, action);
            this.title = title;
        }

        /**
         * Reads the view's context directly, without the base method's holder-first order or null
         * fallback, so view must be non-null here.
         */
        @Override
        public android.content.Context getContext() {
            return view.getContext();
        }
    }

    /**
     * Holder-backed news tap; arg carries an untyped extra value that travels with the action.
     */
    public static class News extends OnTap<com.obvitro.sdk.News> {

        public final Object arg;

        public News(GenericHolder<com.obvitro.sdk.News> holder, View appearanceReference, int action, Object arg) {
            super(holder, appearanceReference, action);
            this.arg = arg;
        }

        public static final int ACTION_USER_PROFILE = 1;
        public static final int ACTION_ALBUM = 2;
        public static final int ACTION_REPLY = 3;
        public static final int ACTION_PHOTO = 4;
        public static final int ACTION_BLOG = 5;
        public static final int ACTION_MISSION = 6;
        public static final int ACTION_WEB_TOKEN = 7;
        public static final int ACTION_CAMERA = 8;
    }

    public static class Comment extends OnTap<com.obvitro.sdk.Comment> {

        public final Object arg;

        /**
         * Delegates with a null arg.
         */
        public Comment(GenericHolder<com.obvitro.sdk.Comment> holder, View appearanceReference, int action) {
            this(holder, appearanceReference, action, null);
        }

        public Comment(GenericHolder<com.obvitro.sdk.Comment> holder, View appearanceReference, int action, Object arg) {
            super(holder, appearanceReference, action);
            this.arg = arg;
        }

        /**
         * Passes a null holder, so getData returns null and getPosition returns -1. The media
         * travels in arg, and the edit bundle is copied once at construction.
         */
        public static class Send extends Comment {
            final Bundle bundle;

            public Send(Bundle editBundle, View view, Object media) {
                super(null, view, ACTION_SEND, media);
                this.bundle = editBundle == null ? null : new Bundle(editBundle);
            }

            /**
             * Returns the same stored copy on every call instead of a fresh copy, and returns null
             * when no edit bundle was given.
             */
            @Override
            public Bundle getBundle() {
                return bundle;
            }
        }

        public static final int ACTION_USER = 1;
        public static final int ACTION_REPLY = 2;
        public static final int ACTION_ASK_DELETE = 3;
        public static final int ACTION_MENTION = 4;
        public static final int ACTION_URL = 5;
        public static final int ACTION_DELETE = 6;
        public static final int ACTION_SEND = 7;
    }

    /**
     * Holder-backed tap that also carries the id of the photo being browsed.
     */
    public static class Release extends OnTap<com.obvitro.sdk.Release> {

        // id for the item we are browsing
        public final String photoId;

        public Release(GenericHolder<com.obvitro.sdk.Release> holder, String photoId, View view, int action) {
            super(holder, view, action);
            this.photoId = photoId;
        }

        public static final int ACTION_ASK = 0;
        public static final int ACTION_REMIND = 1;
        public static final int ACTION_REMOVE = 2;
        public static final int ACTION_ADD_MODEL = 3;
        public static final int ACTION_SAVE = 4;
        public static final int ACTION_TUTORIAL = 5;
        public static final int ACTION_ADD_PROPERTY = 6;
        public static final int ACTION_VIEW = 7;
        public static final int ACTION_TUTORIAL_AUTO = 8;
        public static final int ACTION_MANAGE_MULTI_RELEASE = 9;

        public static final String METHOD_SELF = "self";
        public static final String METHOD_MY_KID = "my_kid";
        public static final String METHOD_MINE = "mine";
        public static final String METHOD_COPY_LINK = "copy_link";

        /**
         * Only ACTION_ASK and ACTION_REMIND map to strings; every other action yields null, which
         * callers must handle.
         */
        public String origin() {
            switch (action) {
                case ACTION_ASK:
                    return "ask";
                case ACTION_REMIND:
                    return "remind";
                default:
                    return null;
            }
        }
    }

    /**
     * Fixed-data tap for a mission header.
     */
    public static class MissionHeader extends OnTap<Mission> {

        public MissionHeader(Mission mission, View view, int action) {
            super(mission, view, action);
        }

        public static final int ACTION_PHOTOS = 1;
    }

    /**
     * Holder-backed tap on a mission contender; action picks photo or user.
     */
    public static class MissionContender extends OnTap<MissionDataCoordinator.MContender> {

        public MissionContender(GenericHolder<MissionDataCoordinator.MContender> holder, View view, int action) {
            super(holder, view, action);
        }

        public static final int ACTION_PHOTO = 1;
        public static final int ACTION_USER = 2;
    }

    /**
     * Holder-backed tap on a mission grid photo.
     */
    public static class MissionGridPhoto extends OnTap<MissionDataCoordinator.MGrid> {

        public MissionGridPhoto(GenericHolder<MissionDataCoordinator.MGrid> holder, View view, int action) {
            super(holder, view, action);
        }

        public static final int ACTION_PHOTO = 1;
    }

    /**
     * Wraps a Photo either through a holder or directly. The action codes start at 0, so 0 is a
     * real action here and not an unset value.
     */
    public static class MarketItem extends OnTap<Photo> {

        public MarketItem(GenericHolder<Photo> holder, View view, int action) {
            super(holder, view, action);
        }

        public MarketItem(Photo inner, View view, int action) {
            super(inner, view, action);
        }

        public static final int ACTION_CANT_GET_RELEASES = 0;
        public static final int ACTION_SHOW_MORE_RELEASES = 1;
        public static final int ACTION_MENU = 2;
        public static final int ACTION_REJECTED_LEARN_MORE = 3;
        public static final int ACTION_INFO = 4;
        public static final int ACTION_INFO_MORE_INFO = 5;
    }

    /**
     * x and y stay 0 unless xy() is called, entity stays null unless entity() is called, and
     * targetValue defaults to false; each setter returns this.
     */
    public static class UserHeader extends OnTap<User> {

        public int x, y;
        public boolean targetValue;
        public Linkify.Entity entity;

        public UserHeader(User user, View view, int action) {
            super(user, view, action);
        }

        public UserHeader targetValue(boolean targetValue) {
            this.targetValue = targetValue;
            return this;
        }

        public UserHeader entity(Linkify.Entity entity) {
            this.entity = entity;
            return this;
        }

        public UserHeader xy(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public static final int ACTION_EDIT_PROFILE = 1;
        public static final int ACTION_FOLLOW = 2;
        public static final int ACTION_SELF_PROFILE_PICTURE = 3;
        public static final int ACTION_PROFILE_PICTURE = 4;
        public static final int ACTION_MARKET = 5;
        public static final int ACTION_BUBBLE = 6;
        public static final int ACTION_FOLLOWERS = 7;
        public static final int ACTION_FOLLOWING = 8;
        public static final int ACTION_MARKET_NATIVE = 9;
        public static final int ACTION_AVATAR = 10;
    }

    /**
     * Not a subclass of OnTap: it carries only a view and a type code, with no data or holder.
     */
    public static class EmptyState {

        public final View view;
        public final int type;

        public EmptyState(View view, int type) {
            this.view = view;
            this.type = type;
        }

        public static final int TYPE_FIND_FRIENDS = 0;
        public static final int TYPE_MARKET_UPLOAD = 1;
        public static final int TYPE_MARKET_SEE_TOPSELLERS = 2;
        public static final int TYPE_MARKET_PERMIUM = 3;

    }

    /**
     * Standalone event. Every constructor chains to the four-argument one, which sets the final
     * type, file and position; when they are not given, file is null and position is -1.
     */
    public static class PhotoPopup {
        public Context context;

        public PhotoPopup(int type, String file, int position, Context context) {
            this.type = type;
            this.file = file;
            this.position = position;
            this.context = context;
        }

        public PhotoPopup(int type, Context context) {
            this(type, null, -1, context);
        }

        /**
         * Keeps the given list itself.
         */
        public PhotoPopup(int type, Context context, ArrayList<RollDataCoordinator.RGrid> list) {
            this(type, context);
            this.photoList = list;
        }
        /**
         * Adds the profile and multi-picker flags on top of the four-argument constructor; both
         * default to false elsewhere.
         */
        public PhotoPopup(int type, String file, int position, boolean isProfile, boolean isMultiPicker, Context context) {
            this(type, file, position, context);

            this.isProfile = isProfile;
            this.isMultiPicker = isMultiPicker;
        }

        public PhotoPopup(int type, boolean isProfile, boolean isMultiPicker, Context context) {
            this(type, context);

            this.isProfile = isProfile;
            this.isMultiPicker = isMultiPicker;
        }

        final public int type;
        final public String file;
        final public int position;
        public ArrayList<RollDataCoordinator.RGrid> photoList;
        public String groupId;
        public int score;

        public boolean isProfile = false;
        public boolean isMultiPicker = false;
        public String trackPageName;
        public boolean isDismissal = false;
        /**
         * Marks the popup as a dismissal and records the group id and score; returns this for
         * chaining.
         */
        public PhotoPopup dismissal(String groupId, int score) {
            isDismissal = true;
            this.groupId = groupId;
            this.score = score;
            return this;
        }

        public boolean isSuggested = false;
        /**
         * Sets the suggested flag, which otherwise stays false, and returns this.
         */
        public PhotoPopup suggested() {
            isSuggested = true;
            return this;
        }

        public PhotoPopup trackPageName(String trackPageName) {
            this.trackPageName = trackPageName;
            return this;
        }

        public static final int TYPE_CAMERA = 4;
        public static final int TYPE_STORAGE = 5;
        public static final int TYPE_FILE = 6;

        /**
         * Equals Integer.MIN_VALUE, the int with only the sign bit set, so it does not collide
         * with the small type values beside it.
         */
        public static final int TYPE_DISMISS = 0x80000000;

        public static final int TYPE_MULTI_PICKER_NEXT = 10;
    }

    /**
     * With the two-argument constructor, screenindex and isLeft stay at 0 and false.
     */
    public static class SuggestedPhotos {
        public int type;
        public View view;

        public SuggestedPhotos(int type, View view) {
            this.type = type;
            this.view = view;
        }

        public int screenindex;
        public boolean isLeft;
        public SuggestedPhotos(int type, int screenindex, boolean isLeft, View view) {
            this(type, view);

            this.screenindex = screenindex;
            this.isLeft = isLeft;
        }

        public static final int TYPE_SWIPE = 0x1;

    }

    /**
     * Has no fields, so receivers can react only to its type.
     */
    public static class SuggestedPhotosSnackbarDismiss {}

    /**
     * Standalone event with a mutable action and view; action codes start at 0x1.
     */
    public static class MarketDetails {

        public View view;

        public MarketDetails(int action, View view) {
            this.action = action;
            this.view = view;
        }

        public int action;

        public static final int ACTION_FAB = 0x1;
        public static final int ACTION_CAMERA = 0x2;
        public static final int ACTION_MARKET_SUBMIT = 0x3;
    }

    /**
     * Standalone event; action and source are public mutable fields set by the constructor.
     */
    public static class EnterMarket {
        public EnterMarket(int action, String source) {
            this.action = action;
            this.source = source;
        }
        public int action;
        public String source;

        public static final int ACTION_START_FORM = 0x0;
        public static final int ACTION_START_FORM_FINISH = 0x1;
        public static final int ACTION_START_NOT_NOW = 0x2;
        public static final int ACTION_FORM_DONE = 0x3;
        public static final int ACTION_FORM_NOT_NOW = 0x4;
        public static final int ACTION_FORM_FINISH = 0x5;
        public static final int ACTION_MULTI_PHOTO_OPTIN = 0x6;
        public static final int ACTION_START_FINISH = 0x7;
    }

    /**
     * The three-argument constructor sets isDirectTap to false and is otherwise identical to the
     * four-argument one.
     */
    public static class Form {
        public boolean isDirectTap;
        public Context context;
        public String error;
        public String type;

        public Form(String type, Context context, String error) {
            this.type = type;
            this.isDirectTap = false;
            this.context = context;
            this.error = error;
        }

        public Form(String type, boolean isDirectTap, Context context, String error) {
            this.type = type;
            this.isDirectTap = isDirectTap;
            this.context = context;
            this.error = error;
        }

        public static final String INVALID_FORMAT = "invalid_format";
    }

    /**
     * The constructor sets only action, so email stays null until it is assigned directly.
     */
    public static class SellerEmail {
        public SellerEmail(int action) {
            this.action = action;
        }
        public int action;
        public String email;

        public static final int ACTION_CHECK_INBOX = 0x0;
        public static final int ACTION_CHANGE_EMAIL = 0x1;
        public static final int ACTION_RESEND = 0x2;
        public static final int ACTION_SAVE_SEND = 0x3;
    }

    /**
     * Raw OnTap with no data, holder or view, so getData and getContext return null, getPosition
     * returns -1, and only action carries meaning.
     */
    public static class Settings extends OnTap {

        public Settings(int action) {
            super(null, null, action);
        }

        public static final int ACTION_EDIT_PROFILE = 0;
        public static final int ACTION_SHARING_SETTINGS = 1;
        public static final int ACTION_NOTIFICATIONS = 2;
        public static final int ACTION_CONTENT_TYPE = 3;
        public static final int ACTION_CHANGE_EMAIL = 4;
        public static final int ACTION_ABOUT = 5;
        public static final int ACTION_FACEBOOK_SETTINGS = 6;
        public static final int ACTION_FACEBOOK_PAGES = 7;
        public static final int ACTION_LIBRARIES = 8;
        public static final int ACTION_PHOTO_CREDITS = 9;
        public static final int ACTION_SUGGESTED_PHOTOS = 10;
    }

    /**
     * Standalone event carrying a list position and the new checked state.
     */
    public static class SettingsCheckbox {
        public int position;
        public boolean isChecked;

        public SettingsCheckbox(int position, boolean isChecked) {
            this.position = position;
            this.isChecked = isChecked;
        }
    }

    /**
     * Holder-backed tap whose action is always 0.
     */
    public static class Task extends OnTap<com.obvitro.sdk.Task> {

        public Task(GenericHolder<com.obvitro.sdk.Task> holder, View view) {
            super(holder, view, 0);
        }
    }

    /**
     * The data is a fixed constant, so only the view and the action vary.
     */
    public static class SellPhotoSnackbar extends OnTap<String> {
        public SellPhotoSnackbar(View view, int action) {
            super("", view, action);
        }

        public static final int ACTION_SHOW = 0x1;
        public static final int ACTION_CTA = 0x2;
    }

    /**
     * Raw holder-backed tap, so getData returns an untyped Object.
     */
    public static class MarketSubmitSelect extends OnTap {

        public MarketSubmitSelect(GenericHolder holder, View view, int action) {
            super(holder, view, action);
        }

        public static final int ACTION_ONE_SELECTED = 0x0;
        public static final int ACTION_ALL_SELECTED = 0x1;
    }

    /**
     * view is transient, so an Upload that has been deserialized has a null view. Java
     * serialization tries to write every other field, including draft and data.
     */
    public static class Upload implements Serializable {

        public Upload(int action, View view) {
            this.action = action;
            this.view = view;
        }

        /**
         * isPhotoEdit is a boxed Boolean and stays null with the two-argument constructor, as does
         * uploadId.
         */
        public Upload(int action, View view, String uploadId, Boolean isPhotoEdit) {
            this.action = action;
            this.view = view;
            this.uploadId = uploadId;
            this.isPhotoEdit = isPhotoEdit;
        }

        public int action;
        transient public View view;
        public Serializable data;
        public String path;
        public UDraft draft;
        public String draftGroupId;
        public String missionId;
        public String uploadId;
        public Boolean isPhotoEdit;

        /**
         * Each setter stores its value as given and returns this, so calls can be chained.
         */
        public Upload setData(Serializable data) {
            this.data = data;
            return this;
        }

        public Upload setMissionId(String missionId) {
            this.missionId = missionId;
            return this;
        }

        public Upload setPath(String path) {
            this.path = path;
            return this;
        }

        public Upload setDraft(UDraft draft) {
            this.draft = draft;
            return this;
        }

        public Upload setDraftGroupId(String draftGroupId) {
            this.draftGroupId = draftGroupId;
            return this;
        }

        public static final int ACTION_ADD_NEW_TAG = 1;
        public static final int ACTION_POST = 2;
        public static final int ACTION_NEXT = 3;
        // suggested tags
        public static final int ACTION_TAG_SUGGESTION = 4;
        public static final int ACTION_LOCATION = 5;
        // select city
        public static final int ACTION_SELECT_CITY = 6;
        // select venue
        public static final int ACTION_SELECT_VENUE = 7;
        public static final int ACTION_SELECT_LOCATION = 8;
        public static final int ACTION_DESELECT_CITY = 9;
        public static final int ACTION_GPS_LOCATION_FOUND = 10;
        public static final int ACTION_DESELECT_VENUE = 11;
        public static final int ACTION_LOCATION_GRANTED = 12;

        /**
         * The codes skip 13, going from 12 straight to 14.
         */
        public static final int ACTION_MANAGE_TAGS = 14;
        public static final int ACTION_UPLOAD_COMPLETED = 15;
        public static final int ACTION_IMAGE_FULLSCREN = 16;
        public static final int ACTION_MULTI_POST = 17;
    }

    /**
     * The data is the RecyclerView itself; id travels alongside it, and action picks user or
     * album.
     */
    public static class SeePhotos extends OnTap<RecyclerView> {
        public static final int ACTION_USER = 1;
        public static final int ACTION_ALBUM = 2;

        public final String id;

        public SeePhotos(RecyclerView recyclerView, View view, int action, String id) {
            super(recyclerView, view, action);
            this.id = id;
        }
    }
}
