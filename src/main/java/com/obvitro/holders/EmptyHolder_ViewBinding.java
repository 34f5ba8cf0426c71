/*
 * Fills an EmptyHolder's icon, title and subtitle fields from its view during construction, and
 * sets them back to null on unbind, which may run only once.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class EmptyHolder_ViewBinding implements Unbinder {
  private EmptyHolder target;

  @UiThread
  public EmptyHolder_ViewBinding(EmptyHolder target, View source) {
    this.target = target;

    // The icon and title ids come from ButterKnife's R class while the subtitle id comes from the
    // app's R class, so the layout must carry those exact ids. A missing one throws.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.plus.R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    EmptyHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.subtitle = null;

  }
}
