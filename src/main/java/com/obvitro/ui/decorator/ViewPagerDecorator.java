/*
 * Runs a ViewPager with optional tabs for the decorated screen. onViewInflated attaches the
 * adapter and offscreen limit. onTakeView connects the tab layout through a PagerTabController and
 * applies the start tab that onEnterScope read from the arguments. The controller's callbacks
 * forward page changes to the other decorators and post tracking and scroll-to-top events on the
 * bus. configFor copies a tabNumber query value from a route into those arguments.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cybetor.obvitro.plus.bus.ScrollToTop;
import com.obvitro.bus.BusService;
import com.obvitro.features.base.R;
import com.obvitro.router.AbstractRouter;
import com.obvitro.ui.view.BetterViewPager;
import com.obvitro.viewpager.PagerTabController;
import com.obvitro.viewpager.PagesAdapter;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Bus;

import java.util.Map;

import mortar.MortarScope;

public class ViewPagerDecorator extends Deco implements Deco.InstigateGetTrackPageName,
        PagerTabController.Listener {

    public static final String TAB_PAGE = "tabPage";
    public static final String TAB_NUMBER = "tabNumber";

    BetterViewPager pager;
    TabLayout tab;

    private Bus bus;

    private boolean isReselectable = true;
    private PagerTabController pagerTabController;
    private int initialTabNumber;

    @Override
    public void onViewInflated(View v) {
        // set up the view pager early, tabs are set up in onTakeView
        ViewPager p = v.findViewById(R.id.pager);
        p.setAdapter(getDecorators().getPagerAdapter());
        OffscreenPageLimit l = (OffscreenPageLimit) getDecorators().getFirstDecoratorOfType(OffscreenPageLimit.class);
        // With no OffscreenPageLimit decorator, one page is kept on each side of the current one.
        p.setOffscreenPageLimit(l != null ? l.getCount() : 1);
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        pager = view.findViewById(R.id.pager);
        tab = view.findViewById(R.id.tab);

        // fall back to adapter tabs unless a decorator sets them up itself
        if (tab != null && !getDecorators().setupTabs(tab)) {
            tab.setTabsFromPagerAdapter(pager.getAdapter());
        }

        // make tabs
        pagerTabController = new PagerTabController(pager, tab, this);
        // The start tab is applied only between 1 and the page count minus 1, e.g. 2 with four
        // pages selects the third without animation; 0 is already the default, and out-of-range
        // values are ignored. Clearing it keeps a later onTakeView in the same scope from jumping
        // back to it.
        if (initialTabNumber > 0 && initialTabNumber < pager.getAdapter().getCount()) {
            pagerTabController.setCurrentItem(initialTabNumber, false);
            initialTabNumber = 0;
        }
    }

    @Override
    public void onDropView(View view) {
        if (pagerTabController != null) {
            pagerTabController.destroy();
            pagerTabController = null;
        }
        pager = null;
        tab = null;
    }

    @Override
    public void onSelected(int currentPosition, int oldPosition) {
        getDecorators().onPageSelected(currentPosition, oldPosition);
        // bus is null outside the scope; page changes still reach the other decorators then, but
        // no tracking event is posted.
        if (bus != null) {
            bus.post(new OnTrackPageChange(getDecorators().getTrackPageName(currentPosition)));
        }
    }

    @Override
    public void onReselected(int position) {
        if (bus != null && isReselectable) {
            // The page view is found by a tag equal to its Integer position; if no view carries
            // that tag the event holds null, and setReselectable(false) suppresses the event.
            bus.post(new ScrollToTop(pager.findViewWithTag(position)));
        }
    }

    public void setReselectable(boolean reselectable) {
        this.isReselectable = reselectable;
    }

    // <Deco>

    @Override
    public String getTrackPageName() {
        // Reads the pager without a null check, as do getCurrentSelected and getPagePosition, so
        // these need a taken view; only the setCurrentSelected overloads taking a position
        // tolerate a dropped view.
        return getDecorators().getTrackPageName(pager.getCurrentItem());
    }

    // </Deco>

    @Override
    protected void onEnterScope(MortarScope scope) {
        bus = BusService.get(scope);

        Bundle extras = getDecorated().getArguments();
        initialTabNumber = extras.getInt(TAB_NUMBER, 0);
    }

    @Override
    protected void onExitScope() {
        bus = null;
    }

    public int getCurrentSelected() {
        return pager.getCurrentItem();
    }

    public void setCurrentSelected(int position) {
        if (pager != null)
            pager.setCurrentItem(position, false);
    }

    public void setCurrentSelected(int position, boolean smoothScroll) {
        if (pager != null) {
            pager.setCurrentItem(position, smoothScroll);
        }
    }

    public final boolean setCurrentSelected(String page, boolean smoothScroll) {
        // Selecting by name also runs the reselect path, so the page scrolls to top even if it was
        // already current; -1 comes from a non-PagesAdapter or from the adapter itself.
        int position = getPagePosition(page);
        if (position != -1) {
            setCurrentSelected(position, smoothScroll);
            onReselected(position);
            return true;
        }
        return false;
    }

    public void setCurrentSelected(String page) {
        setCurrentSelected(page, false);
    }

    public int getPagePosition(String page) {
        PagerAdapter adapter = pager.getAdapter();
        if(adapter instanceof PagesAdapter){
            return ((PagesAdapter)adapter).getPagePosition(page);
        }
        return -1;
    }

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object object, Bundle mortarBundle) {
        if (object instanceof Map) {
            Map<String, String> queryMap = (Map<String, String>) object;
            String idx = queryMap.get(TAB_NUMBER);
            if (!TextUtils.isEmpty(idx)) {
                // A non-numeric tabNumber query value is ignored so the first tab opens; e.g. "2"
                // opens the third tab.
                try {
                    mortarBundle.putInt(TAB_NUMBER, Integer.parseInt(idx));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // Returns true whether or not the query held a usable tabNumber.
        return true;
    }

    public interface OffscreenPageLimit {

        int getCount();
    }

    /**
     * Posted on each page selection while in scope, carrying the name the decorators report for
     * tracking that page.
     */
    public static class OnTrackPageChange {

        public final String pageName;

        public OnTrackPageChange(String pageName) {
            this.pageName = pageName;
        }
    }
}
