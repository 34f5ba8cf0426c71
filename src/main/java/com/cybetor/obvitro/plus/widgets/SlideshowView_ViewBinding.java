/*
 * Binds SlideshowView's image and overlay fields to views found by id, and routes overlay clicks
 * to revealPhoto through a debouncing click listener. unbind clears those fields and the click
 * listener, and it can be called only once.
 */
package com.cybetor.obvitro.plus.widgets;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.AdvImageView;

public class SlideshowView_ViewBinding implements Unbinder {
  private SlideshowView target;

  private View nsfwOverlay;

  @UiThread
  public SlideshowView_ViewBinding(SlideshowView target) {
    // Searches the view's own hierarchy for the bound ids.
    this(target, target);
  }

  @UiThread
  public SlideshowView_ViewBinding(final SlideshowView target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", AdvImageView.class);
    view = Utils.findRequiredView(source, R.id.nsfw_overlay, "field 'nsfwOverlayView' and method 'revealPhoto'");
    target.nsfwOverlayView = Utils.castView(view, R.id.nsfw_overlay, "field 'nsfwOverlayView'", NSFWOverlayView.class);
    // Kept so that unbind can detach the click listener.
    nsfwOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.revealPhoto(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SlideshowView target = this.target;
    // The first unbind nulls target, so any second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.nsfwOverlayView = null;

    nsfwOverlay.setOnClickListener(null);
    nsfwOverlay = null;
  }
}
