/*
 * Connects a BaseSettingsDecorator to its layout: the constructor looks up the required recycler
 * and extras_stub views in the source view and stores them in the target's fields, and unbind
 * clears those fields and drops the target.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class BaseSettingsDecorator_ViewBinding implements Unbinder {
  private BaseSettingsDecorator target;

  @UiThread
  public BaseSettingsDecorator_ViewBinding(BaseSettingsDecorator target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.extrasStub = Utils.findRequiredView(source, R.id.extras_stub, "field 'extrasStub'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSettingsDecorator target = this.target;
    // A second unbind throws, which is why BaseSettingsDecorator nulls its unbinder right after
    // calling it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.extrasStub = null;
  }
}
