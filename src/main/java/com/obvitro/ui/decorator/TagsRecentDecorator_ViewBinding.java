/*
 * ButterKnife binding for recent tags: the constructor assigns the recent and clipboard TagsLayout
 * views and their description TextViews. unbind() nulls all four and throws if it is called a
 * second time.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.TagsLayout;

public final class TagsRecentDecorator_ViewBinding implements Unbinder {
  private TagsRecentDecorator target;

  @UiThread
  public TagsRecentDecorator_ViewBinding(TagsRecentDecorator target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or has the wrong view type.
    target.recentTagsLayout = Utils.findRequiredViewAsType(source, R.id.recent_tags, "field 'recentTagsLayout'", TagsLayout.class);
    target.recentTagsDescription = Utils.findRequiredViewAsType(source, R.id.recent_tags_description, "field 'recentTagsDescription'", TextView.class);
    target.clipboardTagsLayout = Utils.findRequiredViewAsType(source, R.id.clipboard_tags, "field 'clipboardTagsLayout'", TagsLayout.class);
    target.clipboardTagsDescription = Utils.findRequiredViewAsType(source, R.id.clipboard_tags_description, "field 'clipboardTagsDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    TagsRecentDecorator target = this.target;
    // target is cleared before the fields are, so a second call fails here instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recentTagsLayout = null;
    target.recentTagsDescription = null;
    target.clipboardTagsLayout = null;
    target.clipboardTagsDescription = null;
  }
}
