/*
 * Wires the image and image-remove views of a DraftHolder row to the holder's onTapImage and
 * onTapImageRemove handlers through debouncing click listeners. Neither view is stored on the
 * holder. The binding keeps its own references only so unbind can detach the listeners, and a
 * second unbind call throws.
 */
package com.obvitro.holders;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class DraftHolder_ViewBinding implements Unbinder {
  private DraftHolder target;

  private View imageViewView;

  private View imageViewRemoveView;

  @UiThread
  public DraftHolder_ViewBinding(final DraftHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.image_view, "method 'onTapImage'");
    imageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapImage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_remove, "method 'onTapImageRemove'");
    imageViewRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapImageRemove(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DraftHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching drops the anonymous listeners' reference to the holder, so a reused view no longer
    // calls into it.
    imageViewView.setOnClickListener(null);
    imageViewView = null;
    imageViewRemoveView.setOnClickListener(null);
    imageViewRemoveView = null;

  }
}
