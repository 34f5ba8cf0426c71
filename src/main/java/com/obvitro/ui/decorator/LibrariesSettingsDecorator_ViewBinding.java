/*
 * Binds the recycler and refresh views of a LibrariesSettingsDecorator from an inflated view and
 * clears them again on unbind. The lookups fail if either id is absent or if a view is of the
 * wrong type.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

public class LibrariesSettingsDecorator_ViewBinding implements Unbinder {
  private LibrariesSettingsDecorator target;

  @UiThread
  public LibrariesSettingsDecorator_ViewBinding(LibrariesSettingsDecorator target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SmarterSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LibrariesSettingsDecorator target = this.target;
    // A second unbind throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.refresh = null;
  }
}
