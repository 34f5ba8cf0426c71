/*
 * Binds the recycler list and the recent tags container from the given view into a
 * TagsSuggestedDecorator, failing when either view is missing or has the wrong type, and clears
 * both fields again on unbind.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class TagsSuggestedDecorator_ViewBinding implements Unbinder {
  private TagsSuggestedDecorator target;

  @UiThread
  public TagsSuggestedDecorator_ViewBinding(TagsSuggestedDecorator target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.recentTagsContainer = Utils.findRequiredView(source, R.id.recent_tags_container, "field 'recentTagsContainer'");
  }

  @Override
  public void unbind() {
    TagsSuggestedDecorator target = this.target;
    // The target is dropped on the first unbind, so a second call throws instead of clearing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.recentTagsContainer = null;
  }
}
