package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.plus.App;
import com.obvitro.util.FontCache;
import com.obvitro.utils.Threading;
import com.obvitro.viewpager.PagesAdapter;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

import mortar.MortarScope;

public class PagerTitleInterceptor extends Deco {

    PagerAdapterDecorator pad;
    CharSequence title;
    int tabIndex = -1;


    @Override protected void onEnterScope(MortarScope scope) {
        final String pagerScopeName = getDecorated().getArguments().getString(PagesAdapter.KEY_PARENT_SCOPE_NAME);
        MortarScope pagerScope = MortarScope.findChild(App.the(), pagerScopeName);
        Presenter pagerPresenter = (Presenter) pagerScope.getService(Presenter.PRESENTER_SERVICE);
        pad = (PagerAdapterDecorator) pagerPresenter.getDecorators().getFirstDecoratorOfType(PagerAdapterDecorator.class);
        tabIndex = getDecorated().getArguments().getInt(PagerAdapterDecorator.KEY_PAGE_INDEX);
    }

    @Override public void onTakeView(View view, Bundle savedViewState) {
        if( !TextUtils.isEmpty(title) ) {
            onNewTitle(title);
        }
    }

    @Override protected void onExitScope() {
        pad = null;
    }

    @Override public void onNewTitle(CharSequence title) {
        this.title = title;

        if( tabIndex == -1 ) {
            return;
        }

        try {
            Threading.UI.post(new UpdateTab(pad.tabLayout.getTabAt(tabIndex), title));
            Threading.UI.post(new SyncTabFont(decorated.activity(), pad.tabLayout));
        } catch (Throwable t) { }
    }


    public static class UpdateTab implements Runnable {
        WeakReference<TabLayout.Tab> _tab;
        WeakReference<CharSequence> _text;

        public UpdateTab( TabLayout.Tab tab, CharSequence text ) {
            _tab = new WeakReference<TabLayout.Tab>(tab);
            _text = new WeakReference<CharSequence>(text);
        }
        @Override public void run() {
            try {
                _tab.get().setText(_text.get());
            } catch (Throwable t) { }
        }
    }

    public static class SyncTabFont implements Runnable {
        WeakReference<Context> _context;
        WeakReference<TabLayout> _tabLayout;

        public SyncTabFont(Context context, TabLayout tabLayout) {
            _context = new WeakReference<Context>(context);
            _tabLayout = new WeakReference<TabLayout>(tabLayout);
        }
        @Override public void run() {
            try {
                ViewGroup vg = (ViewGroup) _tabLayout.get().getChildAt(0);
                for( int i = 0; i < vg.getChildCount(); i++ ) {
                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
                    for( int j = 0; j < vgTab.getChildCount(); j++ ) {
                        View tabViewChild = vgTab.getChildAt(j);
                        if( tabViewChild instanceof TextView ) {
                            ((TextView) tabViewChild).setTypeface(FontCache.Companion.getSailecBold());
                        }
                    }
                }
            } catch (Throwable t) { }
        }
    }
}
