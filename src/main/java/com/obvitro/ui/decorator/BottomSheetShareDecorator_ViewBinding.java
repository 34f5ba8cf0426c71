/*
 * Connects a BottomSheetShareDecorator to its layout. Required recycler, appbar and title views
 * are assigned to the target's fields, and the root view's clicks go to target.onClick through a
 * DebouncingOnClickListener. unbind nulls the fields, removes the listener from the stored root
 * view and clears the target, throwing IllegalStateException if it is called again.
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

public class BottomSheetShareDecorator_ViewBinding implements Unbinder {
  private BottomSheetShareDecorator target;

  /**
   * Stored root view, needed so unbind can detach the listener set on it.
   */
  private View view7f09028a;

  @UiThread
  public BottomSheetShareDecorator_ViewBinding(final BottomSheetShareDecorator target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    // Requires R.id.root in the layout; a missing root view fails during binding rather than
    // leaving the tap handler unattached.
    view = Utils.findRequiredView(source, R.id.root, "method 'onClick'");
    view7f09028a = view;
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
    BottomSheetShareDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.appbar = null;
    target.title = null;

    // Removing the listener keeps taps after unbind from reaching a target whose view fields are
    // now null.
    view7f09028a.setOnClickListener(null);
    view7f09028a = null;
  }
}
