/*
 * Butter Knife view binding that fills tagsRecyclerView from R.id.tags_recycler, throwing if the
 * view is missing or isn't a RecyclerView. unbind nulls the field, and a second unbind throws
 * IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class InlineTagsDecorator_ViewBinding implements Unbinder {
  private InlineTagsDecorator target;

  @UiThread
  public InlineTagsDecorator_ViewBinding(InlineTagsDecorator target, View source) {
    this.target = target;

    target.tagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.tags_recycler, "field 'tagsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    InlineTagsDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagsRecyclerView = null;
  }
}
