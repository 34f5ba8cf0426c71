/*
 * Defines the base for presenter decorators: every lifecycle hook here does nothing by default, so
 * a subclass overrides only what it needs. The nested interfaces are optional capabilities that
 * the Decorators composite looks for. It answers the getter-style ones through getInstigator, with
 * a default when no decorator implements them. It calls the others on every implementing
 * decorator, in list order.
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

import com.obvitro.decorator.base_classes.AbstractDecorator;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.zeppelin.RequestManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import mortar.MortarScope;

public abstract class Deco extends AbstractDecorator<BasePresenter> {

  protected final Decorators getDecorators(){
    // Works only when the owning composite is a Decorators instance; any other type makes this
    // cast throw ClassCastException.
    return (Decorators) decorators; // Hack
  }

  public void onVisibilityChanged(int visibility) {
  }

  public void onViewInflated(View v) {
  }

  protected void onSave(Bundle out) {

  }

  protected void onLoad(Bundle in) {

  }

  public void onTakeView(View v, Bundle payload) {
  }

  public void onDropView(View v) {
  }

  public void onNewTitle(CharSequence newTitle) {
  }

  protected void onEnterScope(MortarScope scope) {
  }

  protected void onExitScope() {
  }

  public void onPageSelected(int position, int positionOffset) {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * Return true to consume the press; Decorators stops at the first decorator that returns true.
   */
  public boolean onBackPressed() {
    return false;
  }

  public void setupRecycler(RecyclerView recyclerView, WrapAdapter adapter, GenericAdapter form) {
  }

  public void onDropRecycler(){
  }

  // start guides

  public interface InstigateGetLayoutId {
    /**
     * When no decorator implements this, Decorators reports 0.
     */
    int getLayoutId();
  }

  public interface InstigateGetTrackPageName {
    String getTrackPageName();
  }

  public interface InstigateGetThemeRes {
    int getThemeRes();
  }

  public interface InstigateGetFABData {
    Object getFABData();
  }

  public interface InstigateGetAdapter {
    RecyclerView.Adapter getAdapter(Context c);
  }

  public interface InstigateGetContextFactory {
    GenericContextFactory getContextFactory();
  }

  public interface InstigateGetLayoutManager {
    RecyclerView.LayoutManager getLayoutManager(RecyclerView rv);
  }

  // scroll header

  public interface HeaderInstigator {
    /**
     * Decorators falls back to 0 for the layout id and skips onHeaderCreated when no decorator
     * implements this.
     */
    int getHeaderViewLayoutId();
    void onHeaderCreated(View v, AppBarLayout appBar);
  }

  // request manager

  public interface RequestBuilderInstigator {
    RequestBuilder getRequestBuilder();
  }

  public interface RequestBuilderDecorator {
    /**
     * Called on every implementing decorator, so each can add to the same builder.
     */
    void onRequestCreated(RequestBuilder builder);
  }

  public interface RequestManagerConfigurator {
    void onSetupRequestManager(RequestManager manager);
    void onClearRequestManager(RequestManager manager);
  }

  // options menu

  public interface MenuDecorator {
    /**
     * All four callbacks reach every implementing decorator; only onOptionsItemSelected stops
     * early, at the first true.
     */
    void onCreateOptionsMenu(Toolbar toolbar);
    void onTakeOptionsMenu(Menu menu);
    void onDropOptionsMenu(Menu menu);
    boolean onOptionsItemSelected(MenuItem item);
  }

  // paging - view pager

  public interface PagerInstigator {
    /**
     * Without an implementer, Decorators returns null for the adapter and the page name, and false
     * from setupTabs.
     */
    PagerAdapter getPagerAdapter();
    boolean setupTabs(TabLayout tabLayout);
    String getTrackPageName(int position);
  }

  public interface FooterInstigator {
    View getFooter();
  }

  // data coordinator

  public interface DataCoordinatorInstigator {
    /**
     * DefaultDataCoordinator keeps the data and passes it to every DataCoordinatorDecorator
     * through onCoordinatedData.
     */
    void onDataProvided(Object tag, Object data);
    Object getCoordinatedData();
  }

  public interface DataCoordinatorDecorator {
    void onCoordinatedData(Object data);
  }

  // end guides - progress loading

  public interface ProgressFrontDecorator {
    void onProgressFront(Object data, boolean loading);
  }

  public interface ProgressBackDecorator {
    void onProgressBack(Object data, boolean loading);
  }

  // UI interactions

  public interface OnMenuTapDecorator{
    /** @return true if handled */
    boolean onMenuTap(MenuItem menuItem);
  }
}
