/*
 * Connects the camera and photos buttons in a source view to PhotoPickerDecorator.onClick and
 * removes those listeners on unbind. Both buttons must exist in the source view, and clicks go
 * through DebouncingOnClickListener.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class PhotoPickerDecorator_ViewBinding implements Unbinder {
  private PhotoPickerDecorator target;

  private View btnCameraView;
  private View btnPhotosView;

  @UiThread
  public PhotoPickerDecorator_ViewBinding(final PhotoPickerDecorator target, View source) {
    this.target = target;

    View view;
    // The description string names the bound method and is used in the failure message if the view
    // is missing.
    view = Utils.findRequiredView(source, R.id.btn_camera, "method 'onClick'");
    btnCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photos, "method 'onClick'");
    btnPhotosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so a second unbind throws instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnCameraView.setOnClickListener(null);
    btnCameraView = null;
    btnPhotosView.setOnClickListener(null);
    btnPhotosView = null;
  }
}
