/*
 * Binds a FeedPhotoGroup card's header and header-more button to its onHeaderTap and onMenuTap
 * handlers with debouncing click listeners, and keeps the two views so unbind can clear them.
 * unbind is CallSuper for subclass bindings, and it throws IllegalStateException if the bindings
 * were already cleared.
 */
package com.obvitro.holders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class FeedPhotoGroup_ViewBinding implements Unbinder {
  private FeedPhotoGroup target;

  private View cardHeaderView;

  private View cardHeaderMoreButtonView;

  @UiThread
  public FeedPhotoGroup_ViewBinding(final FeedPhotoGroup target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.card_header, "method 'onHeaderTap'");
    cardHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderTap(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_header_more_button, "method 'onMenuTap'");
    cardHeaderMoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuTap(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedPhotoGroup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listeners stops a reused card view from still delivering taps to this holder.
    cardHeaderView.setOnClickListener(null);
    cardHeaderView = null;
    cardHeaderMoreButtonView.setOnClickListener(null);
    cardHeaderMoreButtonView = null;

  }
}
