/*
 * Binds GridHelper's six fields to views found by id under the source view, and clears them again
 * on unbind. Each lookup requires the view to exist with the stated type and fails with an
 * exception naming the field otherwise.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.CollapsibleButton;

public class GridHelper_ViewBinding implements Unbinder {
  private GridHelper target;

  @UiThread
  public GridHelper_ViewBinding(GridHelper target, View source) {
    this.target = target;

    // The quoted text is only used in the error message when a lookup fails.
    target.icon = Utils.findRequiredViewAsType(source, R.id.card_header_icon, "field 'icon'", ImageView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.card_header_more_button, "field 'more'", ImageButton.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.card_header_follow_button, "field 'follow'", CollapsibleButton.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.card_header_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.card_header_subtitle, "field 'subtitle'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.card_recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridHelper target = this.target;
    // A second unbind() is refused with an exception; nulling target before clearing the fields is
    // what makes that check hold for every later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.more = null;
    target.follow = null;
    target.title = null;
    target.subtitle = null;
    target.recycler = null;
  }
}
