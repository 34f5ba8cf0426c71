/*
 * Stores the required toolbar in MarketItemMoreMenu's field and clears it in unbind(); a second
 * unbind() throws.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Binds the toolbar whose menu holds the market item's more button.
 */
public class MarketItemMoreMenu_ViewBinding implements Unbinder {
  private MarketItemMoreMenu target;

  @UiThread
  public MarketItemMoreMenu_ViewBinding(MarketItemMoreMenu target, View source) {
    this.target = target;

    // Unlike an optional lookup, a missing or non-Toolbar view throws IllegalStateException here.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketItemMoreMenu target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A null target marks the binding as cleared.
    this.target = null;

    target.toolbar = null;
  }
}
