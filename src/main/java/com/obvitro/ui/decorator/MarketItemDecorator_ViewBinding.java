/*
 * Stores the market item's required RecyclerView in the decorator's recycler field and clears it
 * in unbind(), which throws if called twice.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Binds the market item's release list.
 */
public class MarketItemDecorator_ViewBinding implements Unbinder {
  private MarketItemDecorator target;

  @UiThread
  public MarketItemDecorator_ViewBinding(MarketItemDecorator target, View source) {
    this.target = target;

    // Throws IllegalStateException if the layout lacks R.id.recycler or that view is not a
    // RecyclerView.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketItemDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A null target marks the binding as cleared.
    this.target = null;

    target.recycler = null;
  }
}
