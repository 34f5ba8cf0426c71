/*
 * Binds a FollowMenuDecorator's optional app bar by id and clears it in unbind(), which may run
 * only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Binds the screen's app bar when it has one (user and album follow menus); cleared in unbind.
 */
public class FollowMenuDecorator_ViewBinding implements Unbinder {
  private FollowMenuDecorator target;

  @UiThread
  public FollowMenuDecorator_ViewBinding(FollowMenuDecorator target, View source) {
    this.target = target;

    // Optional lookup: a layout without this id leaves appbar null instead of throwing, so code
    // using appbar has to handle null.
    target.appbar = Utils.findOptionalViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowMenuDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind() throw.
    this.target = null;

    target.appbar = null;
  }
}
