/*
 * Wires the MarketAll empty view's two buttons, found by required id lookup, so that a tap on
 * either reaches the target's onTap through a debouncing listener. The found views are kept so
 * that unbind can detach their listeners. Each binding is built once from an inflated view and
 * unbound once; a second unbind throws.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class EmptyStateDecorator$MarketAll_ViewBinding implements Unbinder {
  private EmptyStateDecorator.MarketAll target;

  private View topsellersButtonView;

  private View uploadButtonView;

  @UiThread
  public EmptyStateDecorator$MarketAll_ViewBinding(final EmptyStateDecorator.MarketAll target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.topsellers_button, "method 'onTap'");
    topsellersButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTap(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_button, "method 'onTap'");
    uploadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTap(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target first makes any later call fail here instead of touching views that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    topsellersButtonView.setOnClickListener(null);
    topsellersButtonView = null;
    uploadButtonView.setOnClickListener(null);
    uploadButtonView = null;
  }
}
