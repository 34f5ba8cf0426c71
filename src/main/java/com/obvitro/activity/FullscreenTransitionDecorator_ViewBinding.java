/*
 * Connects a FullscreenTransitionDecorator's image view, zoom view and background to views found
 * by id in a source view. unbind nulls all three fields and throws if the bindings were already
 * cleared.
 */
package com.obvitro.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.widgets.PicassoZoomView;
import com.obvitro.addon.R;
import com.obvitro.ui.view.RoundedImageView;

public class FullscreenTransitionDecorator_ViewBinding implements Unbinder {
  private FullscreenTransitionDecorator target;

  @UiThread
  public FullscreenTransitionDecorator_ViewBinding(FullscreenTransitionDecorator target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", RoundedImageView.class);
    // The ids come from two R classes: the image from the addon module, and the zoom view and
    // background from the plus module.
    target.zoomImageView = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.plus.R.id.image_zoom, "field 'zoomImageView'", PicassoZoomView.class);
    target.background = Utils.findRequiredView(source, com.cybetor.obvitro.plus.R.id.background, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FullscreenTransitionDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.zoomImageView = null;
    target.background = null;
  }
}
