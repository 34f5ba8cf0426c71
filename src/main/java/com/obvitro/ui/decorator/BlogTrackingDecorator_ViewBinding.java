/*
 * Connects a BlogTrackingDecorator to its layout by assigning the required recycler view to the
 * target's recycler field; unbind clears that field and the target, and a second call throws
 * IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class BlogTrackingDecorator_ViewBinding implements Unbinder {
  private BlogTrackingDecorator target;

  @UiThread
  public BlogTrackingDecorator_ViewBinding(BlogTrackingDecorator target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BlogTrackingDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
