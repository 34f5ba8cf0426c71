/*
 * Connects UploadStartDecorator to two buttons in a source view: btn_next calls
 * onClick$app_release and skip_button calls onSkip$app_release, each through a
 * DebouncingOnClickListener. The constructor needs both views to be present. unbind removes the
 * listeners, drops every reference and can succeed only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class UploadStartDecorator_ViewBinding implements Unbinder {
  private UploadStartDecorator target;

  private View btnNextView;

  private View skipButtonView;

  @UiThread
  public UploadStartDecorator_ViewBinding(final UploadStartDecorator target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and its message names the method that was
    // being bound.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick$app_release'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_button, "method 'onSkip$app_release'");
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkip$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
  }
}
