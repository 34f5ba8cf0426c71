/*
 * Holds the app's route strings as compile-time constants and small static builders, with no state
 * beyond these final values. PATH_ members give a slash-separated route. Each is either fixed,
 * such as "settings/about", or filled in by String.format from one or two caller-supplied ids.
 * TYPE_ members give short names, and many pair with a PATH_ member of similar name. Each builder
 * returns a fresh string per call and checks nothing about its arguments.
 */
package com.obvitro.router;

import java.util.Locale;

@SuppressWarnings("All")
public final class RouterConstants {

    /**
     * Fixed paths carry no leading slash. RouterUtils.cleanUrl strips one if present, so a path
     * written with or without it reads the same after cleaning.
     */
    public static final String PATH_ONBOARDING = "onboarding";

    public static final String PATH_POPULAR = "popular";

    public static final String PATH_LIKEDPHOTOS = "user/me/likedPhotos";

    public static final String PATH_SUGGESTED = "suggested";

    public static final String PATH_MISSIONS = "_missions";

    /**
     * Builders insert the id through %1$s, so PATH_USER_DETAILS("42") gives "user/42/details". A
     * null id becomes the literal text "null", and an id containing "/" adds extra segments to the
     * result. Locale.US pins the formatting so it does not follow the device locale.
     */
    public static final String PATH_USER_DETAILS(String userId) {
        return String.format(Locale.US, "user/%1$s/details", userId);
    }

    /**
     * This path, "_missions" and "_discover" begin with an underscore, so "_missions" shares no
     * prefix with the "mission/<id>" paths built by PATH_MISSION.
     */
    public static final String PATH_NEWS = "_news";

    public static final String PATH_FAVORITEALBUMS = "favoriteAlbums";

    /**
     * Followers and following differ only in the last segment: for "7" these give
     * "user/7/followers" and "user/7/following".
     */
    public static final String PATH_USERFOLLOWERS(String userId) {
        return String.format(Locale.US, "user/%1$s/followers", userId);
    }

    public static final String PATH_USERFOLLOWING(String userId) {
        return String.format(Locale.US, "user/%1$s/following", userId);
    }

    public static final String PATH_FEEDFOLLOW = "feed/follow";

    public static final String PATH_SEARCHUSER = "search/user";

    public static final String PATH_SEARCHUSERQUERY = "search/user/q";

    public static final String PATH_MARKETNATIVEFORM = "market/native/form";

    /**
     * Photo builders share the "photo/<id>/" prefix. For "p1", this gives "photo/p1/likers", and
     * PATH_COMMENTS gives "photo/p1/comments".
     */
    public static final String PATH_PHOTOLIKERS(String photoId) {
        return String.format(Locale.US, "photo/%1$s/likers", photoId);
    }

    /**
     * Coordinates arrive as strings and are inserted verbatim, so no number formatting or decimal
     * separator is applied here. ("40.5", "-3.7") gives "nearby/40.5/-3.7", and the caller decides
     * the precision.
     */
    public static final String PATH_NEARBY(String latitude, String longitude) {
        return String.format(Locale.US, "nearby/%1$s/%2$s", latitude, longitude);
    }

    /**
     * The first argument fills the second segment and the second fills the third: ("top", "9")
     * gives "photos/top/9". Swapping the arguments swaps the segments without any error.
     */
    public static final String PATH_PHOTOS(String sort, String id) {
        return String.format(Locale.US, "photos/%1$s/%2$s", sort, id);
    }

    public static final String PATH_SETTINGS = "settings";

    public static final String PATH_SEARCHALBUMQUERY = "search/album/q";

    public static final String PATH_USERPHOTOS(String userId) {
        return String.format(Locale.US, "user/%1$s/photos", userId);
    }

    /**
     * "search" is also the first segment of the search/user and search/album paths and of the
     * PATH_SEARCH_CLEAR results, so a prefix test on it matches all of those.
     */
    public static final String PATH_SEARCH_PHOTOS = "search";

    /**
     * The source text is not checked against any set of values: ("abc") gives "findfriends/abc".
     */
    public static final String PATH_FINDFRIENDS(String source) {
        return String.format(Locale.US, "findfriends/%1$s", source);
    }

    public static final String PATH_CREDITS = "credits";

    public static final String PATH_ALBUMPHOTOS(String albumId) {
        return String.format(Locale.US, "album/%1$s/photos", albumId);
    }

    public static final String PATH_ALBUMCONTRIBUTORS(String albumId) {
        return String.format(Locale.US, "album/%1$s/contributors", albumId);
    }

    public static final String PATH_LIGHTBOXES(String id) {
        return String.format(Locale.US, "lightboxes/%1$s", id);
    }

    public static final String PATH_COMMENTS(String photoId) {
        return String.format(Locale.US, "photo/%1$s/comments", photoId);
    }

    public static final String PATH_WEBVIEW = "webview";

    public static final String PATH_POSTS = "posts";

    /**
     * The path text is "home" while TYPE_F4 is "f4", so for this entry the path and type strings
     * differ. Code matching one against the other has to go through the constants rather than
     * reuse the same text.
     */
    public static final String PATH_F4 = "home";

    public static final String PATH_SEARCHALBUM = "search/album";

    public static final String PATH_DEV_CONSOLE = "dev_console";

    public static final String PATH_ZENDESK_RELEASE = "market/info/release";

    public static final String PATH_DISCOVER = "_discover";

    public static final String PATH_SLIDESHOW = "slideshow";

    public static final String PATH_SETTINGSABOUT = "settings/about";

    public static final String PATH_SETTINGSNOTIFICATIONS = "settings/notifications";

    public static final String PATH_SETTINGSCONTENTTYPE = "settings/contentType";

    public static final String PATH_SETTINGSSHARING = "settings/sharing";

    public static final String PATH_SETTINGSLIBRARIES = "settings/libraries";

    /**
     * ("x") gives "newhome/x"; the value becomes a second segment after the fixed "newhome".
     */
    public static final String PATH_NEWHOME(String value) {
        return String.format(Locale.US, "newhome/%1$s", value);
    }

    /**
     * The argument may itself hold slashes: ("a/b") gives "home_search/a/b", a three-segment
     * result.
     */
    public static final String PATH_HOME_SEARCH(String path) {
        return String.format(Locale.US, "home_search/%1$s", path);
    }

    public static final String PATH_COVERPHOTO = "coverPhoto";

    public final static String PATH_MARKET_SUBMIT = "market/submit";

    public final static String PATH_MARKETNATIVEINBOX = "market/native/inbox";

    public final static String PATH_MARKETNATIVECHANGESELLEREMAIL = "market/native/changeSellerEmail";

    public static final String PATH_FORMNAME = "form/name";

    public static final String PATH_SETTINGSCREDENTIALS = "settings/credentials";

    public static final String PATH_SETTINGSPROFILE = "settings/profile";

    public static final String PATH_REQUEST_FEED_REFRESH = "requestFeedRefresh";

    public final static String PATH_OWNPROFILE_DETAILS = "ownprofile/details";

    public static final String PATH_UPLOAD_START = "upload/start";

    public static final String PATH_PHOTOPICKER_MULTI = "photopicker/multi";

    /**
     * The picker paths nest: "photopicker/multi/recent" and "photopicker/multi/suggested" both
     * start with "photopicker/multi", which starts with "photopicker". A prefix test on a shorter
     * one also matches the longer ones.
     */
    public static final String PATH_PHOTOPICKER_MULTI_RECENT = "photopicker/multi/recent";

    public static final String PATH_PHOTOPICKER_MULTI_SUGGESTED = "photopicker/multi/suggested";

    public static final String PATH_PHOTOPICKER = "photopicker";

    public static final String PATH_PHOTO_MARKET(String photoId) {
        return String.format(Locale.US, "photo/%1$s/market", photoId);
    }

    public static final String PATH_PHOTO_MARKET_INFO(String photoId) {
        return String.format(Locale.US, "photo/%1$s/market/info", photoId);
    }

    public static final String PATH_PHOTO_RELEASES(String photoId) {
        return String.format(Locale.US, "photo/%1$s/releases", photoId);
    }

    public static final String PATH_PHOTO_RELEASES_EDIT(String photoId) {
        return String.format(Locale.US, "photo/%1$s/releases/edit", photoId);
    }

    /**
     * One of three builders taking two arguments, with PATH_NEARBY and PATH_PHOTOS. ("p1", "r2")
     * gives "photo/p1/releases/r2/share", which extends the PATH_PHOTO_RELEASES("p1") result.
     */
    public static final String PATH_PHOTO_RELEASES_SHARE(String photoId,
                                                         String releaseId) {
        return String.format(Locale.US, "photo/%1$s/releases/%2$s/share", photoId, releaseId);
    }

    public static final String PATH_PHOTO_SUBMIT_TO_MISSION(String photoId) {
        return String.format(Locale.US, "photo/%1$s/submit_to_mission", photoId);
    }

    public final static String PATH_VISION_HELP = "vision/help";

    /**
     * Fullscreen images live under "image/" rather than the "photo/" prefix used by the other
     * photo builders.
     */
    public final static String PATH_IMAGE_FULLSCREEN(String photoId) {
        return String.format(Locale.US, "image/%1$s/fullscreen", photoId);
    }

    /**
     * Upload builders share the "upload/<mediaId>/" prefix. ("m5") gives "upload/m5/compose", and
     * PATH_UPLOAD_LOCATION("m5") gives "upload/m5/location".
     */
    public final static String PATH_UPLOAD_COMPOSE(String mediaId) {
        return String.format(Locale.US, "upload/%1$s/compose", mediaId);
    }

    public final static String PATH_UPLOAD_MULTICOMPOSE(String mediaId) {
        return String.format(Locale.US, "upload/%1$s/multicompose", mediaId);
    }

    public final static String PATH_UPLOAD_LOCATION(String mediaId) {
        return String.format(Locale.US, "upload/%1$s/location", mediaId);
    }

    public final static String PATH_UPLOAD_TAG_LIST(String mediaId) {
        return String.format(Locale.US, "upload/%1$s/tag/list", mediaId);
    }

    public final static String PATH_UPLOAD_TAG_CREATE(String mediaId) {
        return String.format(Locale.US, "upload/%1$s/tag/create", mediaId);
    }

    /**
     * For the same id, "upload/<id>/tag" is a prefix of the tag/list and tag/create results, so a
     * prefix match on it also catches those two.
     */
    public final static String PATH_UPLOAD_TAG(String mediaId) {
        return String.format(Locale.US, "upload/%1$s/tag", mediaId);
    }

    /**
     * The parameter is named mediaId but fills the page segment: ("3") gives "home/page/3".
     */
    public static final String PATH_HOME_PAGE(String mediaId) {
        return String.format(Locale.US, "home/page/%1$s", mediaId);
    }

    /**
     * Edit paths form a tree under "photo/<id>/edit". The tag, tag/list, tag/create and location
     * builders below each extend this result for the same id.
     */
    public final static String PATH_PHOTO_EDIT(String mediaId) {
        return String.format(Locale.US, "photo/%1$s/edit", mediaId);
    }

    public final static String PATH_PHOTO_EDIT_TAG(String mediaId) {
        return String.format(Locale.US, "photo/%1$s/edit/tag", mediaId);
    }

    public final static String PATH_PHOTO_EDIT_TAG_LIST(String mediaId) {
        return String.format(Locale.US, "photo/%1$s/edit/tag/list", mediaId);
    }

    public final static String PATH_PHOTO_EDIT_TAG_CREATE(String mediaId) {
        return String.format(Locale.US, "photo/%1$s/edit/tag/create", mediaId);
    }

    public final static String PATH_PHOTO_EDIT_LOCATION(String mediaId) {
        return String.format(Locale.US, "photo/%1$s/edit/location", mediaId);
    }

    /**
     * ("s1") gives "search/clear/s1".
     */
    public final static String PATH_SEARCH_CLEAR(String mediaId) {
        return String.format(Locale.US, "search/clear/%1$s", mediaId);
    }

    /**
     * "releases/<id>" is a top-level path, separate from the "photo/<id>/releases" results of
     * PATH_PHOTO_RELEASES.
     */
    public final static String PATH_SIGN_RELEASE(String mediaId) {
        return String.format(Locale.US, "releases/%1$s", mediaId);
    }

    /**
     * The argument may contain slashes and is appended unchanged after "blog/".
     */
    public final static String PATH_NATIVE_BLOG(String path) {
        return String.format(Locale.US, "blog/%1$s", path);
    }

    /**
     * PATH_MISSION_SUBMIT extends this result: ("m1") gives "mission/m1" here and
     * "mission/m1/submit" there.
     */
    public static final String PATH_MISSION(String missionId) {
        return String.format(Locale.US, "mission/%1$s", missionId);
    }

    public static final String PATH_MISSION_SUBMIT(String missionId) {
        return String.format(Locale.US, "mission/%1$s/submit", missionId);
    }

    /**
     * Fixed market help paths share the "market/info/" prefix, as do PATH_ZENDESK_RELEASE above
     * and PATH_PREMIUM_LEARN_HOW below.
     */
    public static final String PATH_ZENDESK_PROPERTY_RELEASE = "market/info/property_release";

    public static final String PATH_ZENDESK_MODEL_RELEASE = "market/info/model_release";

    public static final String PATH_ZENDESK_UNDER_REVIEW = "market/info/under_review";

    public static final String PATH_ZENDESK_REJECTED = "market/info/rejected";

    public static final String PATH_ZENDESK_HOW_MUCH = "market/info/how_much";

    public static final String PATH_ZENDESK_PREMIUM_COLLECTION = "market/info/premium_collection";

    public static final String PATH_PREMIUM_LEARN_HOW = "market/info/learn_how";

    /**
     * The selling paths share "market/sell/"; the releases tutorial path extends this one by
     * "/tutorial".
     */
    public static final String PATH_MARKET_RELEASES = "market/sell/releases";

    public static final String PATH_MARKET_RELEASES_TUTORIAL = "market/sell/releases/tutorial";

    public static final String PATH_MARKET_START = "market/sell/start";

    public static final String PATH_MARKET_DASHBOARD = "market/sell/dashboard";

    /**
     * Both dashboard tabs and the dashboard tutorial extend "market/sell/dashboard", so a prefix
     * test on that path also matches them.
     */
    public static final String PATH_MARKET_DASHBOARD_ALL = "market/sell/dashboard/tab_all";

    public static final String PATH_MARKET_DASHBOARD_PREMIUM = "market/sell/dashboard/tab_premium";

    public static final String PATH_MARKET_DASHBOARD_TUTORIAL = "market/sell/dashboard/tutorial";

    /**
     * Type names begin here. Some equal their path text exactly, such as popular, settings,
     * credits, webview and coverPhoto. Others use camelCase or snake_case names unrelated to the
     * slashes in their paths.
     */
    public static final String TYPE_POPULAR = "popular";

    public static final String TYPE_SUGGESTED = "suggested";

    public static final String TYPE_F4 = "f4";

    public static final String TYPE_NEWS = "news";

    public static final String TYPE_DISCOVER = "discover";

    public static final String TYPE_SEARCHUSER = "searchUser";

    public static final String TYPE_SEARCHUSERQUERY = "searchUserQuery";

    public static final String TYPE_FAVORITEALBUMS = "favoriteAlbums";

    public static final String TYPE_USERFOLLOWERS = "userFollowers";

    public static final String TYPE_CREDITS = "credits";

    public static final String TYPE_USERFOLLOWING = "userFollowing";

    public static final String TYPE_USERPHOTOS = "userPhotos";

    public static final String TYPE_MARKETNATIVEFORM = "marketNativeForm";

    /**
     * Path and type share the same text "dev_console".
     */
    public static final String TYPE_DEV_CONSOLE = "dev_console";

    public static final String TYPE_LIGHTBOXES = "lightboxes";

    public static final String TYPE_FINDFRIENDS = "findfriends";

    public static final String TYPE_PHOTOS = "photos";

    public static final String TYPE_NEARBY = "nearby";

    public static final String TYPE_SETTINGS = "settings";

    public static final String TYPE_ONBOARDING = "onboarding";

    public static final String TYPE_SEARCHALBUM = "searchAlbum";

    public static final String TYPE_SEARCHALBUMQUERY = "searchAlbumQuery";

    public static final String TYPE_ALBUMPHOTOS = "albumPhotos";

    public static final String TYPE_ALBUMCONTRIBUTORS = "albumContributors";

    public static final String TYPE_PHOTOLIKERS = "photoLikers";

    /**
     * Type names mix camelCase and snake_case, so lookups must compare exact text: the multi
     * picker type is "photopicker_multi", not "photopickerMulti".
     */
    public static final String TYPE_PHOTOPICKER = "photopicker";

    public static final String TYPE_PHOTOPICKER_MULTI = "photopicker_multi";

    public static final String TYPE_PHOTOPICKER_MULTI_RECENT = "photopicker_multi_recent";

    public static final String TYPE_PHOTOPICKER_MULTI_SUGGESTED = "photopicker_multi_suggested";

    public static final String TYPE_COMMENTS = "comments";
    public final static String TYPE_PHOTO_MARKET = "photo_market";
    public final static String TYPE_PHOTO_MARKET_INFO = "photo_market_info";
    public final static String TYPE_PHOTO_RELEASES = "photo_releases";
    public final static String TYPE_PHOTO_RELEASES_EDIT = "photo_releases_edit";
    public final static String TYPE_PHOTO_RELEASES_SHARE = "photo_releases_share";
    public final static String TYPE_PHOTO_SUBMIT_TO_MISSION = "photo_submit_to_mission";
    /**
     * "missions" has no leading underscore, unlike PATH_MISSIONS "_missions".
     */
    public static final String TYPE_MISSIONS = "missions";
    public static final String TYPE_MISSION = "mission";
    public static final String TYPE_MISSION_SUBMIT = "mission_submit";
    public final static String TYPE_IMAGE_FULLSCREEN = "image_fullscreen";
    public final static String TYPE_VISION_HELP = "vision_help";
    public final static String TYPE_UPLOAD_COMPOSE = "upload_compose";
    public final static String TYPE_UPLOAD_MULTICOMPOSE = "upload_multicompose";
    public final static String TYPE_PHOTO_EDIT_TAG = "photo_edit_tag";
    public final static String TYPE_PHOTO_EDIT_TAG_LIST = "photo_edit_tag_list";
    public final static String TYPE_PHOTO_EDIT_TAG_CREATE = "photo_edit_tag_create";
    public final static String TYPE_PHOTO_EDIT_LOCATION = "photo_edit_location";
    public final static String TYPE_UPLOAD_TAG = "upload_tag";
    public final static String TYPE_UPLOAD_LOCATION = "upload_location";
    public final static String TYPE_UPLOAD_TAG_LIST = "upload_tag_list";
    public final static String TYPE_UPLOAD_TAG_CREATE = "upload_tag_create";
    public final static String TYPE_PHOTO_EDIT = "photo_edit";
    public static final String TYPE_HOME_PAGE = "home_page";
    public static final String TYPE_UPLOAD_START = "upload_start";
    public static final String TYPE_USER_DETAILS = "user_details";
    public static final String TYPE_NEWHOME = "newhome";
    public final static String TYPE_SEARCH_CLEAR = "search_clear";
    public static final String TYPE_SEARCH_PHOTOS = "search_photos";
    public final static String TYPE_NATIVE_BLOG = "native_blog";
    public static final String TYPE_HOME_SEARCH = "home_search";
    public final static String TYPE_SIGN_RELEASE = "sign_release";
    public static final String TYPE_OWNPROFILE_DETAILS = "ownprofile_details";
    /**
     * From here the market help types use snake_case names built from the last path segment with a
     * prefix added, such as "zendesk_rejected" for "market/info/rejected".
     */
    public static final String TYPE_ZENDESK_RELEASE = "zendesk_release";
    public static final String TYPE_ZENDESK_PROPERTY_RELEASE = "zendesk_property_release";
    public static final String TYPE_ZENDESK_MODEL_RELEASE = "zendesk_model_release";
    public static final String TYPE_ZENDESK_UNDER_REVIEW = "zendesk_under_review";
    public static final String TYPE_ZENDESK_REJECTED = "zendesk_rejected";
    public static final String TYPE_ZENDESK_HOW_MUCH = "zendesk_how_much";
    public static final String TYPE_ZENDESK_PREMIUM_COLLECTION = "zendesk_premium_collection";
    public static final String TYPE_PREMIUM_LEARN_HOW = "premium_learn_how";
    public static final String TYPE_MARKET_RELEASES = "market_releases";
    public static final String TYPE_MARKET_RELEASES_TUTORIAL = "market_releases_tutorial";
    public static final String TYPE_MARKET_START = "market_start";
    public static final String TYPE_MARKET_DASHBOARD = "market_dashboard";
    public static final String TYPE_MARKET_DASHBOARD_ALL = "market_dashboard_all";
    public static final String TYPE_MARKET_DASHBOARD_PREMIUM = "market_dashboard_premium";
    public static final String TYPE_MARKET_DASHBOARD_TUTORIAL = "market_dashboard_tutorial";
    public static final String TYPE_MARKET_SUBMIT = "market_submit";
    public static final String TYPE_MARKETNATIVEINBOX = "marketNativeInbox";
    public static final String TYPE_MARKETNATIVECHANGESELLEREMAIL = "marketNativeChangeSellerEmail";

    public final static String TYPE_FORMNAME = "formName";

    public static final String TYPE_SETTINGSABOUT = "settingsAbout";
    public static final String TYPE_SETTINGSNOTIFICATIONS = "settingsNotifications";
    public static final String TYPE_SETTINGSCONTENTTYPE = "settingsContentType";
    public static final String TYPE_SETTINGSSHARING = "settingsSharing";
    public static final String TYPE_SETTINGSLIBRARIES = "settingsLibraries";
    public static final String TYPE_COVERPHOTO = "coverPhoto";
    /**
     * The styles are reversed here: the path "requestFeedRefresh" is camelCase while this type is
     * snake_case.
     */
    public static final String TYPE_REQUEST_FEED_REFRESH = "request_feed_refresh";
    public static final String TYPE_FEEDFOLLOW = "feedFollow";
    public static final String TYPE_LIKEDPHOTOS = "likedPhotos";
    public static final String TYPE_SLIDESHOW = "slideshow";
    public static final String TYPE_POSTS = "posts";
    public static final String TYPE_WEBVIEW = "webview";
    public final static String TYPE_SETTINGSPROFILE = "settingsProfile";
    public static final String TYPE_SETTINGSCREDENTIALS = "settingsCredentials";
}
