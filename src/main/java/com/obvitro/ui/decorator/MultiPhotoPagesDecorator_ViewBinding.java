/*
 * Connects a MultiPhotoPagesDecorator's three picker buttons to its onClick through debounced
 * Butter Knife listeners. The clicked views are kept so unbind can remove those listeners, and a
 * second unbind throws.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Sends the taps of the multi picker's suggested, recent and gallery buttons to onClick.
 */
public final class MultiPhotoPagesDecorator_ViewBinding implements Unbinder {
  private MultiPhotoPagesDecorator target;

  private View[] clicked;

  @UiThread
  public MultiPhotoPagesDecorator_ViewBinding(final MultiPhotoPagesDecorator target, View source) {
    this.target = target;

    // All three ids must exist in source, or findRequiredView throws; onClick tells the buttons
    // apart by the view it receives.
    int[] ids = {R.id.btn_suggested, R.id.btn_recent, R.id.btn_gallery};
    clicked = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      clicked[i] = Utils.findRequiredView(source, ids[i], "method 'onClick'");
      clicked[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    // target is nulled right after this check, so only the first call gets past it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    for (View view : clicked) view.setOnClickListener(null);
    clicked = null;
  }
}
