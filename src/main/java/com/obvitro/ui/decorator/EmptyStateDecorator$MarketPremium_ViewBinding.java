/*
 * Binds the MarketPremium empty view by filling the target's backdrop image and overlay fields
 * from the source view, failing if either id is absent. It also routes taps on the learn button to
 * onTap through a debouncing listener. Unbind clears those fields and the listener, and may run
 * only once per binding.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.AdvImageView;

public class EmptyStateDecorator$MarketPremium_ViewBinding implements Unbinder {
  private EmptyStateDecorator.MarketPremium target;

  private View learnButtonView;

  @UiThread
  public EmptyStateDecorator$MarketPremium_ViewBinding(final EmptyStateDecorator.MarketPremium target, View source) {
    this.target = target;

    View view;
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    target.backdropOverlay = Utils.findRequiredView(source, R.id.backdrop_overlay, "field 'backdropOverlay'");
    view = Utils.findRequiredView(source, R.id.learn_button, "method 'onTap'");
    learnButtonView = view;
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
    // Target is read into a local before the field is nulled, so the bound object's fields can
    // still be cleared below.
    EmptyStateDecorator.MarketPremium target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdrop = null;
    target.backdropOverlay = null;

    learnButtonView.setOnClickListener(null);
    learnButtonView = null;
  }
}
