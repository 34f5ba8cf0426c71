/*
 * ButterKnife binding for the coachmark header: the constructor looks up the background ImageView
 * in the inflated view and assigns it to the factory. unbind() clears that field and throws if it
 * is called twice.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class SuggestedPhotosCoachmark$BannerFactory_ViewBinding implements Unbinder {
  private SuggestedPhotosCoachmark.BannerFactory target;

  @UiThread
  public SuggestedPhotosCoachmark$BannerFactory_ViewBinding(SuggestedPhotosCoachmark.BannerFactory target,
      View source) {
    this.target = target;

    // Throws if the view is missing or is not an ImageView.
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
  }

  @Override
  public void unbind() {
    SuggestedPhotosCoachmark.BannerFactory target = this.target;
    // target is nulled first, so a second unbind() is reported as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
  }
}
