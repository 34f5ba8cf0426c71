package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds the pager screen's tab layout when it has one (PagerTitleInterceptor puts the pages' titles
 * on its tabs); cleared in unbind.
 */
public class PagerAdapterDecorator_ViewBinding implements Unbinder {
  private PagerAdapterDecorator target;

  @UiThread
  public PagerAdapterDecorator_ViewBinding(PagerAdapterDecorator target, View source) {
    this.target = target;

    // Optional: tabLayout stays null when the layout has no R.id.tab, so every use of it must
    // check for null first.
    target.tabLayout = Utils.findOptionalViewAsType(source, R.id.tab, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PagerAdapterDecorator target = this.target;
    // Unbinding twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
  }
}
