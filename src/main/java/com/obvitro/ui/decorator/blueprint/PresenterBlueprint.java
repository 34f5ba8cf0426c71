/*
 * Base presenter annotated with @Decorate, whose attributes name Deco, Presenter and Decorators.
 * It defines neutral defaults that decorators can override: zero layout and theme, null adapter,
 * factory and page name, false for back handling, and empty callbacks. Nested interfaces group
 * optional capabilities such as header, footer, request manager, options menu, progress, data
 * coordination and paging. Lifecycle calls still run through BasePresenter, whose onLoad calls
 * onTakeView.
 */
package com.obvitro.ui.decorator.blueprint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.obvitro.decorator.annotation.Decorate;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.zeppelin.RequestManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import mortar.MortarScope;

@Decorate(decorator = "Deco", decoratored = "Presenter", decorators = "Decorators")
public class PresenterBlueprint extends BasePresenter {

    public PresenterBlueprint(Bundle args) {
        super(args);
    }

    /**
     * Zero means no layout; a decorator must supply a real id.
     */
    public int getLayoutId() {
        return 0; // no layout here!
    }

    public void onViewInflated(View view) {
    }

    /**
     * These lifecycle overrides only delegate to super, so their behavior is BasePresenter's.
     */
    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
    }

    @Override
    protected void onSave(Bundle outState) {
        super.onSave(outState);
    }

    @Override
    public void onTakeView(View view, Bundle extras) {
        super.onTakeView(view, extras);
    }

    @Override
    public void onDropView(View view) {
        super.onDropView(view);
    }

    public void onVisibilityChanged(int visibility) {}

    /**
     * The default reports the back press as not handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onNewTitle(CharSequence title) {}

    public Object getFABData() {
        return null;
    }

    /**
     * AppBarLayout instigator
     */
    public interface HeaderInstigator {
        /**
         * Callers inflate the returned layout id and pass the result to onHeaderCreated along with
         * the AppBarLayout.
         */
        @LayoutRes
        int getHeaderViewLayoutId();
        void onHeaderCreated(View view, AppBarLayout appBarLayout);
    }

    /**
     * Footer view instigator
     */
    public interface FooterInstigator {
        View getFooter();
    }

    /**
     * RequestManagerConfigurator
     */
    public interface RequestManagerConfigurator {
        /**
         * The setup and clear calls bracket the use of the RequestManager.
         */
        void onSetupRequestManager(RequestManager requestManager);
        void onClearRequestManager(RequestManager requestManager);
    }

    public interface RequestBuilderDecorator {
        /**
         * Receives a RequestBuilder once it is created; RequestBuilderInstigator is the side that
         * provides one.
         */
        void onRequestCreated(RequestBuilder builder);
    }

    public interface RequestBuilderInstigator {
        RequestBuilder getRequestBuilder();
    }

    /**
     * RecyclerView
     */
    @StyleRes
    int getThemeRes() {
        // Package-private; zero means no theme override.
        return 0;
    }

    /**
     * A null result from these recycler defaults leaves the choice to a decorator.
     */
    public RecyclerView.LayoutManager getLayoutManager(RecyclerView recyclerView) {
        return null;
    }

    public RecyclerView.Adapter getAdapter(Context themeContext) {
        return null;
    }

    public GenericContextFactory getContextFactory() {
        return null;
    }

    /**
     * Receives both the wrapping adapter and the main GenericAdapter, so headers and footers can
     * go on the wrapper while items stay on the main adapter.
     */
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter mainAdapter) {}

    public void onDropRecycler() {}

    /**
     * OnActivityResult decorator
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Options menu
     */
    public interface MenuDecorator {
        /**
         * Take and drop pair with the view's lifecycle; onOptionsItemSelected returns whether the
         * item was handled.
         */
        void onTakeOptionsMenu(Menu menu);
        void onDropOptionsMenu(Menu menu);
        void onCreateOptionsMenu(Toolbar toolbar);
        boolean onOptionsItemSelected(MenuItem item);
    }

    public interface OnMenuTapDecorator {
        boolean onMenuTap(MenuItem item);
    }

    public interface ProgressFrontDecorator {
        /**
         * The tag identifies which operation is reporting, and start is true at its beginning and
         * false at its end.
         */
        void onProgressFront(Object tag, boolean start);
    }

    public interface ProgressBackDecorator {
        void onProgressBack(Object tag, boolean start);
    }

    /**
     * DataCoordinator
     */
    public interface DataCoordinatorInstigator {
        /**
         * Instigator side: data providers report to it with onDataProvided, and it exposes the
         * merged result; the decorator interface below receives that result.
         */
        void onDataProvided(Object sender, Object data);
        Object getCoordinatedData();
    }

    public interface DataCoordinatorDecorator {
        void onCoordinatedData(Object data);
    }

    /**
     * ViewPager
     */
    public interface PagerInstigator {
        PagerAdapter getPagerAdapter();
        boolean setupTabs(TabLayout tabLayout);
        /**
         * Gives a page-tracking name for each pager position, while getTrackPageName() below gives
         * one for the whole presenter.
         */
        String getTrackPageName(int position);
    }

    public String getTrackPageName() {
        return null;
    }

    /**
     * Empty by default; subclasses override it to react to page selection.
     */
    public void onPageSelected(int position, int positionOffset) {}
}
