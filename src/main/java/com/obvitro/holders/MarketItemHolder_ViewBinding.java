/*
 * Wires MarketItemHolder's image, show-more text and more button, plus the cant_get_releases view,
 * which has no field, and sends clicks on the last three to onTap through debounced listeners.
 * Each clickable view is also kept in a field here so unbind() can remove its listener. unbind()
 * then clears target's fields and may run only once.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class MarketItemHolder_ViewBinding implements Unbinder {
  private MarketItemHolder target;

  private View showMoreReleasesView;
  private View moreButtonView;
  private View cantGetReleasesView;

  @UiThread
  public MarketItemHolder_ViewBinding(final MarketItemHolder target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.release_image, "field 'image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.show_more_releases, "field 'showMoreReleases' and method 'onTap'");
    // The view is found untyped for the listener and then cast to TextView for the field, failing
    // with the field name if it has another type.
    target.showMoreReleases = Utils.castView(view, R.id.show_more_releases, "field 'showMoreReleases'", TextView.class);
    showMoreReleasesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTap(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.release_more_button, "field 'moreButton' and method 'onTap'");
    target.moreButton = view;
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTap(p0);
      }
    });
    // Only a click handler binds to this id, but the view is still required to exist even though
    // no field holds it.
    view = Utils.findRequiredView(source, R.id.cant_get_releases, "method 'onTap'");
    cantGetReleasesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTap(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.showMoreReleases = null;
    target.moreButton = null;

    showMoreReleasesView.setOnClickListener(null);
    showMoreReleasesView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
    cantGetReleasesView.setOnClickListener(null);
    cantGetReleasesView = null;
  }
}
