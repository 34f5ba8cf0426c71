/*
 * Binds the coordinator layout into a TooManyTagsDecorator, failing if the view is missing or is
 * not a CoordinatorLayout, and nulls it again on unbind.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvitro.holdem.R;

public final class TooManyTagsDecorator_ViewBinding implements Unbinder {
  private TooManyTagsDecorator target;

  @UiThread
  public TooManyTagsDecorator_ViewBinding(TooManyTagsDecorator target, View source) {
    this.target = target;

    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    TooManyTagsDecorator target = this.target;
    // The target reference is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
  }
}
