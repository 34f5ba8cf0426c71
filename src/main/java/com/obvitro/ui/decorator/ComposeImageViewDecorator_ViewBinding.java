/*
 * The constructor looks up each required view in source and stores it on the target's fields, then
 * routes taps on the small image wrapper to target.onClick. unbind detaches that click listener
 * and drops the target reference, and a second call throws.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.AdvImageView;

/**
 * Binds the compose screen's image, its small preview and the loading views, and sends taps on the
 * small preview to onClick.
 */
public final class ComposeImageViewDecorator_ViewBinding implements Unbinder {
  private ComposeImageViewDecorator target;

  /**
   * Kept so unbind can take the click listener off again.
   */
  private View smallImageWrapper;

  @UiThread
  public ComposeImageViewDecorator_ViewBinding(final ComposeImageViewDecorator target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.iv_compose, "field 'image'", ImageView.class);
    target.smallImage = Utils.findRequiredViewAsType(source, R.id.iv_image_small, "field 'smallImage'", ImageView.class);
    target.imageWrapper = Utils.findRequiredViewAsType(source, R.id.compose_wrapper, "field 'imageWrapper'", RelativeLayout.class);
    // This id comes from the SDK's R class, not the app's.
    target.progressBar = Utils.findRequiredViewAsType(source, com.obvitro.sdk.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarSmall = Utils.findRequiredViewAsType(source, R.id.progress_bar_small, "field 'progressBarSmall'", ProgressBar.class);
    target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    // Like the other required lookups, this fails with an exception naming the field if the id is
    // absent from source.
    smallImageWrapper = Utils.findRequiredView(source, R.id.small_image_wrapper, "field 'smallImageWrapper' and method 'onClick'");
    target.smallImageWrapper = smallImageWrapper;
    smallImageWrapper.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the tapped view to AdvImageView and throws if the wrapper is of another
        // type.
        target.onClick(Utils.castParam(p0, "doClick", 0, "onClick", 0, AdvImageView.class));
      }
    });
  }

  @Override
  public void unbind() {
    ComposeImageViewDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind hit the exception above.
    this.target = null;

    smallImageWrapper.setOnClickListener(null);
    smallImageWrapper = null;
  }
}
