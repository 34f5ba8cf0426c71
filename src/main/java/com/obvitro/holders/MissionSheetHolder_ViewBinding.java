/*
 * Wires a MissionSheetHolder to its view: the title, subtitle and backdrop fields are looked up by
 * id, and the root view, which has no field of its own, gets a debouncing click listener that
 * calls the holder's onClick. unbind() clears all of them, and only once.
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

public class MissionSheetHolder_ViewBinding implements Unbinder {
  private MissionSheetHolder target;

  /**
   * The only reference to the root view, kept so that unbind() can detach its listener.
   */
  private View viewRoot;

  @UiThread
  public MissionSheetHolder_ViewBinding(final MissionSheetHolder target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.missions_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.missions_subtitle, "field 'subtitle'", TextView.class);
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.root, "method 'onClick'");
    viewRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MissionSheetHolder target = this.target;
    // Calling unbind() a second time throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.backdrop = null;

    viewRoot.setOnClickListener(null);
    viewRoot = null;
  }
}
