/*
 * Binds a CheckYourInboxDecorator's subtitle and progress fields and routes debounced clicks on
 * the change-email and resend buttons to onChangeEmail and onResend. unbind clears both fields and
 * both click listeners, and a second call throws IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class CheckYourInboxDecorator_ViewBinding implements Unbinder {
  private CheckYourInboxDecorator target;

  /**
   * Each button view is kept only so that unbind can detach its listener, since the buttons are
   * not assigned to any target field.
   */
  private View view7f09007b;

  private View view7f090093;

  @UiThread
  public CheckYourInboxDecorator_ViewBinding(final CheckYourInboxDecorator target, View source) {
    this.target = target;

    View view;
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress_overlay, "field 'progress'");
    // The button must exist in the layout; findRequiredView fails with the quoted description if
    // it is absent.
    view = Utils.findRequiredView(source, R.id.btn_change_email, "method 'onChangeEmail'");
    view7f09007b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_resend, "method 'onResend'");
    view7f090093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResend();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckYourInboxDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
    target.progress = null;

    view7f09007b.setOnClickListener(null);
    view7f09007b = null;
    view7f090093.setOnClickListener(null);
    view7f090093 = null;
  }
}
