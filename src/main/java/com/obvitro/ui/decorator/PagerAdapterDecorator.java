package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.router.Router;
import com.obvitro.viewpager.PagesAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PagerAdapterDecorator extends BindableDeco implements Deco.PagerInstigator, ViewPagerDecorator.OffscreenPageLimit {

    public static final String KEY_PAGES = PagerAdapterDecorator.class.getSimpleName() + ".pages";
    public static final String KEY_PAGE_INDEX = PagerAdapterDecorator.class.getSimpleName() + ".pageIndex";
    public static final String KEY_IS_PAGER = PagerAdapterDecorator.class.getSimpleName() + ".isPager";

    @BindView(R.id.tab) @Nullable TabLayout tabLayout;

    private boolean firstEntry = true;


    private List<Bundle> _pages;

    private List<Bundle> pages() {
        if( _pages == null ) {
            _pages = getPagesFromScope();
        }
        return _pages;
    }

    PagesAdapter adapter;

    public List<Bundle> getPagesFromScope() {
        ArrayList<String> pageNames = (ArrayList<String>) decorated.getArguments().getSerializable(KEY_PAGES);
        List<Bundle> pages = new ArrayList<Bundle>();
        int i=0;
        for( String pageName : pageNames ) {

            Bundle b = Router.from(App.the()).outputFor(pageName);
            b.putBoolean(KEY_IS_PAGER, true);
            b.putInt(KEY_PAGE_INDEX, i++);
            Presenter.Builder builder = DecoratorsPlugin.getPresenterBuilder(b);
            basics.removeArray(builder, Arrays.asList(ToolbarInstigator.class, ToolbarUpDecorator.class, ToolbarBackDecorator.class));
            builder.addDecorator(SaveLayoutHierarchyDecorator.class);
            builder.addDecorator(PagerTitleInterceptor.class);

            DecoratorsPlugin.setPresenterBuilder(b, builder);
            pages.add(b);
        }

        return pages;
    }

    @Override public PagerAdapter getPagerAdapter() {
        if( adapter == null ) {
            adapter = new PagesAdapter(pages());
        }
        return adapter;
    }

    @Override public boolean setupTabs(TabLayout tabLayout) {
        for( Bundle p : pages() ) {
            tabLayout.addTab(tabLayout.newTab().setText(""));
        }
        return true;
    }

    @Override public String getTrackPageName(int position) {
        if( firstEntry ) {
            firstEntry = false;
            Track.sendAccessPageEvent(pages(), position, false, false);
        }
        return TrackPageDecorator.makePageName(pages().get(position));
    }

    @Override public void onPageSelected(int position, int state) {
        boolean idle;
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                idle = true;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                idle = false;
                break;
            default:
                // SCROLL_STATE_IDLE
                return;
        }
        Track.sendAccessPageEvent(pages(), position, true, idle);
    }

    @Override public int getCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object extra, Bundle out) {
        if( extra instanceof Map ) {
            Map<String, Object> params = (Map<String, Object>) extra;
            ArrayList<String> pages = (ArrayList<String>) params.get("pages");
            out.putSerializable(KEY_PAGES, pages);

            String tabPage = (String) context.getParams().get("tabPage");
            if( !TextUtils.isEmpty(tabPage) ) {
                int i = pages.indexOf(tabPage);
                if( i > 0 ) {
                    out.putInt("tabNumber", i);
                }
            }
        }
        return true;
    }

}
