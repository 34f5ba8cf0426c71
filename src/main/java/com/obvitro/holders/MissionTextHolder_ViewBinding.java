/*
 * Assigns the headline and subline views of a MissionTextHolder by id, failing if either view is
 * missing or has another type, and sets them back to null on unbind(), which throws if it is
 * called a second time.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class MissionTextHolder_ViewBinding implements Unbinder {
  private MissionTextHolder target;

  @UiThread
  public MissionTextHolder_ViewBinding(MissionTextHolder target, View source) {
    this.target = target;

    target.headline = Utils.findRequiredViewAsType(source, R.id.mission_headline, "field 'headline'", TextView.class);
    target.subline = Utils.findRequiredViewAsType(source, R.id.mission_subline, "field 'subline'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MissionTextHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headline = null;
    target.subline = null;
  }
}
