/*
 * Fills ReleaseHolder's six view fields from the row view by id. It also routes clicks on
 * model_cta to onModelCTA through a debouncing listener. unbind() clears the fields, detaches that
 * listener and may be called only once.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class ReleaseHolder_ViewBinding implements Unbinder {
  private ReleaseHolder target;

  /**
   * Kept so that unbind can detach the click listener it installed.
   */
  private View viewCta;

  @UiThread
  public ReleaseHolder_ViewBinding(final ReleaseHolder target, View source) {
    this.target = target;

    target.modelAvatar = Utils.findRequiredViewAsType(source, R.id.model_avatar, "field 'modelAvatar'", ImageView.class);
    target.modelName = Utils.findRequiredViewAsType(source, R.id.model_name, "field 'modelName'", TextView.class);
    target.modelState = Utils.findRequiredViewAsType(source, R.id.model_state, "field 'modelState'", TextView.class);
    target.modelButton = Utils.findRequiredViewAsType(source, R.id.model_button, "field 'modelButton'", TextView.class);
    target.modelTick = Utils.findRequiredViewAsType(source, R.id.model_tick, "field 'modelTick'", ImageView.class);
    target.divider = Utils.findRequiredView(source, R.id.model_divider, "field 'divider'");
    viewCta = Utils.findRequiredView(source, R.id.model_cta, "method 'onModelCTA'");
    // The debouncing listener drops clicks that arrive in quick succession, so one fast double tap
    // posts a single event.
    viewCta.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModelCTA(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReleaseHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modelAvatar = null;
    target.modelName = null;
    target.modelState = null;
    target.modelButton = null;
    target.modelTick = null;
    target.divider = null;

    // Detaching the listener stops the view from keeping the target holder alive after unbind.
    viewCta.setOnClickListener(null);
    viewCta = null;
  }
}
