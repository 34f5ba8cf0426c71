/*
 * Sets the target instigator's view fields from the source view at construction and nulls them in
 * unbind, which throws if called twice.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.AdvImageView;

/**
 * Binds the bio header's backdrop, its overlay and the toolbar; each field found here is cleared
 * again in unbind.
 */
public class UserBioHeaderInstigator_ViewBinding implements Unbinder {
  private UserBioHeaderInstigator target;

  @UiThread
  public UserBioHeaderInstigator_ViewBinding(UserBioHeaderInstigator target, View source) {
    this.target = target;

    // The overlay and backdrop must exist in the layout, or the lookup throws; the toolbar is
    // optional and stays null when absent.
    target.backdropOverlay = Utils.findRequiredView(source, R.id.backdrop_overlay, "field 'backdropOverlay'");
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  /**
   * A subclass that overrides unbind must call this, so these fields are cleared too.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserBioHeaderInstigator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdropOverlay = null;
    target.backdrop = null;
    target.toolbar = null;
  }
}
