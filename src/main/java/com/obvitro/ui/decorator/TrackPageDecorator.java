/*
 * Works out the analytics page name of a screen from its navigation arguments. A name stored under
 * KEY_PAGE wins over everything else; configFor writes that name from a route's "page" entry.
 * Without it, makeBasePageName maps the integer "NavIntent.key.type" to a fixed name, and some
 * types refine it by user id, service type or selected tab. getTrackPageName builds the name
 * lazily from the hosting screen's extras and caches it.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.obvitro.extensions.XBundleKt;
import com.obvitro.mortar.ExtrasService;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.Router;
import com.obvitro.sdk.ObvitroApiV2;

import java.util.ArrayList;
import java.util.Map;

public class TrackPageDecorator extends Deco implements Deco.InstigateGetTrackPageName {

    /**
     * Bundle key for an explicit page name, checked before any type-based lookup.
     */
    public static String KEY_PAGE = "TrackPageDecorator.page";

    /**
     * A non-null name is cached after the first call. A null result is not cached, so a screen
     * without a name is recomputed on every call.
     */
    private String pageName;

    @Override
    public String getTrackPageName() {
        initPageName();
        return pageName;
    }

    private void initPageName() {
        if(pageName != null) return;
        // Reads the hosting screen's extras through ExtrasService on the view's context, not the
        // presenter's own arguments, so the decorated view must be present here.
        pageName = makePageName(ExtrasService.get(getDecorated().view().getContext()).getExtras());
    }

    /**
     * Presenter variant: with a presenter available, a type-31 pager can fall back to the
     * currently selected tab when the arguments carry no "tabNumber".
     */
    public static String makePageName(Presenter presenter) {
        Bundle args = presenter.getArguments();
        String pageName = args.getString(KEY_PAGE, null);
        if(pageName != null) return pageName;

        return makeBasePageName(presenter, args);
    }

    /**
     * Bundle-only variant: with no presenter, type 31 resolves only when "tabNumber" is in the
     * bundle.
     */
    public static String makePageName(Bundle bundle) {
        String pageName = bundle.getString(KEY_PAGE, null);
        if(pageName != null) return pageName;

        return makeBasePageName(null, bundle);
    }

    @Deprecated
    private static String appendPageSuffix(Bundle args, String baseName) {
        if(TextUtils.isEmpty(baseName)) return null;

        boolean isSlideshow = args.getInt("NavIntent.key.type") == 20;
        boolean isGrid = GridDecorator.isGrid(args);
        boolean isList = ((Presenter.Builder) args.getSerializable("NavigationIntent.key.presenterDecorators")).contains(RecyclerViewDecorator.class);

        if (isSlideshow) baseName += "_slideshow";
        else if (isGrid) baseName += "_grid";
        else if (isList) baseName += "_list";

        return baseName;
    }


    /**
     * Returns null for a null bundle and for unknown types, including the default -1 when the type
     * key is missing. It also returns null when a case lacks the data it needs. isSelf is worked
     * out once and used by types 8, 23 and 24.
     */
    private static String makeBasePageName(Presenter presenter, Bundle args) {
        if(args == null) return null;

        final String userId = args.getString("NavIntent.key.userId", null);
        final boolean isSelf = App.isSelf(userId);

        int type = args.getInt("NavIntent.key.type", -1);
        switch (type) {
            case 1:
                return "own_profile";

            case 3:
                return "following";

            case 4:
                return "mission_overview";

            case 5:
                return "news";

            case 6:
                return "album";

            case 7:
                return "profile";

            case 8:
                // An albumId takes precedence, so a bundle holding both albumId and userId yields
                // "album". With only a user id the result depends on isSelf; with neither key it
                // is null.
                if(args.containsKey("NavIntent.key.albumId")) return "album";
                if(args.containsKey("NavIntent.key.userId")) return isSelf ? "own_profile" : "profile";
                return null;

            case 10:
                return "photo_details";

            case 11:
                return "popular";

            case 12:
                return "nearby";

            case 13:
                return "own_profile_favorited_albums";

            case 14:
                return "own_profile_liked_photos";

            case 16:
                return "contributors";

            case 17:
                return "search";

            case 18:
                return "search_album";

            case 19:
                final int socialType = args.getInt("NavIntent.key.serviceType");
                // A non-zero service type is appended to the name, giving "find_friends_" plus
                // socialTypeToString's result. A value of 0, which is also the default when the
                // key is missing, gives plain "find_friends".
                if (socialType != 0) return "find_friends_" + ObvitroApiV2.socialTypeToString(socialType);
                return "find_friends";

            case 21:
                return "photo_likers";

            case 22:
                return "search_user";

            case 23:
                if(isSelf) return "own_profile_followers";
                return "profile_followers";

            case 24:
                if(isSelf) return "own_profile_followings";
                return "profile_followings";

            case 27:
                return "mission details";

            case 28:
                return "photo credits";

            case 30:
                return "select cover photo";

            case 31:
                int tabNumber;
                // The tab comes from the explicit "tabNumber" argument first, then from the
                // ViewPagerDecorator's current selection, and otherwise is -1, which yields null.
                if(args.containsKey("tabNumber")) tabNumber = args.getInt("tabNumber", 0);
                else if(presenter != null) tabNumber = presenter.getDecorators().getFirstDecoratorOfType(ViewPagerDecorator.class).getCurrentSelected();
                else tabNumber = -1;

                if(tabNumber != -1 ) {
                    ArrayList<String> pageList = (ArrayList<String>) args.getSerializable(FantasticFourDecorator.KEY_PAGES);
                    // The selected tab's route string in KEY_PAGES is turned into a bundle by the
                    // Router and named recursively without a presenter. For example, tab 1 of
                    // pages [a, b] is named after the bundle produced for b.
                    return makeBasePageName(null, Router.from(App.the()).outputFor(pageList.get(tabNumber)));
                }

                return null;

            case 33:
                return "blog";

            case 34:
                return "search_suggestions";

            case 35:
                return "photo_group";

            case 36:
                return "upload_photo_picker";

            case 37:
                return "sharing settings";

            case 38:
                return "settings";

            case 39:
                return "notifications_settings";

            case 40:
                return "sensitive_content";

            case 41:
                return "about";

            case 42:
                return "facebook settings";

            case 43:
                return "facebook pages settings";

            case 44:
                return "email and password";

            case 45:
                return "edit profile";

            case 46:
                return "libraries settings";

            case 47:
                return "upload_onboarding";

            case 48:
                return isMarket(args) ? "market" : "webview";

            default:
                return null;
        }
    }

    /**
     * Route config hook. For a Map value, the "page" entry is stored under KEY_PAGE when it is a
     * String, and null is stored otherwise; makePageName treats a stored null as absent. A non-Map
     * value leaves config untouched, and the method returns true in every case.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object value, Bundle config) {
        if(value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            String page = null;
            Object pageObj = map.get("page");
            if(pageObj instanceof String) page = (String) pageObj;
            config.putString(KEY_PAGE, page);
        }

        return true;
    }

    @Deprecated
    public static boolean isMarket(Bundle bundle) {
        return XBundleKt.isMarket(bundle);
    }
}
