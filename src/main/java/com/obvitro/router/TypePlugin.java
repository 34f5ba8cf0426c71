/*
 * Fills the output Bundle for one route. outputFor switches on the route type and writes a numeric
 * NavIntent.key.type along with values taken from the route's URL parameters (context._params) or
 * copied from its extras. It then applies the settings mapping and finally copies the tracking
 * keys that every route carries. repackage and repackageAllSerializable do the copying from
 * extras, and decode URL-decodes search queries. The map is applied after the switch, so for a
 * type listed in routerType2KeyType the mapped number is the one left in the bundle.
 */
package com.obvitro.router;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.obvitro.upload.model.UDraft;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TypePlugin extends com.obvitro.router.plugin.TypePlugin {

    /**
     * Route types whose handling is only a NavIntent.key.type number. None of these names has a
     * case in the switch, so apart from the shared keys copied at the end this map is their whole
     * output.
     */
    public static final Map<String, Integer> routerType2KeyType = new HashMap<>();

    static {
        routerType2KeyType.put("settings"             , 38);
        routerType2KeyType.put("settingsSharing"      , 37);
        routerType2KeyType.put("settingsNotifications", 39);
        routerType2KeyType.put("settingsContentType"  , 40);
        routerType2KeyType.put("settingsAbout"        , 41);
        routerType2KeyType.put("settingsCredentials"  , 44);
        routerType2KeyType.put("settingsProfile"      , 45);
        routerType2KeyType.put("settingsLibraries"    , 46);
    }

    /**
     * Types that match no case and are not in the map get only the shared keys copied at the end.
     * A parameter read from context._params is null when absent, and putString then stores null
     * under its key.
     */
    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object object, Bundle bundle, String type) {
        switch (type) {
            case "userPhotos": {
                String user = context._params.get("id");
                // The same route opens type 1 for an id that App.isSelf accepts and type 7 for any
                // other id, and the id is passed on in both cases.
                bundle.putInt("NavIntent.key.type",   App.isSelf(user) ? 1 : 7);
                bundle.putInt("NavigationIntent.key.track",  2);
                bundle.putString("NavIntent.key.userId", user);
                break;
            }
            case "feedFollow": {
                bundle.putInt("NavIntent.key.type", 3);
                break;
            }
            case "news": {
                bundle.putInt("NavIntent.key.type", 5);
                bundle.putString("NavigationIntent.key.listName", "news");
                break;
            }
            case "f4": {
                bundle.putInt("NavIntent.key.type", 31);
                break;
            }
            case "photopicker": {
                bundle.putInt("NavIntent.key.type", 36);
                repackage(context.getExtras(), bundle, "Navigate.KEY_X", "Navigate.KEY_Y", "Navigate.KEY_EXTRA_DATA", "Navigate.KEY_IS_PROFILE");
                break;
            }
            // Copies the same position, extra-data and profile keys as photopicker but writes no
            // NavIntent.key.type here.
            case "photopicker_multi": {
                repackage(context.getExtras(), bundle, "Navigate.KEY_X", "Navigate.KEY_Y", "Navigate.KEY_EXTRA_DATA", "Navigate.KEY_IS_PROFILE");
                break;
            }
            // Uses the same type number as photopicker but copies no KEY_IS_PROFILE.
            case "marketNativeChangeSellerEmail": {
                bundle.putInt("NavIntent.key.type", 36);
                repackage(context.getExtras(), bundle, "Navigate.KEY_X", "Navigate.KEY_Y", "Navigate.KEY_EXTRA_DATA");
                break;
            }
            case "findfriends": {
                bundle.putInt("NavIntent.key.type", 19);
                // Only the exact value "twitter" gives serviceType 2; any other value, or a
                // missing service parameter, gives 1.
                boolean twitter = "twitter".equals(context._params.get("service"));
                bundle.putInt("NavIntent.key.serviceType", twitter ? 2 : 1);
                break;
            }
            case "suggested": {
                bundle.putInt("NavIntent.key.type", 19);
                // Same type as findfriends, told apart by serviceType 0, which findfriends never
                // writes.
                bundle.putInt("NavIntent.key.serviceType", 0);
                break;
            }
            case "credits": {
                bundle.putInt("NavIntent.key.type", 28);
                break;
            }
            case "popular": {
                bundle.putInt("NavIntent.key.type", 11);
                break;
            }
            case "photos": {
                bundle.putInt("NavIntent.key.type", 35);
                repackage(context._extras, bundle, "NavIntent.key.feedItem");
                break;
            }
            case "nearby": {
                bundle.putInt("NavIntent.key.type", 12);
                break;
            }
            case "albumPhotos": {
                bundle.putInt("NavIntent.key.type",         8);
                bundle.putString("NavIntent.key.albumId",   context._params.get("id"));
                repackage(context._extras, bundle, "NavIntent.key.albumType", "NavIntent.key.albumName", "NavIntent.key.album");
                break;
            }
            case "albumContributors": {
                bundle.putInt("NavIntent.key.type",         16);
                bundle.putString("NavIntent.key.albumId",   context._params.get("id"));
                bundle.putInt("NavigationIntent.key.track", 3);
                break;
            }
            case "photoLikers": {
                bundle.putInt("NavIntent.key.type", 21);
                bundle.putString("NavIntent.key.photoId", context._params.get("id"));
				repackage(context._extras, bundle, "NavIntent.key.photo", "NavIntent.key.localCache");
                break;
            }
            case "likedPhotos": {
                bundle.putInt("NavIntent.key.type", 14);
                break;
            }
            case "coverPhoto": {
                bundle.putInt("NavIntent.key.type", 30);
                break;
            }
            case "favoriteAlbums": {
                bundle.putInt("NavIntent.key.type", 13);
                break;
            }
            case "mission": {
                bundle.putInt("NavIntent.key.type", 27);
                bundle.putString("NavIntent.key.missionId", context._params.get("id"));
                repackage(context._extras, bundle, "NavIntent.key.mission");
                break;
            }
			// Unlike mission, no NavIntent.key.type is written, and the id is stored through
			// putSerializable; the value is still the id string.
			case "mission_submit": {
				bundle.putSerializable("NavIntent.key.missionId", context._params.get("id"));
				repackage(context._extras, bundle, "NavIntent.key.mission");
				break;
			}
            case "userFollowers": {
                bundle.putInt("NavIntent.key.type", 23);
                bundle.putInt("NavigationIntent.key.track", 5);
                bundle.putString("NavIntent.key.userId", context._params.get("id"));
                break;
            }
            case "userFollowing": {
                bundle.putInt("NavIntent.key.type", 24);
                bundle.putString("NavIntent.key.userId", context._params.get("id"));
                break;
            }
            case "missions": {
                bundle.putInt("NavIntent.key.type", 4);
                break;
            }
            // Both cases share this block: ownprofile_details stores the literal "me" in place of
            // the id parameter, while user_details passes the parameter on.
            case "ownprofile_details":
            case "user_details": {
                String id = context._params.get("id");
                bundle.putString("NavIntent.key.userId", type.equals("ownprofile_details") ? "me" : id);
                repackage(context._extras, bundle, "navigate.key.revealDecorator", "Navigate.KEY_X", "Navigate.KEY_Y");
                break;
            }
            // Reads photo_id and release_id rather than id, and copies the share-related extras
            // under the same keys they had in the route's extras.
            case "photo_releases_share": {
                repackage(context._extras, bundle, "navigate.key.revealDecorator", "Navigate.KEY_X", "Navigate.KEY_Y",
                        "NavigationIntent.key.url", "Navigate.KEY_PRIORITY_LIST", "Navigate.KEY_BLACKLIST", "android.intent.extra.INITIAL_INTENTS", "NavigationIntent.key.activityClass"
                );
                bundle.putString("NavIntent.key.photoId", context._params.get("photo_id"));
                bundle.putString("NavIntent.key.releaseId", context._params.get("release_id"));
                break;
            }
            // There is no break after this block, so image_fullscreen continues into the cases
            // below and also stores the id parameter under the draft id key.
            case "image_fullscreen": {
                repackage(context._extras, bundle, "navigate.key.revealDecorator", "Navigate.KEY_X", "Navigate.KEY_Y", "Navigate.KEY_WIDTH", "Navigate.KEY_HEIGHT");
            }
            // None of these cases writes a NavIntent.key.type; they only hand over the id
            // parameter as the draft id.
            case "photo_edit":
            case "photo_edit_location":
            case "photo_edit_tag":
            case "photo_edit_tag_create":
            case "photo_edit_tag_list":
            case "upload_location":
            case "upload_multicompose":
            case "upload_compose":
            case "upload_tag":
            case "upload_tag_create":
            case "upload_tag_list": {
                bundle.putString(UDraft.Companion.getDRAFT_ID(), context._params.get("id"));
                break;
            }
            case "photo_releases_edit":
            case "photo_releases":
            case "photo_market_info":
            case "photo_market": {
                bundle.putString("NavIntent.key.photoId", context._params.get("id"));
                break;
            }
            case "photo_submit_to_mission": {
                bundle.putString("NavIntent.key.photoId", context._params.get("id"));
                break;
            }
            case "market_dashboard": {
                // Copies every Serializable extra rather than a fixed key list; Bundle-valued
                // extras are not carried over by this call.
                repackageAllSerializable(context._extras, bundle);
                break;
            }
            case "market_dashboard_tutorial":
            case "market_releases_tutorial": {
                repackage(context._extras, bundle, "Navigate.KEY_IS_AUTO");
                break;
            }
            case "comments": {
                bundle.putInt("NavIntent.key.type", 10);
                bundle.putString("NavIntent.key.photoId", context._params.get("id"));
                repackage(context._extras, bundle, "NavIntent.key.photo");
                // replyTo is written only when non-empty, so an empty or missing parameter leaves
                // the key absent.
                String replyTo = context._params.get("replyTo");
                if (!TextUtils.isEmpty(replyTo)) {
                    bundle.putString("NavIntent.key.replyTo", replyTo);
                }
                String showKeyboard = context._params.get("showKeyboard");
                // A missing or empty showKeyboard leaves the key absent; "true" gives true, and
                // any other text, such as "1" or "yes", gives false.
                if (!TextUtils.isEmpty(showKeyboard)) {
                    bundle.putBoolean("NavIntent.key.showKeyboard", "true".equals(showKeyboard));
                }
                break;
            }
            case "searchAlbum": {
                bundle.putInt("NavIntent.key.type", 34);
                bundle.putString("NavigationIntent.key.listName", "searchSuggestionListAlbum");
                break;
            }
            case "searchUser": {
                bundle.putInt("NavIntent.key.type", 34);
                bundle.putString("NavigationIntent.key.listName", "searchSuggestionListUser");
                break;
            }
            case "searchUserQuery": {
                bundle.putInt("NavIntent.key.type", 17);
                bundle.putInt("NavigationIntent.key.track", 1);
                // The q parameter is URL-decoded here, so a query sent as "red%20car" reaches the
                // screen as "red car".
                bundle.putString("NavIntent.key.searchQuery", decode(context._params.get("q")));
                break;
            }
            case "searchAlbumQuery": {
                bundle.putInt("NavIntent.key.type", 18);
                bundle.putInt("NavigationIntent.key.track", 1);
                bundle.putString("NavIntent.key.searchQuery", decode(context._params.get("q")));
                break;
            }

            case "webview": {
                bundle.putInt("NavIntent.key.type", 48);
                repackage(context._extras, bundle, "NavigationIntent.key.url");
                break;
            }
        }

        // Runs after the switch; for example, settingsAbout ends with NavIntent.key.type 41.
        if (routerType2KeyType.containsKey(type)) {
            bundle.putInt("NavIntent.key.type", routerType2KeyType.get(type));
        }

        // Copied for every type, including types no case matched; keys missing from the extras are
        // simply not written.
        repackage(context._extras, bundle, "com.cybetor.obvitro.plus.utils.Track.Key.actionBundle", "NavIntent.key.bootstrap", "NavIntent.key.lastScope");
    }

    /**
     * Copies only the listed keys that source contains, under the same key names. A value is
     * copied only if it is Serializable or a Bundle; Bundle is Parcelable rather than
     * Serializable, so it needs its own branch. Any other value is dropped, as is a present key
     * whose value is null, because null fails both instanceof tests.
     */
    static void repackage(Bundle source, Bundle target, String... keys) {
        if (source == null || target == null) {
            return; /* fail silently */
        }
        for (String key : keys) {
            if (source.containsKey(key)) {
                Object object = source.get(key);
                if (object instanceof Serializable) {
                    target.putSerializable(key, (Serializable) object);
                } else if (object instanceof Bundle){
                    target.putBundle(key, (Bundle) object);
                }
            }
        }
    }

    /**
     * Unlike repackage, takes no key list and copies every Serializable value. A null source
     * writes nothing, and Bundle values are skipped because they are not Serializable.
     */
    static void repackageAllSerializable(Bundle source, Bundle target) {
        if (source == null) {
            return;
        }
        for (String key : source.keySet()) {
            Object object = source.get(key);
            if (object instanceof Serializable) {
                target.putSerializable(key, (Serializable) object);
            }
        }
    }

    /**
     * Decodes q as UTF-8, so "a%20b" and "a+b" both become "a b". Any exception is swallowed and
     * the input is returned unchanged, so a malformed escape such as "%zz" stays as it was and a
     * null q stays null.
     */
    static String decode(String q) {
        try {
            q = URLDecoder.decode(q, "UTF-8");
        } catch (Exception ignore) {}
        return q;
    }
}
