/*
 * Binds a SignReleaseDecorator's progress overlay and focusable layout from an inflated view, and
 * sends clicks on two buttons to one shared handler, onClickCheckboxText. The constructor looks up
 * every view and throws if a required id is missing; unbind reverses this and may run only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class SignReleaseDecorator_ViewBinding implements Unbinder {
  private SignReleaseDecorator target;

  private View btnNotNowView;

  private View btnConnectView;

  @UiThread
  public SignReleaseDecorator_ViewBinding(final SignReleaseDecorator target, View source) {
    this.target = target;

    View view;
    target.progress = Utils.findRequiredView(source, R.id.progress_overlay, "field 'progress'");
    target.focusableView = Utils.findRequiredViewAsType(source, R.id.focusable_view, "field 'focusableView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnNotNow, "method 'onClickCheckboxText'");
    btnNotNowView = view;
    // A debouncing listener stops rapid repeated taps from calling the handler many times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCheckboxText(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConnect, "method 'onClickCheckboxText'");
    btnConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCheckboxText(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignReleaseDecorator target = this.target;
    // target is nulled on the first unbind, so a second call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.focusableView = null;

    // Neither button has a field on the target, so listeners are removed through the references
    // kept in this binding.
    btnNotNowView.setOnClickListener(null);
    btnNotNowView = null;
    btnConnectView.setOnClickListener(null);
    btnConnectView = null;
  }
}
