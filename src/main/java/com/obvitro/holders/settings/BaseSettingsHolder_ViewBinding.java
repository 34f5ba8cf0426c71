/*
 * Binds the three base settings views by id into the holder: the icon stub, the label and the
 * divider. unbind() nulls those fields again.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class BaseSettingsHolder_ViewBinding implements Unbinder {
  private BaseSettingsHolder target;

  @UiThread
  public BaseSettingsHolder_ViewBinding(BaseSettingsHolder target, View source) {
    this.target = target;

    target.imageViewStub = Utils.findRequiredViewAsType(source, R.id.settings_icon_view_stub, "field 'imageViewStub'", ViewStub.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.settings_txt, "field 'text'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.settings_divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSettingsHolder target = this.target;
    // Calling unbind() after the target has already been cleared throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewStub = null;
    target.text = null;
    target.divider = null;
  }
}
