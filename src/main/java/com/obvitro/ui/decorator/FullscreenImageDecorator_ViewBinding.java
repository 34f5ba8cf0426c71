/*
 * Butter Knife view binding for FullscreenImageDecorator. It fills zoomImageView and imageView
 * from the source view; the image id comes from a different module's R class.
 * findRequiredViewAsType throws if a view is missing or has the wrong type, and unbind nulls both
 * fields.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.widgets.PicassoZoomView;

public final class FullscreenImageDecorator_ViewBinding implements Unbinder {
  private FullscreenImageDecorator target;

  @UiThread
  public FullscreenImageDecorator_ViewBinding(FullscreenImageDecorator target, View source) {
    this.target = target;

    target.zoomImageView = Utils.findRequiredViewAsType(source, R.id.image_zoom, "field 'zoomImageView'", PicassoZoomView.class);
    target.imageView = Utils.findRequiredViewAsType(source, com.obvitro.addon.R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    FullscreenImageDecorator target = this.target;
    // A second unbind throws, because the target reference was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zoomImageView = null;
    target.imageView = null;
  }
}
