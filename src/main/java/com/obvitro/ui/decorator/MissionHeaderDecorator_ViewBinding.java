/*
 * Binds the six header views of a MissionHeaderDecorator from source, with each lookup failing if
 * its id is missing or the view has the wrong type. Clicks on the photo count are routed to
 * onTapPhotos. unbind clears the fields and that listener, and may be called only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class MissionHeaderDecorator_ViewBinding implements Unbinder {
  private MissionHeaderDecorator target;

  private View photosView;

  @UiThread
  public MissionHeaderDecorator_ViewBinding(final MissionHeaderDecorator target, View source) {
    this.target = target;

    View view;
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.mission_time, "field 'time'", TextView.class);
    // The photo count view is both a field and a click target, so it is found once and then cast
    // to TextView.
    view = Utils.findRequiredView(source, R.id.mission_photos, "field 'photos' and method 'onTapPhotos'");
    target.photos = Utils.castView(view, R.id.mission_photos, "field 'photos'", TextView.class);
    photosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapPhotos(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MissionHeaderDecorator target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdrop = null;
    target.logo = null;
    target.time = null;
    target.photos = null;
    target.title = null;
    target.subtitle = null;

    photosView.setOnClickListener(null);
    photosView = null;
  }
}
