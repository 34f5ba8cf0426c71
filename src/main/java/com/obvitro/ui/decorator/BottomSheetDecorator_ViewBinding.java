/*
 * Connects a BottomSheetDecorator to its layout. The constructor fills the recycler, appbar and
 * title fields from the source view and sends clicks on the root view to target.onClick through a
 * DebouncingOnClickListener. unbind clears those fields, detaches the click listener and drops the
 * target, and calling it a second time throws IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.google.android.material.appbar.AppBarLayout;

public class BottomSheetDecorator_ViewBinding implements Unbinder {
  private BottomSheetDecorator target;

  /**
   * Keeps the root view so unbind can remove the click listener set on it.
   */
  private View view7f09028a;

  @UiThread
  public BottomSheetDecorator_ViewBinding(final BottomSheetDecorator target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    // The root view is required; a layout without R.id.root fails here instead of silently losing
    // the tap-to-hide behavior.
    view = Utils.findRequiredView(source, R.id.root, "method 'onClick'");
    view7f09028a = view;
    // Debounced, so rapid repeated taps do not each reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.appbar = null;
    target.title = null;

    // Detaching the listener stops later taps from calling into a decorator whose fields are
    // already null.
    view7f09028a.setOnClickListener(null);
    view7f09028a = null;
  }
}
