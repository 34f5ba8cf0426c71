/*
 * Binds six views of the suggested-photos banner layout into the matching fields of a
 * SuggestedPhotos.BannerFactory, and clears them again on unbind. The constructor looks up each id
 * inside the given source view. ButterKnife's Utils throws when a view is missing or has the wrong
 * type, so binding fails as soon as any field cannot be filled.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ViewSwitcher;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class SuggestedPhotos$BannerFactory_ViewBinding implements Unbinder {
  private SuggestedPhotos.BannerFactory target;

  @UiThread
  public SuggestedPhotos$BannerFactory_ViewBinding(SuggestedPhotos.BannerFactory target,
      View source) {
    this.target = target;

    target.header_title = Utils.findRequiredView(source, R.id.header_title, "field 'header_title'");
    target.currentStatus = Utils.findRequiredViewAsType(source, R.id.current_status, "field 'currentStatus'", ViewSwitcher.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'rv'", RecyclerView.class);
    target.indicator = Utils.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.swipe_hint = Utils.findRequiredView(source, R.id.swipe_hint, "field 'swipe_hint'");
    target._rvContainer = Utils.findRequiredView(source, R.id.recycler_container, "field '_rvContainer'");
  }

  @Override
  public void unbind() {
    SuggestedPhotos.BannerFactory target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header_title = null;
    target.currentStatus = null;
    target.rv = null;
    target.indicator = null;
    target.swipe_hint = null;
    target._rvContainer = null;
  }
}
