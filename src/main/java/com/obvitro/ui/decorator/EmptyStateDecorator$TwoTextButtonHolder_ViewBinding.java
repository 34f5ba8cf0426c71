/*
 * Looks up the title, subtitle and button views of a two-text layout by id, casts each to its
 * expected widget type, and stores them in a TwoTextButtonHolder; the three ids come from three
 * different generated R classes. Unbind nulls the three fields and throws if it is called again
 * after clearing.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmptyStateDecorator$TwoTextButtonHolder_ViewBinding implements Unbinder {
  private EmptyStateDecorator.TwoTextButtonHolder target;

  @UiThread
  public EmptyStateDecorator$TwoTextButtonHolder_ViewBinding(EmptyStateDecorator.TwoTextButtonHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.plus.R.id.subtitle, "field 'subtitle'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, com.obvitro.addon.R.id.button, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmptyStateDecorator.TwoTextButtonHolder target = this.target;
    // Guards against a second unbind; target is held in a local so its fields can still be nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.button = null;
  }
}
