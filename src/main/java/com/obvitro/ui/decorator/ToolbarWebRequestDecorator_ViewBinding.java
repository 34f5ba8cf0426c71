/*
 * Looks up the required toolbar in source and stores it on the target decorator. unbind clears
 * that field and may run only once; a second call throws.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class ToolbarWebRequestDecorator_ViewBinding implements Unbinder {
  private ToolbarWebRequestDecorator target;

  @UiThread
  public ToolbarWebRequestDecorator_ViewBinding(ToolbarWebRequestDecorator target, View source) {
    this.target = target;

    // Throws if the layout has no toolbar view.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ToolbarWebRequestDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
