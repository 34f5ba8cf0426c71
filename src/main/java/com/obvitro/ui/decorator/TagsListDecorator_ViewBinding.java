/*
 * ButterKnife binding for the tags list screen: the constructor assigns twelve views from the
 * inflated layout to the decorator's fields. It also sends taps on the add-tag view to addNewTag
 * through a debouncing listener. unbind() nulls every field, removes that click listener, and
 * throws if it is called twice.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.TagsLayout;

public final class TagsListDecorator_ViewBinding implements Unbinder {
  private TagsListDecorator target;

  /**
   * Kept only so unbind() can detach the click listener.
   */
  private View view7f09003f;

  @UiThread
  public TagsListDecorator_ViewBinding(final TagsListDecorator target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is missing; the AsType calls also throw when the
    // view has the wrong type.
    target.emptyStateContainer = Utils.findRequiredView(source, R.id.tags_empty_state_container, "field 'emptyStateContainer'");
    target.loadingStateContainer = Utils.findRequiredView(source, R.id.tags_loading_state_container, "field 'loadingStateContainer'");
    target.emptyStateHint = Utils.findRequiredViewAsType(source, R.id.tags_empty_state_hint, "field 'emptyStateHint'", TextView.class);
    target.selectedTags = Utils.findRequiredViewAsType(source, R.id.selected_tags, "field 'selectedTags'", TagsLayout.class);
    target.recommendedTags = Utils.findRequiredViewAsType(source, R.id.recommended_tags, "field 'recommendedTags'", TagsLayout.class);
    target.selectedTagsDescription = Utils.findRequiredViewAsType(source, R.id.selected_tags_description, "field 'selectedTagsDescription'", TextView.class);
    target.recommendedTagsDescription = Utils.findRequiredView(source, R.id.recommended_tags_description, "field 'recommendedTagsDescription'");
    target.recommendedTagsDescriptionHint = Utils.findRequiredViewAsType(source, R.id.recommended_tags_description_hint, "field 'recommendedTagsDescriptionHint'", TextView.class);
    target.recommendedTagsDivider = Utils.findRequiredView(source, R.id.recommended_tags_divider, "field 'recommendedTagsDivider'");
    target.recommendedTagsProgress = Utils.findRequiredView(source, R.id.recommended_tags_progress, "field 'recommendedTagsProgress'");
    target.poweredBy = Utils.findRequiredViewAsType(source, R.id.powered_by, "field 'poweredBy'", TextView.class);
    target.tagsLL = Utils.findRequiredViewAsType(source, R.id.tags_ll, "field 'tagsLL'", LinearLayout.class);
    view7f09003f = Utils.findRequiredView(source, R.id.add_new_tag, "method 'addNewTag'");
    // DebouncingOnClickListener drops taps that come in quick succession before calling addNewTag.
    view7f09003f.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewTag(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TagsListDecorator target = this.target;
    // Clearing target first makes a repeated unbind() throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyStateContainer = null;
    target.loadingStateContainer = null;
    target.emptyStateHint = null;
    target.selectedTags = null;
    target.recommendedTags = null;
    target.selectedTagsDescription = null;
    target.recommendedTagsDescription = null;
    target.recommendedTagsDescriptionHint = null;
    target.recommendedTagsDivider = null;
    target.recommendedTagsProgress = null;
    target.poweredBy = null;
    target.tagsLL = null;

    // The listener is removed so the view no longer refers back to the decorator after unbinding.
    view7f09003f.setOnClickListener(null);
    view7f09003f = null;
  }
}
