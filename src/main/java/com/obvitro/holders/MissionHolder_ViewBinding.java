/*
 * Wires a MissionHolder to its inflated view: each bound field is looked up by id and cast to its
 * declared type, and the backdrop gets a click listener that forwards to MissionHolder.onClick.
 * unbind() reverses this once, clearing the fields and the listener.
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
import com.obvitro.ui.view.AdvImageView;

public class MissionHolder_ViewBinding implements Unbinder {
  private MissionHolder target;

  /**
   * Kept so that unbind() can remove the click listener from the same view.
   */
  private View viewBackdrop;

  @UiThread
  public MissionHolder_ViewBinding(final MissionHolder target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.missions_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.missions_subtitle, "field 'subtitle'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.missions_time, "field 'time'", TextView.class);
    target.prize = Utils.findRequiredViewAsType(source, R.id.missions_prize, "field 'prize'", TextView.class);
    // One lookup serves both the backdrop field and the click handler; a missing view makes the
    // required lookup throw.
    view = Utils.findRequiredView(source, R.id.backdrop, "field 'backdrop' and method 'onClick'");
    target.backdrop = Utils.castView(view, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    viewBackdrop = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks before calling the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.logo = Utils.findRequiredViewAsType(source, R.id.missions_logo, "field 'logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MissionHolder target = this.target;
    // A second unbind() throws, because the first call set target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.time = null;
    target.prize = null;
    target.backdrop = null;
    target.logo = null;

    viewBackdrop.setOnClickListener(null);
    viewBackdrop = null;
  }
}
