/*
 * Binds the btn_facebook and btn_twitter views into a ThirdPartyServicesDecorator's fb and tw
 * fields, failing if either is missing, and nulls them again on unbind.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class ThirdPartyServicesDecorator_ViewBinding implements Unbinder {
  private ThirdPartyServicesDecorator target;

  @UiThread
  public ThirdPartyServicesDecorator_ViewBinding(ThirdPartyServicesDecorator target, View source) {
    this.target = target;

    target.fb = Utils.findRequiredView(source, R.id.btn_facebook, "field 'fb'");
    target.tw = Utils.findRequiredView(source, R.id.btn_twitter, "field 'tw'");
  }

  @Override
  public void unbind() {
    ThirdPartyServicesDecorator target = this.target;
    // unbind works once; the target is dropped first, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fb = null;
    target.tw = null;
  }
}
