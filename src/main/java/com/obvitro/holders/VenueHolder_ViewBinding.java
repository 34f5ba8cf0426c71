/*
 * Wires a venue row holder to its views. The constructor finds four required views by id and
 * assigns them to the holder's fields: an icon image, an icon background frame, a name and a
 * category. unbind() clears those fields.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class VenueHolder_ViewBinding implements Unbinder {
  private VenueHolder target;

  @UiThread
  public VenueHolder_ViewBinding(VenueHolder target, View source) {
    this.target = target;

    // The icon id comes from the library's R class; the other three ids come from the app's R
    // class.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.iconBg = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.plus.R.id.icon_bg, "field 'iconBg'", FrameLayout.class);
    target.name = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.plus.R.id.name, "field 'name'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.plus.R.id.category, "field 'category'", TextView.class);
  }

  @Override
  public void unbind() {
    VenueHolder target = this.target;
    // Calling unbind() a second time throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.iconBg = null;
    target.name = null;
    target.category = null;
  }
}
