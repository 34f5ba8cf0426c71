/*
 * Connects a MissionFabDecorator to its layout. It looks up the button, overlay, sheet and both
 * sheet buttons in source, stores them in the decorator's fields, and routes their clicks and the
 * new-photo touch into the decorator's onClick and onTouch. unbind reverses this once, clearing
 * the fields and the listeners.
 */
package com.obvitro.ui.decorator;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.OttoFloatingActionButton;

public class MissionFabDecorator_ViewBinding implements Unbinder {
  private MissionFabDecorator target;

  private View cameraFabView;
  private View overlayView;
  private View newPhotoView;
  private View fromProfileView;

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public MissionFabDecorator_ViewBinding(final MissionFabDecorator target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, whereas the sheet below uses findViewById and
    // so may be left null.
    view = Utils.findRequiredView(source, R.id.camera_fab, "method 'onClick'");
    target.fab = Utils.castView(view, R.id.camera_fab, "field 'fab'", OttoFloatingActionButton.class);
    cameraFabView = view;
    // Butterknife's debouncing listener ignores clicks that come in quick succession, so a double
    // tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The sheet is looked up without a check, so it stays null in layouts lacking it, matching its
    // @Nullable field.
    target.sheet = source.findViewById(R.id.sheet);
    view = Utils.findRequiredView(source, R.id.overlay, "method 'onClick'");
    target.overlay = view;
    overlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_new_photo, "method 'onClick' and method 'onTouch'");
    target.newPhotoButton = view;
    newPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The touch listener returns the decorator's result; since that is false, the click listener
    // still fires after it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p1);
      }
    });
    // The profile button gets only a click listener; the decorator keeps no field for it.
    view = Utils.findRequiredView(source, R.id.btn_from_profile, "method 'onClick'");
    fromProfileView = view;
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
    MissionFabDecorator target = this.target;
    // A second unbind throws, since the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
    target.sheet = null;
    target.overlay = null;
    target.newPhotoButton = null;

    cameraFabView.setOnClickListener(null);
    cameraFabView = null;
    overlayView.setOnClickListener(null);
    overlayView = null;
    newPhotoView.setOnClickListener(null);
    newPhotoView.setOnTouchListener(null);
    newPhotoView = null;
    fromProfileView.setOnClickListener(null);
    fromProfileView = null;
  }
}
