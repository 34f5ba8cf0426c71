/*
 * Builds one page view per navigation Bundle, hosting each in its own Mortar child scope with an
 * ExtrasService and a Presenter built from that Bundle. Scope names come from SCOPE(bundle,
 * index), and getItemViewType returns the position, so each position gets its own view type.
 * Screen state is stored in savedState, keyed by scope name: it is filled when a holder is unbound
 * and in saveState(), and handed back to the scope's BundleServiceRunner when a holder is bound.
 * activeScopes tracks the scopes of bound holders, so saveState() can capture pages that are still
 * on screen.
 */
package com.obvitro.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.mortar.ExtrasService;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.view.ScreenFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class PagesAdapter extends ScreenPagerAdapter<PageHolder> {
  public final static String TAG = "PagesAdapter";
  /**
   * Stored in each page Bundle before its scope is built, so the parent scope's name travels with
   * the page data.
   */
  public final static String KEY_PARENT_SCOPE_NAME = PagesAdapter.class.getSimpleName() + ".parentScopeName";

  /**
   * Parallel to pages: entry i is the path of page i, computed once in the constructor.
   */
  public final List<String> paths;

  List<Bundle> pages;
  Vector<MortarScope> activeScopes;
  /**
   * Null until the first unbind, save or restore.
   */
  Bundle savedState;

  public PagesAdapter(List<Bundle> pages) {
    this.pages = pages;
    paths = getPaths(pages);
    activeScopes = new Vector<>();
  }

  private List<String> getPaths(List<Bundle> pages) {
    List<String> result = new ArrayList<>();
    for (Bundle page : pages) result.add(page.getString("NavIntent.key.path"));
    return result;
  }

  /**
   * Example: index 2 and path "a" give "2#a"; if the path key is absent, getString returns null
   * and the result is "2#null". If page itself is null, the catch returns "2#".
   */
  public static String SCOPE(Bundle page, int index) {
    try {
      return index + "#" + page.getString("NavIntent.key.path");
    } catch (Exception e) {
      return index + "#";
    }
  }

  /**
   * Returns -1 for an unknown path, and the first index when a path repeats.
   */
  public final int getPagePosition(String path) {
    return paths.indexOf(path);
  }

  @Override
  public void onBecomeVisible(PageHolder holder, int position) {

  }

  @Override
  public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    try {
      // The view type is the page index.
      int position = viewType;
      Bundle page = pages.get(viewType);
      String scopeName = SCOPE(page, position);
      Context context = parent.getContext();
      // A scope that already exists under this name is reused, so a re-created view keeps its
      // presenter and services.
      MortarScope screenScope = MortarScope.findChild(context, scopeName);
      String path = page.getString("NavIntent.key.path");
      if (screenScope == null) {
        Bundle bundle = pages.get(position);
        // in case scope invalidates we carry the Parent Scope through for unpacking path presenters
        bundle.putString(KEY_PARENT_SCOPE_NAME, MortarScope.getScope(context).getName());
        Presenter presenter = new Presenter(bundle);
        Presenter.Builder presenterBuilder = (Presenter.Builder) Presenter.getBuilder(bundle.getSerializable("NavigationIntent.key.presenterDecorators"));
        presenter.bind(presenterBuilder);
        MortarScope.Builder builder = MortarScope.buildChild(context);
        builder.withService(ExtrasService.SERVICE_NAME, new ExtrasService(bundle));
        builder.withService(BasePresenter.PRESENTER_SERVICE, presenter);
        screenScope = builder.build(scopeName);
      }
      // The scope's context becomes the view's context, which is how onBindViewHolder finds the
      // scope again.
      return new PageHolder(new ScreenFrameLayout(screenScope.createContext(context)), path);
    } catch (Throwable t) {
      Log.e(TAG, "onCreateViewHolder: failed creating screen, so creating a dummy one", t);
      // The fallback view carries an empty path, and no child scope is created for it.
      return new PageHolder(new View(parent.getContext()), "");
    }
  }

  @Override
  public void onBindViewHolder(PageHolder holder, int position) {
    MortarScope scope = MortarScope.getScope(holder.itemView.getContext());
    if (savedState != null && (scope != null)) {
      // Null when nothing was ever saved for this scope.
      Bundle screenState = (Bundle) savedState.get(scope.getName());
      try {
        BundleServiceRunner.getBundleServiceRunner(scope).onCreate(screenState);
      } catch (Throwable t) {
        // Ignore whe the scope has already been run
      }
    }
    // Checked first so a scope that is bound again is not listed twice.
    if ((scope != null) && !activeScopes.contains(scope)) {
      activeScopes.add(scope);
    }
  }

  @Override
  public int getItemViewType(int position) {
    return position;
  }

  @Override
  public void onUnbindViewHolder(PageHolder holder, int position) {
    if (savedState == null) {
      savedState = new Bundle();
    }
    MortarScope scope = MortarScope.getScope(holder.itemView.getContext());
    if (scope != null) {
      Bundle screenState = new Bundle();
      try {
        BundleServiceRunner.getBundleServiceRunner(scope).onSaveInstanceState(screenState);
        // State is stored under the scope name, the same key onBindViewHolder reads.
        savedState.putBundle(scope.getName(), screenState);
      } catch (IllegalStateException e) {
        // ignore when onUnbind called again: the state saved the first time stays
      }
      activeScopes.remove(scope);
    }
  }

  @Override
  public Parcelable saveState() {
    if (savedState == null) {
      savedState = new Bundle();
    }
    // Captures pages that are still bound. Once the list is cleared, they are tracked again only
    // when they are next bound.
    for (MortarScope scope : activeScopes) {
      Bundle screenState = new Bundle();
      try {
        BundleServiceRunner.getBundleServiceRunner(scope).onSaveInstanceState(screenState);
        savedState.putBundle(scope.getName(), screenState);
      } catch (Exception e) {
        // Ignore when view is not bound anymore
      }
    }
    activeScopes.clear();
    // Returns the same Bundle that collects state, not a copy.
    return savedState;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
    if (state != null) {
      // Replaces any state gathered so far, and the class loader is set so nested screen Bundles
      // can be read back.
      savedState = (Bundle) state;
      savedState.setClassLoader(loader);
    }
  }

  @Override
  public void clearCache() {
    activeScopes.clear();
    super.clearCache();
  }

  @Override
  public int getCount() {
    return pages.size();
  }
}
