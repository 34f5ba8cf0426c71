/*
 * Connects DiscardEmailFragment's cancel and discard buttons to its onClick method, and undoes the
 * link on unbind. The constructor finds each required view in source and sets a
 * DebouncingOnClickListener that passes on the clicked view. unbind clears the target and both
 * listeners; it may run only once and throws IllegalStateException on a second call.
 */
package com.cybetor.obvitro.plus.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class DiscardEmailFragment_ViewBinding implements Unbinder {
  private DiscardEmailFragment target;

  private View btnCancelView;
  private View btnDiscardView;

  @UiThread
  public DiscardEmailFragment_ViewBinding(DiscardEmailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source; the description string is used in
    // that error message.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_discard, "method 'onClick'");
    btnDiscardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnDiscardView.setOnClickListener(null);
    btnDiscardView = null;
  }
}
