package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.AdvImageView;

/**
 * Binds the bio header's backdrop (whose taps go to onAvatarTap), its overlay and the toolbar;
 * each field and listener set here is cleared again in unbind.
 */
public class UserBioHeaderInstigator_ViewBinding implements Unbinder {
  private UserBioHeaderInstigator target;

  private View backdropView;

  @UiThread
  public UserBioHeaderInstigator_ViewBinding(final UserBioHeaderInstigator target, View source) {
    this.target = target;

    View view;
    target.backdropOverlay = Utils.findRequiredView(source, R.id.backdrop_overlay, "field 'backdropOverlay'");
    view = Utils.findRequiredView(source, R.id.backdrop, "field 'backdrop' and method 'onAvatarTap'");
    target.backdrop = Utils.castView(view, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    backdropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarTap(p0);
      }
    });
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserBioHeaderInstigator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdropOverlay = null;
    target.backdrop = null;
    target.toolbar = null;

    backdropView.setOnClickListener(null);
    backdropView = null;
  }
}
