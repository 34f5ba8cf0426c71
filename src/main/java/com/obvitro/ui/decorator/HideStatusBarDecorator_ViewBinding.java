/*
 * Butter Knife view binding that fills the decorator's rootLayout from R.id.root_view, throwing if
 * the view is missing or isn't a FrameLayout. unbind nulls the field, and calling it a second time
 * throws IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class HideStatusBarDecorator_ViewBinding implements Unbinder {
  private HideStatusBarDecorator target;

  @UiThread
  public HideStatusBarDecorator_ViewBinding(HideStatusBarDecorator target, View source) {
    this.target = target;

    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    HideStatusBarDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
  }
}
