package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Binds the news list, which a pull to refresh names (NewsDecorator then marks the news read);
 * cleared in unbind.
 */
public class NewsDecorator_ViewBinding implements Unbinder {
  private NewsDecorator target;

  @UiThread
  public NewsDecorator_ViewBinding(NewsDecorator target, View source) {
    this.target = target;

    // Required: a layout without R.id.recycler, or with another view type there, throws
    // IllegalStateException while binding.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDecorator target = this.target;
    // A second unbind() throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
