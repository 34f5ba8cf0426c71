/*
 * Hosts several pages stacked inside one FrameLayout and shows one at a time, chosen by path.
 * configFor copies the route's "pages" list into the arguments. On first use the list is turned
 * lazily into one Bundle per page through the Router. Inflation creates, or reuses, a Mortar child
 * scope and Presenter for each page and adds a child view whose context carries that presenter.
 * Take-view, drop-view, save and activity-result calls are then passed to each child's presenter
 * by child index. Changing the current path also reports a tracked page name.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.mortar.ExtrasService;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.Router;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.view.ScreenFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mortar.MortarScope;

public class StackDecorator extends Deco implements Deco.InstigateGetLayoutId, Deco.InstigateGetTrackPageName {

    /**
     * Both keys are the same string "index", so isStack and the start page read and write one
     * bundle entry.
     */
    public static final String KEY_IS_STACK = "index";
    public static final String KEY_START_PAGE = "index";
    public static final String KEY_PAGES = StackDecorator.class.getSimpleName() + ".pages";

    /**
     * Child views keyed by page path; a duplicate path overwrites the earlier entry.
     */
    private HashMap<String, View> views = new HashMap();
    /**
     * Tracking page names keyed by page path, filled while the pages are resolved.
     */
    HashMap<String, String> _track = new HashMap();
    String currentPath;
    private List<Bundle> _pages;
    FrameLayout stacksLayout;

    /**
     * Builds the child scope name from position and path; index 2 with path "/feed" gives
     * "2#/feed". A missing path gives "2#null", and a null bundle throws and falls back to "2#".
     */
    public static String SCOPE(Bundle args, int index) {
        try {
            return index + "#" + args.getString("NavIntent.key.path");
        } catch (Exception ex) {
            return index + "#";
        }
    }

    @Override
    public void onViewInflated(View v) {
        FrameLayout stacksLayout = (FrameLayout) v.findViewById(R.id.stacks_root);
        Context ctx = v.getContext();

        List<Bundle> pages = pages();

        // With no current path yet, the last page becomes current; an empty page list makes
        // get(-1) throw here.
        if (TextUtils.isEmpty(currentPath)) {
            setCurrentPath(pages.get(pages.size() - 1).getString("NavIntent.key.path"));
        }

        for (int i = 0; i < pages.size(); i++) {
            Bundle pageArgs = pages.get(i);
            String scopeName = SCOPE(pageArgs, i);

            // An existing scope is reused, so each page's presenter survives view re-inflation.
            MortarScope scope = MortarScope.findChild(ctx, scopeName);
            if (scope == null) {
                Presenter presenter = new Presenter(pageArgs);
                presenter.bind(Presenter.getBuilder(pageArgs.getSerializable("NavigationIntent.key.presenterDecorators")));

                scope = MortarScope.buildChild(ctx)
                        .withService(ExtrasService.SERVICE_NAME, new ExtrasService(pageArgs))
                        .withService(BasePresenter.PRESENTER_SERVICE, presenter)
                        .build(scopeName);
            }

            // The child's context comes from the page scope, so getSystemService on it returns
            // that page's presenter, which the later lifecycle loops depend on.
            ScreenFrameLayout child = new ScreenFrameLayout(scope.createContext(ctx));
            // Hidden pages start INVISIBLE here, while showPath hides them with GONE.
            child.setVisibility(
                    currentPath.equals(pageArgs.getString("NavIntent.key.path")) ? View.VISIBLE : View.INVISIBLE
            );
            stacksLayout.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            views.put(pageArgs.getString("NavIntent.key.path"), child);
        }
    }

    @Override
    public void onTakeView(View v, Bundle bundle) {
        this.stacksLayout = (FrameLayout) v.findViewById(R.id.stacks_root);

        // Children follow page order, so index i matches the "scope" + i state saved by onSave.
        for (int i = 0; i < stacksLayout.getChildCount(); i++) {
            View child = stacksLayout.getChildAt(i);
            Presenter presenter = (Presenter) child.getContext().getSystemService(BasePresenter.PRESENTER_SERVICE);
            Bundle processed = null;
            if (bundle != null) {
                processed = bundle.getBundle("scope" + i);
            }
            presenter.onTakeView(child, processed);
        }
    }

    @Override
    public void onDropView(View v) {
        for (int i = 0; i < stacksLayout.getChildCount(); i++) {
            View child = stacksLayout.getChildAt(i);
            try {
                ((Presenter) child.getContext().getSystemService(BasePresenter.PRESENTER_SERVICE)).onDropView(child);
            } catch (Exception ex) {
            }
        }
        views.clear();
        stacksLayout = null;
    }

    @Override
    protected void onSave(Bundle bundle) {
        // After onDropView clears stacksLayout the loop does not run, so nothing is saved.
        for (int i = 0; stacksLayout != null && i < stacksLayout.getChildCount(); i++) {
            View child = stacksLayout.getChildAt(i);
            Presenter presenter = (Presenter) child.getContext().getSystemService(BasePresenter.PRESENTER_SERVICE);
            Bundle processed = new Bundle();
            presenter.onSave(processed);

            bundle.putBundle("scope" + i, processed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (int i = 0; stacksLayout != null && i < stacksLayout.getChildCount(); i++) {
            Presenter presenter = (Presenter) stacksLayout.getChildAt(i).getContext().getSystemService(BasePresenter.PRESENTER_SERVICE);
            presenter.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
        // Each change, including the initial default, reports a page view with the new path's
        // tracking name.
        Track.page(getTrackPageName(), getDecorated().activity());
    }

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext ctx, Object config, Bundle args) {
        if (config instanceof Map) {
            Map map = (Map) config;
            ArrayList listofPages = (ArrayList) map.get("pages");
            args.putSerializable(KEY_PAGES, listofPages);

            // The route parameter named by KEY_START_PAGE is looked up in the pages list; with
            // pages [a, b, c] and parameter "b", position 1 is stored.
            String index = (String) ctx.getParams().get(KEY_START_PAGE);
            if (!TextUtils.isEmpty(index)) {
                int pos = listofPages.indexOf(index);
                // Position 0 and a missing entry (-1) are both left unstored.
                if (pos > 0) {
                    args.putInt(KEY_START_PAGE, pos);
                }
            }
        }
        // Returns true in every case, so this decorator is always applied.
        return true;
    }

    // initializing list of pages in a lazy way
    private List<Bundle> pages() {
        if (_pages == null) {
            _pages = getPagesFromScope();
        }
        return _pages;
    }

    public List<Bundle> getPagesFromScope() {
        ArrayList<String> pages = (ArrayList<String>) decorated.getArguments().getSerializable(KEY_PAGES);
        ArrayList<Bundle> pageArgs = new ArrayList();

        // Each page string is resolved by the Router into its arguments, flagged as part of a
        // stack, and given a tracking name under its path.
        for (String page: pages) {
            Bundle args = Router.from(App.the()).outputFor(page);
            args.putBoolean(KEY_IS_STACK, true);
            pageArgs.add(args);
            _track.put(args.getString("NavIntent.key.path"), TrackPageDecorator.makePageName(args));
        }
        return pageArgs;
    }

    public View getViewForPath(String path) {
        return views.get(path);
    }

    public void showPath(String path) {
        for (Map.Entry<String, View> entry : views.entrySet()) {
            // Every page except the one matching path becomes GONE; a path with no view hides them
            // all.
            entry.getValue().setVisibility(path.equals(entry.getKey()) ? View.VISIBLE : View.GONE);
        }
        setCurrentPath(path);
    }

    public static boolean isStack(Bundle args) {
        return args.getBoolean(KEY_IS_STACK, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.stacks_layout;
    }

    @Override
    public String getTrackPageName() {
        // Returns null when the current path has no tracking name.
        return _track.get(currentPath);
    }
}
