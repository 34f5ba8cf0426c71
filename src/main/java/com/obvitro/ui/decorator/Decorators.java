/*
 * Fans presenter events out to an ordered list of Deco decorators and answers queries for
 * capabilities they may implement. Lifecycle and view calls go to every decorator in list order,
 * using the inherited size and decorators fields. Interfaces listed in NON_COMPOSABLE are answered
 * by the implementer that getInstigator returns, with null, 0 or false when there is none. The
 * remaining interfaces are found by instanceof and called on each implementer. Methods that return
 * a boolean stop at the first decorator that reports true, so list order decides which one handles
 * the event.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.obvitro.decorator.base_classes.AbstractDecorators;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.zeppelin.RequestManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import mortar.MortarScope;

public final class Decorators extends AbstractDecorators<BasePresenter, Deco> {

  /**
   * Capabilities answered by one instigator rather than broadcast; each getter below that reads
   * one of them goes through getInstigator.
   */
  private final static Class[] NON_COMPOSABLE = {
      Deco.InstigateGetLayoutId.class,
      Deco.InstigateGetTrackPageName.class,
      Deco.InstigateGetThemeRes.class,
      Deco.InstigateGetFABData.class,
      Deco.InstigateGetAdapter.class,
      Deco.InstigateGetContextFactory.class,
      Deco.InstigateGetLayoutManager.class,
      Deco.HeaderInstigator.class,
      Deco.RequestBuilderInstigator.class,
      Deco.PagerInstigator.class,
      Deco.FooterInstigator.class,
      Deco.DataCoordinatorInstigator.class,
  };

  /**
   * Passes the builder to the superclass; construction can throw either of the two declared
   * exceptions.
   */
  public Decorators(Builder<BasePresenter, Deco> builder) throws InstantiationException, IllegalAccessException {
    super(builder);
  }

  @Override
  protected final Class[] getNonComposable() {
    return NON_COMPOSABLE;
  }

  /**
   * Each decorator enters the scope in list order; onExitScope below walks the same order, not the
   * reverse.
   */
  public final void onEnterScope(MortarScope scope) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onEnterScope(scope);
    }
  }

  public final void onExitScope() {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onExitScope();
    }
  }

  /**
   * Every decorator reads from and writes to the same Bundle, so keys chosen by different
   * decorators must not clash.
   */
  public final void onLoad(Bundle in) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onLoad(in);
    }
  }

  public final void onSave(Bundle out) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onSave(out);
    }
  }

  public final void onTakeView(View v, Bundle payload) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onTakeView(v, payload);
    }
  }

  public final void onDropView(View v) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onDropView(v);
    }
  }

  /**
   * Each decorator receives the same RecyclerView and adapters; ContentTypeDecorator, for one,
   * sets its item click listener and removes the item animator here.
   */
  public final void setupRecycler(RecyclerView recyclerView, WrapAdapter adapter, GenericAdapter form) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).setupRecycler(recyclerView, adapter, form);
    }
  }

  public final void onDropRecycler() {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onDropRecycler();
    }
  }

  public final void onNewTitle(CharSequence title) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onNewTitle(title);
    }
  }

  /**
   * 0 means no decorator supplies a layout id.
   */
  public final int getLayoutId() {
    Deco.InstigateGetLayoutId instigator = getInstigator(Deco.InstigateGetLayoutId.class);
    return instigator != null ? instigator.getLayoutId() : 0;
  }

  public final void onViewInflated(View view) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onViewInflated(view);
    }
  }

  public final void onPageSelected(int position, int positionOffset) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onPageSelected(position, positionOffset);
    }
  }

  public final void onVisibilityChanged(int vis) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onVisibilityChanged(vis);
    }
  }

  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (int i = 0; i < size; i++) {
      decorators.get(i).onActivityResult(requestCode, resultCode, data);
    }
  }

  public final String getTrackPageName() {
    Deco.InstigateGetTrackPageName instigator = getInstigator(Deco.InstigateGetTrackPageName.class);
    return instigator != null ? instigator.getTrackPageName() : null;
  }

  /**
   * 0 means no theme resource is supplied.
   */
  public final int getThemeRes() {
    Deco.InstigateGetThemeRes instigator = getInstigator(Deco.InstigateGetThemeRes.class);
    return instigator != null ? instigator.getThemeRes() : 0;
  }

  /**
   * null when no decorator implements InstigateGetFABData.
   */
  public final Object getFABData() {
    Deco.InstigateGetFABData instigator = getInstigator(Deco.InstigateGetFABData.class);
    return instigator != null ? instigator.getFABData() : null;
  }

  /**
   * Asks decorators in order and stops at the first that consumes the press; e.g. with three
   * decorators where the second returns true, the third is never asked.
   */
  public final boolean onBackPressed() {
    for (int i = 0; i < size; i++) {
      if(decorators.get(i).onBackPressed()){
        return true;
      }
    }
    return false;
  }

  /**
   * The Context goes straight to the instigator; without one the result is null, so the caller
   * gets no adapter.
   */
  public final RecyclerView.Adapter getAdapter(Context c) {
    Deco.InstigateGetAdapter instigator = getInstigator(Deco.InstigateGetAdapter.class);
    return instigator != null ? instigator.getAdapter(c) : null;
  }

  public final GenericContextFactory getContextFactory() {
    Deco.InstigateGetContextFactory instigator = getInstigator(Deco.InstigateGetContextFactory.class);
    return instigator != null ? instigator.getContextFactory() : null;
  }

  public final RecyclerView.LayoutManager getLayoutManager(RecyclerView rv) {
    Deco.InstigateGetLayoutManager instigator = getInstigator(Deco.InstigateGetLayoutManager.class);
    return instigator != null ? instigator.getLayoutManager(rv) : null;
  }

  public final int getHeaderViewLayoutId() {
    Deco.HeaderInstigator instigator = getInstigator(Deco.HeaderInstigator.class);
    return instigator != null ? instigator.getHeaderViewLayoutId() : 0;
  }

  /**
   * Skipped silently when there is no HeaderInstigator, matching the 0 layout id from
   * getHeaderViewLayoutId.
   */
  public final void onHeaderCreated(View header, AppBarLayout appBar) {
    Deco.HeaderInstigator instigator = getInstigator(Deco.HeaderInstigator.class);
    if (instigator != null) instigator.onHeaderCreated(header, appBar);
  }

  public final RequestBuilder getRequestBuilder() {
    Deco.RequestBuilderInstigator instigator = getInstigator(Deco.RequestBuilderInstigator.class);
    return instigator != null ? instigator.getRequestBuilder() : null;
  }

  /**
   * Unlike getRequestBuilder, which asks one instigator, this lets every RequestBuilderDecorator
   * adjust the created request.
   */
  public final void onRequestCreated(RequestBuilder builder) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.RequestBuilderDecorator) {
        ((Deco.RequestBuilderDecorator) dec).onRequestCreated(builder);
      }
    }
  }

  /**
   * Called for each RequestManagerConfigurator, so every one can apply its setup to the same
   * manager.
   */
  public final void onSetupRequestManager(RequestManager manager) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if(dec instanceof Deco.RequestManagerConfigurator){
        ((Deco.RequestManagerConfigurator) dec).onSetupRequestManager(manager);
      }
    }
  }
  /**
   * Reaches configurators in the same order as setup, not reversed.
   */
  public final void onClearRequestManager(RequestManager manager) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if(dec instanceof Deco.RequestManagerConfigurator){
        ((Deco.RequestManagerConfigurator) dec).onClearRequestManager(manager);
      }
    }
  }

  /**
   * Every MenuDecorator gets the toolbar, so several can add items to one menu.
   */
  public final void onCreateOptionsMenu(Toolbar toolbar) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.MenuDecorator) {
        ((Deco.MenuDecorator) dec).onCreateOptionsMenu(toolbar);
      }
    }
  }

  public final void onTakeOptionsMenu(Menu menu) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.MenuDecorator) {
        ((Deco.MenuDecorator) dec).onTakeOptionsMenu(menu);
      }
    }
  }

  public final void onDropOptionsMenu(Menu menu) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.MenuDecorator) {
        ((Deco.MenuDecorator) dec).onDropOptionsMenu(menu);
      }
    }
  }

  /**
   * The first MenuDecorator that returns true handles the item and later ones are not asked; false
   * means none handled it.
   */
  public final boolean onOptionsItemSelected(MenuItem item) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.MenuDecorator && ((Deco.MenuDecorator) dec).onOptionsItemSelected(item)) {
        return true;
      }
    }
    return false;
  }

  public final PagerAdapter getPagerAdapter() {
    Deco.PagerInstigator instigator = getInstigator(Deco.PagerInstigator.class);
    return instigator != null ? instigator.getPagerAdapter() : null;
  }

  /**
   * false when there is no PagerInstigator.
   */
  public final boolean setupTabs(TabLayout tabLayout) {
    Deco.PagerInstigator instigator = getInstigator(Deco.PagerInstigator.class);
    return instigator != null ? instigator.setupTabs(tabLayout) : false;
  }

  /**
   * Tracking name for one pager page, separate from the no-argument getTrackPageName that reads
   * InstigateGetTrackPageName.
   */
  public final String getTrackPageName(int position) {
    Deco.PagerInstigator instigator = getInstigator(Deco.PagerInstigator.class);
    return instigator != null ? instigator.getTrackPageName(position) : null;
  }

  public final View getFooter() {
    Deco.FooterInstigator instigator = getInstigator(Deco.FooterInstigator.class);
    return instigator != null ? instigator.getFooter() : null;
  }

  /**
   * Hands data to the coordinator only; broadcasting to DataCoordinatorDecorators is the
   * instigator's job, as DefaultDataCoordinator does through onCoordinatedData.
   */
  public final void onDataProvided(Object payload, Object data) {
    Deco.DataCoordinatorInstigator instigator = getInstigator(Deco.DataCoordinatorInstigator.class);
    if (instigator != null) instigator.onDataProvided(payload, data);
  }

  /**
   * Read from the DataCoordinatorInstigator; null when there is none.
   */
  public final Object getCoordinatedData() {
    Deco.DataCoordinatorInstigator instigator = getInstigator(Deco.DataCoordinatorInstigator.class);
    return instigator != null ? instigator.getCoordinatedData() : null;
  }

  /**
   * Delivered to every DataCoordinatorDecorator in list order.
   */
  public final void onCoordinatedData(Object data) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.DataCoordinatorDecorator) {
        ((Deco.DataCoordinatorDecorator) dec).onCoordinatedData(data);
      }
    }
  }

  /**
   * Front and back progress go to separate interfaces, so a decorator can listen to one without
   * the other.
   */
  public final void onProgressFront(Object payload, boolean loading) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.ProgressFrontDecorator) {
        ((Deco.ProgressFrontDecorator) dec).onProgressFront(payload, loading);
      }
    }
  }

  public final void onProgressBack(Object payload, boolean loading) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.ProgressBackDecorator) {
        ((Deco.ProgressBackDecorator) dec).onProgressBack(payload, loading);
      }
    }
  }

  /**
   * Same first-true rule as onOptionsItemSelected, but only decorators implementing
   * OnMenuTapDecorator are asked.
   */
  public final boolean onMenuTap(MenuItem item) {
    for (int i = 0; i < size; i++) {
      Deco dec = decorators.get(i);
      if (dec instanceof Deco.OnMenuTapDecorator && ((Deco.OnMenuTapDecorator) dec).onMenuTap(item)) {
        return true;
      }
    }
    return false;
  }
}
