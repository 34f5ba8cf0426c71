/*
 * Binds the header's views and click handlers to an EditProfileHeaderInstigator through
 * ButterKnife, and unbinds them again. The constructor looks up each view in the source and fails
 * on any missing required view. It keeps the two clickable views so unbind can detach their
 * listeners. unbind clears every field and throws if bindings were already cleared.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.AdvImageView;

public class EditProfileHeaderInstigator_ViewBinding implements Unbinder {
  private EditProfileHeaderInstigator target;

  /**
   * Cover icon view, kept so unbind can clear its click listener.
   */
  private View view7f090122;

  private View view7f090059;

  @UiThread
  public EditProfileHeaderInstigator_ViewBinding(final EditProfileHeaderInstigator target,
      View source) {
    this.target = target;

    View view;
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cover_photo_ic, "field 'coverPhotoIcon' and method 'onTapCoverPhoto'");
    target.coverPhotoIcon = view;
    view7f090122 = view;
    // Debouncing listener ignores a click that arrives too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapCoverPhoto(p0);
      }
    });
    // Optional lookup, so toolbar stays null when the layout has no toolbar.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The avatar frame has no field; only its click listener is wired, and the view is kept to
    // clear it later.
    view = Utils.findRequiredView(source, R.id.avatar_frame, "method 'onTapAvatar'");
    view7f090059 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapAvatar(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileHeaderInstigator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a second unbind call hits the exception above.
    this.target = null;

    target.backdrop = null;
    target.avatar = null;
    target.coverPhotoIcon = null;
    target.toolbar = null;

    view7f090122.setOnClickListener(null);
    view7f090122 = null;
    view7f090059.setOnClickListener(null);
    view7f090059 = null;
  }
}
