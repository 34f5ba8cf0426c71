/*
 * Builds router output bundles for app screens, and holds the Bundle keys and the integer screen
 * and tracking codes used to pass navigation data. Each static get method builds a route path, may
 * add query parameters and extras, and hands both to the router returned by r(). Only the reply
 * target is URL-encoded, through encode(); ids go into paths as they are. A NavigationIntent
 * instance only wraps the Bundle given to its constructor.
 */
package com.cybetor.obvitro.plus.navi;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.router.Router;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NavigationIntent {

    /**
     * The constructor stores the caller's own object, not a copy, so changes made through either
     * reference are seen by both.
     */
    public final Bundle bundle;

    /**
     * Every screen code here and in the type list below is distinct, so any of them can sit under
     * KEY_TYPE and be compared without clashing.
     */
    public static final int MISSION_DETAILS = 27;
    public static final int PHOTO_CREDITS = 28;
    public static final int LAUNCH_PHOTO = 26;
    public static final int SELECT_PHOTO = 30;
    public static final int FANTASTIC_FOUR = 31;
    public static final int MARKET = 32;
    public static final int BLOG_POST = 33;
    public static final int SEARCH_SUGGESTIONS = 34;

    public static final int MAIN_SETTINGS = 38;
    public static final int NOTIFICATIONS_SETTINGS = 39;
    public static final int SHARING_SETTINGS = 37;
    public static final int CONTENT_TYPE_SETTINGS = 40;
    public static final int ABOUT_SETTINGS = 41;
    public static final int FACEBOOK_SETTINGS = 42;
    public static final int FACEBOOK_PAGES_SETTINGS = 43;
    public static final int CHANGE_EMAIL_AND_PASSWORD = 44;
    public static final int EDIT_PROFILE = 45;
    public static final int LIBRARIES_SETTINGS = 46;
    public static final int FIRST_PHOTO = 47;

    public static final int WEBVIEW = 48;

    /* CTA data */
    @Deprecated
    public static final String KEY_CTA = "NavigationIntent.key.CTA";

    /* other high level data */
    @Deprecated
    public static final String KEY_ACTIVITY_DECORATORS = "NavigationIntent.key.activityDecorators";
    @Deprecated
    public static final String KEY_ACTIVITY_CLASS = "NavigationIntent.key.activityClass";
    /**
     * A value written under one of these keys can only be read back through the same string, so
     * renaming a key changes which entries match. Two prefixes are in use: NavigationIntent.key
     * and NavIntent.key.
     */
    public static final String KEY_URL = "NavigationIntent.key.url";
    public static final String KEY_PRESENTER_DECORATORS = "NavigationIntent.key.presenterDecorators";
    @Deprecated
    public static final String KEY_NAVIGATION_INTENT_BUNDLE = "NavigationIntent.key.navigationIntentBundle";
    public static final String KEY_TRACK = "NavigationIntent.key.track";
    public static final String KEY_REQUEST_BUILDER = "NavigationIntent.key.requestBuilder";
    public static final String KEY_LIST_NAME = "NavigationIntent.key.listName";

    /* album specific */
    public static final String KEY_ALBUM_ID = "NavIntent.key.albumId";
    public static final String KEY_ALBUM_NAME = "NavIntent.key.albumName";
    public static final String KEY_LOCAL_CACHE = "NavIntent.key.localCache";

    /* following/followers */
    public static final String KEY_USER_ID = "NavIntent.key.userId";

    /* slideshow */
    @Deprecated
    public static final String KEY_FEED_ITEM = "NavIntent.key.feedItem";
    @Deprecated
    public static final String KEY_BOOTSTRAP = "NavIntent.key.bootstrap";

    /* detail */
    public static final String KEY_PHOTO_ID = "NavIntent.key.photoId";
    public static final String KEY_RELEASE_ID = "NavIntent.key.releaseId";

    /* per screen data */
    @Deprecated
    public static final String KEY_PHOTO = "NavIntent.key.photo";
    public static final String KEY_TYPE = "NavIntent.key.type";
    @Deprecated
    public static final String KEY_POSITION = "NavIntent.key.position";
    @Deprecated
    public static final String KEY_ALBUM = "NavIntent.key.album";
    @Deprecated
    public static final String KEY_MISSION = "NavIntent.key.mission";
    public static final String KEY_MISSION_ID = "NavIntent.key.missionId";

    public static final String KEY_TYPE_STRING = "NavIntent.key.typeString";
    @Deprecated
    public static final String KEY_PATH = "NavIntent.key.path";
    public static final String KEY_SERVICE_TYPE = "NavIntent.key.serviceType";

    /* used by SEARCH_SUGGESTIONS */
    public static final String KEY_SEARCH_QUERY = "NavIntent.key.searchQuery";

    /* used by COMMENTS */
    public static final String KEY_REPLY_TO = "NavIntent.key.replyTo";
    public static final String KEY_SHOW_KEYBOARD = "NavIntent.key.showKeyboard";

    @Deprecated
    public static final String KEY_ALBUM_TYPE = "NavIntent.key.albumType";

    /**
     * Navigation intent types
     */
    public static final int OWN_PROFILE = 1;
    public static final int FRIENDS_FEED = 3;
    public static final int MISSIONS = 4;
    public static final int NEWS = 5;

    public static final int ALBUM = 6;
    public static final int USER_PROFILE = 7;
    public static final int PHOTOS_LIST = 8;
    public static final int PHOTO = 9;
    public static final int COMMENTS = 10;
    public static final int POPULAR_FEED = 11;
    public static final int NEARBY_LIVE_FEED = 12;
    public static final int FAVORITE_ALBUMS = 13;
    public static final int LIKED_PHOTOS = 14;
    public static final int SEARCH = 17;
    public static final int SEARCH_ALBUM = 18;
    public static final int FIND_FRIENDS = 19;
    public static final int PHOTO_SLIDE_SHOW = 20;
    public static final int LIKERS_LIST = 21;
    public static final int SEARCH_USER = 22;
    public static final int FOLLOWERS = 23;
    public static final int FOLLOWING = 24;
    public static final int PHOTOS_GROUP = 35;
    public static final int PHOTO_PICKER = 36;

    /**
     * Tracking codes reuse values from the screen codes; TRACK_SEARCH and OWN_PROFILE are both 1.
     * A tracking value must therefore only be compared with other TRACK_ constants.
     */
    public static final int TRACK_SEARCH = 1;
    public static final int TRACK_USER_PROFILE = 2;
    public static final int TRACK_ALBUM_CONTRIBUTORS = 3;
    public static final int TRACK_FOLLOWERS = 5;
    public static final int USER_LIST_ALBUM_CONTRIBUTOR = 16;

    /**
     * Shared missions query with the SDK defaults and a limit of 30. It is built once when the
     * class loads and the same object is reused by every caller.
     */
    public static final ObviTro missions = ObviTro.missions().defaults().limit(30);

    private static final String EMPTY_TAG = "ViewHolders[].Decorators[].Identifiers[].";


    public NavigationIntent(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @return router output for the album photos path
     */
    public static Bundle getAlbumPhotos(String albumId, String type, String tappedPhotoId, ArrayList<String> cardPhotoIds, Album album) {
        // Example: tappedPhotoId "p1" with cardPhotoIds ["a","b"] appends
        // "?tappedPhotoId=p1&cardPhotoIds=a,b" to the album path. If either value is null, no
        // query is added at all.
        String path = RouterConstants.PATH_ALBUMPHOTOS(albumId);
        if (tappedPhotoId != null && cardPhotoIds != null) {
            path += "?tappedPhotoId=" + tappedPhotoId + "&cardPhotoIds=" + TextUtils.join(",", cardPhotoIds);
        }

        // The type goes under the deprecated KEY_ALBUM_TYPE key. A given Album is stored twice: as
        // a serialized object and by its name.
        Bundle b = new Bundle();
        if (type != null) {
            b.putString(KEY_ALBUM_TYPE, type);
        }
        if (album != null) {
            b.putSerializable(KEY_ALBUM, album);
            b.putString(KEY_ALBUM_NAME, album.name);
        }
        return r().outputFor(path, b);
    }

    public static Bundle getMissions() {
        return r().outputFor("_missions");
    }

    public static Bundle getNews() {
        return r().outputFor("_news");
    }

    /**
     * Both getAlbum overloads end in getAlbumPhotos. This short form passes no tapped photo, card
     * ids or Album, which gives the bare album path.
     */
    public static Bundle getAlbum(String albumId, String type) {
        return getAlbum(albumId, type, null, null, null);
    }

    public static Bundle getAlbum(String albumId, String type, String tappedPhotoId, ArrayList<String> cardPhotoIds, Album album) {
        return getAlbumPhotos(albumId, type, tappedPhotoId, cardPhotoIds, album);
    }

    public static Bundle getUserProfile(String userId) {
        return r().outputFor(RouterConstants.PATH_USERPHOTOS(userId));
    }

    /**
     * A single photo opens through the comments route with no Photo, no reply target and no
     * keyboard flag, so the path has no query string.
     */
    public static Bundle getPhoto(String photoId) {
        return getComments(null, photoId, null, null);
    }

    public static Bundle getComments(Photo mPhoto, String photoId, String replyTo, Boolean showKeyboard) {
        Bundle args = new Bundle();
        // The Photo is stored even when it is null, so the KEY_PHOTO entry exists either way.
        args.putSerializable(NavigationIntent.KEY_PHOTO, mPhoto);
        String path = RouterConstants.PATH_COMMENTS(photoId);
        ArrayList<String> params = new ArrayList<>();
        // Example: replyTo "a b" with showKeyboard true gives "?replyTo=a+b&showKeyboard=true". An
        // empty replyTo and a null showKeyboard are left out, and when both are left out no "?" is
        // appended.
        if (!TextUtils.isEmpty(replyTo)) {
            params.add("replyTo=" + encode(replyTo));
        }
        if (showKeyboard != null) {
            params.add("showKeyboard=" + showKeyboard);
        }
        if (params.size() > 0) {
            path = path + "?" + TextUtils.join("&", params);
        }
        return r().outputFor(path, args);
    }


    /**
     * Appends the identifying values found in the bundle to sb in a fixed order, with no
     * separators: request path, album id, user id, photo id, mission id, URL, then search query.
     * For a slideshow the values are read from the nested bundle under
     * KEY_NAVIGATION_INTENT_BUNDLE instead.
     */
    private static void addIdentifiers(StringBuilder sb, Bundle input) {
        if (input.getInt(KEY_TYPE) == PHOTO_SLIDE_SHOW) {
            input = input.getParcelable(KEY_NAVIGATION_INTENT_BUNDLE);
        }
        if (input.containsKey(KEY_REQUEST_BUILDER)) {
            // The request builder and the mission are read as serialized objects and cast, so
            // these keys must hold a RequestBuilder and a Mission.
            sb.append(((RequestBuilder)input.getSerializable(KEY_REQUEST_BUILDER)).path);
        }
        if (input.containsKey(KEY_ALBUM_ID)) {
            sb.append(input.getString(KEY_ALBUM_ID));
        }
        if (input.containsKey(KEY_USER_ID)) {
            sb.append(input.getString(KEY_USER_ID));
        }
        if (input.containsKey(KEY_PHOTO_ID)) {
            sb.append(input.getString(KEY_PHOTO_ID));
        }
        if (input.containsKey(KEY_MISSION)) {
            sb.append(((Mission)input.getSerializable(KEY_MISSION)).id);
        }
        if (input.containsKey(KEY_URL)) {
            sb.append(input.getString(KEY_URL));
        }
        if (input.containsKey(KEY_SEARCH_QUERY)) {
            sb.append(input.getString(KEY_SEARCH_QUERY));
        }
    }

    /**
     * Looks up the router for the application object on each call. Every get method above sends
     * its path through it.
     */
    public static final Router r() {
        return Router.from(App.the());
    }

    /**
     * Form-encodes with UTF-8, so spaces become "+". Java requires every platform to support
     * UTF-8; if the exception were thrown anyway, the raw string is returned.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return s;
    }
}
