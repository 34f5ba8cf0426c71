/*
 * Looks up a GeocodeHolder's name text and icon image in its view and assigns them to the holder,
 * then clears both fields on unbind. A second unbind throws, and a layout missing either id makes
 * construction throw.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class GeocodeHolder_ViewBinding implements Unbinder {
  private GeocodeHolder target;

  @UiThread
  public GeocodeHolder_ViewBinding(GeocodeHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.geocode_icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    GeocodeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.icon = null;

  }
}
