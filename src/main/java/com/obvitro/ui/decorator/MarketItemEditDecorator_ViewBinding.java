/*
 * Stores the optional toolbar in MarketItemEditDecorator's field and clears it in unbind(), which
 * throws on a second call.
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
 * Binds the releases editor's toolbar, which the screen may lack (@Nullable).
 */
public class MarketItemEditDecorator_ViewBinding implements Unbinder {
  private MarketItemEditDecorator target;

  @UiThread
  public MarketItemEditDecorator_ViewBinding(MarketItemEditDecorator target, View source) {
    this.target = target;

    // A missing id gives null instead of an exception, but a view with that id that is not a
    // Toolbar still throws.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketItemEditDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeat unbind() fails before touching the field.
    this.target = null;

    target.toolbar = null;
  }
}
