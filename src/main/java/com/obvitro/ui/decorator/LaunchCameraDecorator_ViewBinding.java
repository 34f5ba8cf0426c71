/*
 * Butter Knife view binding that fills fab from R.id.camera_fab as a plain View. The class isn't
 * final and unbind is @CallSuper, so subclass bindings extend it and must call up. A second unbind
 * throws IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class LaunchCameraDecorator_ViewBinding implements Unbinder {
  private LaunchCameraDecorator target;

  @UiThread
  public LaunchCameraDecorator_ViewBinding(LaunchCameraDecorator target, View source) {
    this.target = target;

    target.fab = Utils.findRequiredView(source, R.id.camera_fab, "field 'fab'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LaunchCameraDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
  }
}
