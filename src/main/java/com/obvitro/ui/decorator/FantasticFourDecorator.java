package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.drawables.NewsDrawable;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.router.Router;
import com.obvitro.router.RouterConstants;
import com.obvitro.ui.decorator.layoutId.SimpleRecyclerView;
import com.obvitro.ui.view.AvatarDrawable;
import com.obvitro.viewpager.PagesAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import kotlinx.coroutines.GlobalScope;

import mortar.MortarScope;

public class FantasticFourDecorator extends Deco
        implements Deco.InstigateGetLayoutId,
        Deco.PagerInstigator,
        ViewPagerDecorator.OffscreenPageLimit,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_PAGES = FantasticFourDecorator.class.getSimpleName()+".pages";
    public static final String KEY_IS_F4 = "FantasticFourDecorator.isF4";
    public static final String KEY_REFRESH_OWNPROFILE = FantasticFourDecorator.class.getSimpleName()+"refreshOwnProfile";

    private boolean firstEntry = true;
    boolean isBackPress = false;
    /**
     * Read once from resources when the decorator is built. In right-to-left layouts the page
     * order is reversed, so the home page is the last index, not 0.
     */
    boolean isRTL = App.the().getResources().getBoolean(R.bool.is_right_to_left);
    boolean isMissionsNotificationShowing = false;

    PagesAdapter adapter;
    private TabLayout.Tab missionsTab;

    private List<Bundle> _pages;
    private Drawable newsDrawable;
    private AvatarDrawable avatarDrawable;
    private Handler handler;

    @Override protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
    }

    //region ---- PAGER INSTIGATION ----

    @Override public int getCount() {
        // Before the adapter exists, the count falls back to 4 so the pager can size itself before
        // pages() has been read from the arguments.
        return adapter!=null ? adapter.getCount() : 4;
    }

    @Override public PagerAdapter getPagerAdapter() {
        if( adapter == null ) {
            adapter = new PagesAdapter(pages());
        }
        return adapter;
    }

    @Override public boolean setupTabs(TabLayout tabs) {

        for (Bundle page : pages()) {
            resolveTab(page, tabs);
        }

        if (isRTL) {
            ViewPagerDecorator viewPagerDecorator = (ViewPagerDecorator) getDecorators().getFirstDecoratorOfType(ViewPagerDecorator.class);
            // Pages were reversed for RTL in getPagesFromScope, so the last index is the first
            // logical page. Selecting it here keeps RTL users starting on the home tab.
            viewPagerDecorator.setCurrentSelected(pages().size() - 1, false);
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        ViewPagerDecorator viewPagerDecorator = (ViewPagerDecorator) getDecorators().getFirstDecoratorOfType(ViewPagerDecorator.class);
        int position = viewPagerDecorator.getCurrentSelected();
        // The home page is index 0 left-to-right and the last index right-to-left. With 4 pages in
        // RTL it is position 3.
        int homePagePosition = isRTL ? pages().size()-1: 0;

        if (position != homePagePosition) {
            // The flag marks the next page selection as back-driven for tracking. onPageSelected
            // sends it with the access event and then resets it.
            isBackPress = true;
            viewPagerDecorator.setCurrentSelected(homePagePosition, true);
            return true;
        }

        return super.onBackPressed();
    }

    private void resolveTab(Bundle page, TabLayout tabs) {
        if(page == null) return;
        String type = page.getString("NavIntent.key.typeString", "");
        switch (type) {
        case "newhome":
            tabs.addTab(tabs.newTab()
                    .setIcon(R.drawable.xml_ic_discover)
                    .setContentDescription("discover icon"));
            break;

        case "feedFollow":
            tabs.addTab(tabs.newTab()
                    .setIcon(R.drawable.xml_ic_feed)
                    .setContentDescription("following icon"));
            break;

        case "news":
            Context context = tabs.getContext();
            // The drawable is kept in a field so preference changes and onTakeView can update its
            // level with the unread count.
            newsDrawable = new NewsDrawable(context, context.getResources().getDrawable(R.drawable.xml_ic_news));
            newsDrawable.setLevel(NewsDecorator.getNewsAndTasksUnreadCount());
            View view = new ImageView(context);
            view.setId(android.R.id.icon);
            tabs.addTab(tabs.newTab()
                    .setIcon(newsDrawable)
                    .setCustomView(view)
                    .setContentDescription("news icon"));
            break;

        case "userPhotos":
            // clean up
            avatarCleanup();
            context = tabs.getContext();
            Pair<Drawable, AvatarDrawable> pair = AvatarDrawable.Companion.onion(context, GlobalScope.INSTANCE);
            avatarDrawable = pair.component2();
            avatarDrawable.loadSelf();
            view = new ImageView(context);
            view.setId(android.R.id.icon);
            // fall back to the plain profile icon if the avatar can't be used
            TabLayout.Tab tab = tabs.newTab();
            try {
                tab.setIcon(pair.component1()).setCustomView(view );
            }
            catch (Throwable ex ) {
                tab.setIcon(R.drawable.xml_ic_profile);
            }
            tabs.addTab(tab.setContentDescription("profile icon"));

            break;
            case "missions":
                missionsTab = tabs.newTab()
                        .setIcon(R.drawable.xml_ic_mission)
                        .setContentDescription("missions");
                tabs.addTab(missionsTab);

                break;
        default: tabs.addTab(tabs.newTab()
                .setIcon(R.drawable.xml_ic_discover)
                .setContentDescription("unknown"));
        }
    }

    @Override public void onTakeView(View view, Bundle state) {
        NewsDecorator.getPrefs().registerOnSharedPreferenceChangeListener(this);
        if (newsDrawable != null)
            newsDrawable.setLevel(NewsDecorator.getNewsAndTasksUnreadCount());
        // The handler is created here and cleared in onDropView. Delayed icon resets are only
        // posted while a view is attached.
        handler = new Handler();
    }

    @Override
    public void onDropView(View view) {
        if (adapter != null) {
            // The adapter is dropped with the view, so the next getPagerAdapter call builds a new
            // one from the cached pages.
            adapter.clearCache();
            adapter = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        missionsTab = null;
        // This pairs with the registration in onTakeView, so preference changes stop reaching a
        // detached view.
        NewsDecorator.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        newsDrawable = null;
        avatarCleanup();
    }

    private void avatarCleanup() {
        if (avatarDrawable != null) {
            avatarDrawable.tearDown();
            avatarDrawable = null;
        }
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(newsDrawable != null)
            newsDrawable.setLevel(NewsDecorator.getNewsAndTasksUnreadCount());
    }

    // tracker
    @Override public String getTrackPageName(int position) {

        // The first call sends a non-user access event once for the initial page. Later selections
        // are tracked from onPageSelected instead.
        if(firstEntry){
            firstEntry = false;
            Track.sendAccessPageEvent(pages(), position, false, false);
        }

        return TrackPageDecorator.makePageName(pages().get(position));
    }

    @Override
    public void onPageSelected(int position, int state) {

        boolean isUserTapped = false;
        switch (state) {
            case 1: isUserTapped = true; break;
            case 2: isUserTapped = false; break;
            // Only states 1 (user tap) and 2 are tracked. Any other state returns early, so
            // isBackPress is not reset and carries over to the next tracked selection.
            default: return;
        }

        Track.sendAccessPageEvent(pages(), position, true, isUserTapped, isBackPress);
        isBackPress = false;
        if (position == getPagePosition("_missions")) {
            setMissionsNotification(false);
        }
    }

    private int getPagePosition(final String path) {
        for (int i = 0; i < pages().size(); i++) {
            Bundle bundle = pages().get(i);
            // Every page bundle must carry "NavIntent.key.path", otherwise this throws a
            // NullPointerException. It returns -1 when no page matches, which never equals a valid
            // position.
            if (bundle.getString("NavIntent.key.path").equals(path)) return i;
        }
        return -1;
    }

    //endregion ---- PAGER INSTIGATION ----

    @Override public int getLayoutId() {
        return R.layout.screen_fantastic_four;
    }

    public void setMissionsNotification(boolean showNotification) {
        if (missionsTab == null) return;
        if (showNotification) {
            isMissionsNotificationShowing = true;
            // Callers may be off the main thread, and tab icons must be changed on the UI thread.
            decorated.activity().runOnUiThread(() -> {
                missionsTab.setIcon(decorated.activity().getDrawable(R.drawable.vc_missions_notification));

            });

        } else {
            // The icon is only reset when the notification icon is showing, which avoids posting
            // redundant resets on every missions selection.
            if (!isMissionsNotificationShowing) return;
            if (handler != null) {
                // The reset is delayed by 100 ms and skipped when no handler exists, meaning no
                // view is attached.
                handler.postDelayed(() -> missionsTab.setIcon(R.drawable.xml_ic_mission), 100);
            }
            isMissionsNotificationShowing = false;
        }
    }

    public List<Bundle> getPagesFromScope() {


        ArrayList<String> arrayList = (ArrayList) decorated.getArguments().getSerializable(KEY_PAGES);

        if (isRTL) {
            // The list is reversed in place inside the arguments' serializable. It is guarded only
            // by the _pages cache in pages(), so calling this method directly again would flip the
            // order back.
            Collections.reverse(arrayList);
        }

        // replace _discover with home page
        int index = arrayList.indexOf("_discover");
        // Only the first "_discover" entry is replaced with the configured home page path.
        if (index >= 0) arrayList.set(index, RouterConstants.PATH_NEWHOME(com.obvitro.base.App.delegate().getHomePage()));

        ArrayList<Bundle> list = new ArrayList<>();

        for(String string: arrayList) {

            // Each path is resolved to its route bundle. It is tagged with KEY_IS_F4 so the
            // inflated page knows it is hosted inside this pager.
            Bundle redirectBundle = Router.from(App.the()).outputFor(string);
            redirectBundle.putBoolean(KEY_IS_F4, true);

            // this adds/removes decorators when inflating flattened pages
            Presenter.Builder pBuilder = DecoratorsPlugin.getPresenterBuilder(redirectBundle);

            if( "userPhotos".equals(redirectBundle.getString("NavIntent.key.typeString")) ) {
                pBuilder
                        .removeDecorator(CoordinatorLayoutInstigator.class)
                        .addDecorator(SimpleRecyclerView.class);

                // The refresh flag from this screen's own arguments is handed down to the profile
                // page, defaulting to false.
                redirectBundle.putBoolean(KEY_REFRESH_OWNPROFILE, getDecorated().getArguments().getBoolean(KEY_REFRESH_OWNPROFILE, false));

                pBuilder.addDecorator(RotationScrollOffsetDecorator.class);
            }


            // removing decorators that are not needed in this context
            basics.removeArray(pBuilder, basics.REMOVE_TOOLBAR_DECORATORS);

            pBuilder.addDecorator(SaveLayoutHierarchyDecorator.class);

            // The changed decorator set must be written back onto the bundle, or the page would
            // inflate with its default decorators.
            DecoratorsPlugin.setPresenterBuilder(redirectBundle, pBuilder);
            // everything so far is saved on the bundle


            list.add(redirectBundle);
        }


        return list;
    }

    private List<Bundle> pages() {
        // The pages list is built lazily once and cached for the decorator's lifetime. Tab setup,
        // tracking and the adapter all share this one list.
        if( _pages == null ) _pages = getPagesFromScope();
        return _pages;
    }

    //region ---- ROUTER INSTIGATION ----

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object obj, Bundle intent) {
        if( obj instanceof Map ) {
            Map map = (Map) obj;
            ArrayList<String> pages = (ArrayList<String>) map.get("pages");
            intent.putSerializable(KEY_PAGES, pages);

            String tabPage = (String) context.getParams().get("tabPage");
            if( !TextUtils.isEmpty(tabPage) ) {
                int index = pages.indexOf(tabPage);
                // Index 0 is the default tab, so only later positions are stored. A missing
                // tabPage gives -1 and stores nothing.
                if( index > 0 ) intent.putInt("tabNumber", index);
            }

            // refresh the own profile when the "email" param is "1"
            intent.putBoolean(KEY_REFRESH_OWNPROFILE, "1".equals(context.getParams().get("email")));
        }
        // This always returns true, including when obj is not a Map and no pages are stored.
        return true;
    }

    //endregion ---- ROUTER INSTIGATION ----

}
