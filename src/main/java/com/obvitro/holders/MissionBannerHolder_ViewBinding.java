/*
 * Connects MissionBannerHolder's text field to its layout view and later clears it; construction
 * looks up the required view, and unbind releases the reference.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class MissionBannerHolder_ViewBinding implements Unbinder {
  private MissionBannerHolder target;

  @UiThread
  public MissionBannerHolder_ViewBinding(MissionBannerHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.mission_banner_text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MissionBannerHolder target = this.target;
    // A second unbind call fails fast because the target has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
