/*
 * Builds a screen's decorator set from a route's config map by adding fixed lists of decorator
 * classes to a Presenter.Builder. _configFor reads the flags browser, search, settings and
 * toolbar, the nav string, a layout name and an exclude list from the map, then adds decorators in
 * a set order: browser, search, explicit layout, the core list set, the toolbar, settings, and
 * finally the exclusions. Layout choices go into the params Bundle under AnyLayout.LAYOUT_ID.
 * AnyLayout reads that key back from its decorated presenter's arguments.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;
import com.obvitro.router.RouterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class basics {
    /**
     * Base set for plain list screens. _configFor adds it only when none of browser, settings or
     * search is set, and then follows it with the list provider, coordinator and adapter
     * decorators.
     */
    public static final List<Class<? extends Deco>> CORE_DECORATORS = Arrays.asList(
            RecyclerViewDecorator.class,
            PullToRefreshDecorator.class,
            LoadMoreDecorator.class,
            FooterInstigator.class,
            RequestBuilderInstigator.class,
            TrackPageDecorator.class
    );
    /**
     * Holds the toolbar decorators of both the up and back variants, so one removeArray call
     * strips whichever variant was added.
     */
    public static final List<Class<? extends Deco>> REMOVE_TOOLBAR_DECORATORS = Arrays.asList(
            DefaultTitleDecorator.class,
            ToolbarInstigator.class,
            ToolbarUpDecorator.class,
            ToolbarBackDecorator.class
    );
    public static final List<Class<? extends Deco>> TOOLBAR_DECORATORS_UP = Arrays.asList(
            DefaultTitleDecorator.class,
            ToolbarInstigator.class,
            ToolbarUpDecorator.class
    );
    public static final List<Class<? extends Deco>> TOOLBAR_DECORATORS_BACK = Arrays.asList(
            DefaultTitleDecorator.class,
            ToolbarInstigator.class,
            ToolbarBackDecorator.class
    );
    /**
     * Uses ToolbarBackOnWebDecorator where the other toolbar sets use ToolbarBackDecorator or
     * ToolbarUpDecorator.
     */
    public static final List<Class<? extends Deco>> BROWSER_DECORATORS = Arrays.asList(
            DefaultTitleDecorator.class,
            ToolbarInstigator.class,
            ToolbarBackOnWebDecorator.class,
            TrackPageDecorator.class,
            BrowserDecorator.class
    );
    /**
     * Added only when the route params carry "q". It includes its own back toolbar set, so a
     * search screen gets a toolbar without the toolbar flag.
     */
    public static final List<Class<? extends Deco>> SEARCH_QUERY_DECORATORS = Arrays.asList(
            PullToRefreshDecorator.class,
            LoadMoreDecorator.class,
            FooterInstigator.class,
            RequestBuilderInstigator.class,
            RequestManagerListProvider.class,
            ListDataCoordinator.class,
            ListAdapterDecorator.class,
            FilterStorageDecorator.class,
            ToolbarInstigator.class,
            ToolbarBackDecorator.class,
            DefaultTitleDecorator.class
    );

    /**
     * Adds the classes in list order; repeated adds are left to the builder.
     */
    public static void addArray(Presenter.Builder presenterBuilder, List<Class<? extends Deco>> array) {
        for(Class<? extends Deco> clazz : array) presenterBuilder.addDecorator(clazz);
    }

    public static void removeArray(Presenter.Builder presenterBuilder, List<Class<? extends Deco>> array) {
        for(Class<? extends Deco> clazz : array) presenterBuilder.removeDecorator(clazz);
    }

    public static boolean configFor (AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object config, Bundle params) {
        return false;
    }

    /**
     * Worked case: {"toolbar": true, "nav": "back"} sets neither browser, settings nor search, so
     * it adds CORE_DECORATORS plus the three list decorators, then TOOLBAR_DECORATORS_BACK.
     */
    public static boolean _configFor (AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object config, Bundle params, final Presenter.Builder builder) {
        // A null or non-Map config adds nothing to the builder.
        if( config instanceof Map == false ) return false;

        boolean browser = false;
        boolean search = false;
        boolean settings = false;
        boolean toolbar = false;
        boolean hasLayout = false;
        String nav = null;

        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map) config;
        browser = RouterLoader.optBoolean(map, "browser", false);
        hasLayout = map.containsKey("layout");
        settings = RouterLoader.optBoolean(map, "settings", false);
        search = RouterLoader.optBoolean(map, "search", false);
        toolbar = RouterLoader.optBoolean(map, "toolbar", false);
        // A non-String "nav" value throws ClassCastException here.
        nav = (String) map.get("nav");

        if(browser) {
            addArray(builder, BROWSER_DECORATORS);
            // A default browser layout is set only when the config names none; otherwise the
            // layout step below sets it.
            if(!hasLayout) {
                params.putInt(AnyLayout.LAYOUT_ID, R.layout.screen_browser);
                builder.addDecorator(AnyLayout.class);
            }
        }
        if(search) {
            // The query is looked up in the route's own params, not in the config map.
            boolean hasQuery = routeContext.getParams().containsKey("q");

            builder
                    .addDecorator(HideKeyboardOnScrollDecorator.class)
                    .addDecorator(SearchResultCountDecorator.class)
                    .addDecorator(RecyclerViewDecorator.class);

            // Without a query the screen lists stored entries through StorageListDecorator, with
            // no request pipeline.
            if(hasQuery) addArray(builder, SEARCH_QUERY_DECORATORS);
            else builder.addDecorator(StorageListDecorator.class);

            if(!hasLayout) {
                params.putInt(AnyLayout.LAYOUT_ID, R.layout.screen_recycler_view);
                builder.addDecorator(AnyLayout.class);
            }
        }
        // The named layout is resolved to a resource id through App.the(). This applies whether or
        // not the browser or search branch ran.
        if(hasLayout) {
            params.putInt(AnyLayout.LAYOUT_ID, RouterLoader.getResIDByName(App.the(), (String) map.get("layout")));
            builder.addDecorator(AnyLayout.class);
        }

        // Browser, settings and search each bring their own content decorators, so the core list
        // set is added only when none of them is set.
        if(browser || settings || search) {
            // already added
        } else {
            addArray(builder, CORE_DECORATORS);
            builder
                    .addDecorator(RequestManagerListProvider.class)
                    .addDecorator(ListDataCoordinator.class)
                    .addDecorator(ListAdapterDecorator.class);
        }

        if(toolbar && !settings) {
            // "up" unless nav is "back"
            boolean toolbarBack = !TextUtils.isEmpty(nav) && "back".equals(nav);
            addArray(builder, toolbarBack ? TOOLBAR_DECORATORS_BACK : TOOLBAR_DECORATORS_UP);
        }
        // Settings always gets the back toolbar, whatever the toolbar flag or nav say, which is
        // why the toolbar step above skips settings.
        if(settings) {
            builder
                    .addDecorator(RecyclerViewDecorator.class)
                    .addDecorator(TrackPageDecorator.class);
            addArray(builder, TOOLBAR_DECORATORS_BACK);
        }

        // Runs last so it can take out decorators added by any branch above. Names are simple
        // class names in com.obvitro.ui.decorator, and an unresolved name is skipped.
        if(map.get("exclude") instanceof ArrayList) {
            // used this config to cancel out some late stage
            // decorators that are added through the config
            // decorators
            ArrayList<String> list = (ArrayList<String>) map.get("exclude");
            // For example, "TrackPageDecorator" removes the page-tracking decorator added by the
            // core, browser or settings set.
            for(String classSimpleName:list) {
                Class<? extends Deco> clazz =
                        (Class<? extends Deco>) RouterUtils.classForName("com.obvitro.ui.decorator", classSimpleName);
                if(clazz != null) builder.removeDecorator(clazz);
            }
        }

        return false;
    }

    /**
     * Supplies the layout id stored in the presenter's arguments. Bundle.getInt returns 0 when
     * LAYOUT_ID is absent.
     */
    static public class AnyLayout extends Deco implements Deco.InstigateGetLayoutId {

        /**
         * The key is prefixed with the class's canonical name, so it cannot clash with plain
         * argument keys.
         */
        public static final String LAYOUT_ID = AnyLayout.class.getCanonicalName() + ".LAYOUT_ID";

        @Override
        public int getLayoutId() {
            return decorated.getArguments().getInt(LAYOUT_ID);
        }

        /**
         * Reads the "layoutId" key, which differs from the "layout" key read by _configFor. It
         * returns true only after storing a resolved id; a missing, non-String or empty value
         * returns false.
         */
        public static boolean configFor (AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object config, Bundle params) {

            if(config instanceof Map == false) {
                return false;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map) config;
            String arrayLabel = null;

            if(map.get("layoutId") instanceof String) {
                arrayLabel = (String) map.get("layoutId");
            }

            if(!TextUtils.isEmpty(arrayLabel)) {
                params.putInt(LAYOUT_ID, RouterLoader.getResIDByName(App.the(), arrayLabel));
                return true;
            }

            return false;
        }
    }
}
