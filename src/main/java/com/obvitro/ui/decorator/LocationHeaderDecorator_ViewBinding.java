/*
 * Binds a LocationHeaderDecorator to its view tree. Every header view is looked up as required and
 * written to the target's fields. The remove view gets a debounced click listener that calls
 * onRemoveCityTap with the tapped view. The binding holds only that view, because it has the only
 * listener unbind() must detach, and a second unbind() throws.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Binds the location screen's header views and sends the remove button's taps to onRemoveCityTap.
 */
public final class LocationHeaderDecorator_ViewBinding implements Unbinder {
  private LocationHeaderDecorator target;

  /**
   * Looked up only to attach its listener; it is not stored on the target.
   */
  private View remove;

  @UiThread
  public LocationHeaderDecorator_ViewBinding(final LocationHeaderDecorator target, View source) {
    this.target = target;
    // Each required lookup throws IllegalStateException if the id is absent or the view has the
    // wrong type.
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", ImageView.class);
    target.searchInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'searchInput'", EditText.class);
    target.cityContainer = Utils.findRequiredView(source, R.id.city_container, "field 'cityContainer'");
    target.cityIcon = Utils.findRequiredViewAsType(source, R.id.city_icon, "field 'cityIcon'", ImageView.class);
    target.cityName = Utils.findRequiredViewAsType(source, R.id.city_name, "field 'cityName'", TextView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    target.inputContainer = Utils.findRequiredView(source, R.id.input_container, "field 'inputContainer'");
    target.dummy = Utils.findRequiredView(source, R.id.dummy, "field 'dummy'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

    // Unlike the fields above, this view is found as a plain View, since only its click listener
    // is needed.
    remove = Utils.findRequiredView(source, R.id.remove, "method 'onRemoveCityTap'");
    remove.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveCityTap(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LocationHeaderDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A null target marks the binding as cleared, so a repeat call fails at the check above.
    this.target = null;

    // Detaching stops taps on the remove view from reaching the decorator after unbind.
    remove.setOnClickListener(null);
    remove = null;
  }
}
