/*
 * Attaches debouncing click listeners to a FeedAlbum card's header and header-more button, which
 * forward taps to onHeaderTap and onMenuTap. The class is not final and unbind is marked
 * CallSuper, so a subclass binding must call it. unbind throws if the bindings were already
 * cleared; otherwise it detaches both listeners and drops the view references.
 */
package com.obvitro.holders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class FeedAlbum_ViewBinding implements Unbinder {
  private FeedAlbum target;

  private View cardHeaderView;

  private View cardHeaderMoreButtonView;

  @UiThread
  public FeedAlbum_ViewBinding(final FeedAlbum target, View source) {
    this.target = target;

    View view;
    // A layout without this id makes construction throw, and the exception message names the
    // handler method.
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
    FeedAlbum target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    cardHeaderView.setOnClickListener(null);
    cardHeaderView = null;
    cardHeaderMoreButtonView.setOnClickListener(null);
    cardHeaderMoreButtonView = null;

  }
}
