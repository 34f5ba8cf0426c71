/*
 * ButterKnife binding for the tags preview: one ImageView is bound both as the imagePreview field
 * and as a click target. Taps are debounced and passed to onClick as an ImageView. unbind() clears
 * the field, removes the listener, and throws if it is called again.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class TagsPreviewDecorator_ViewBinding implements Unbinder {
  private TagsPreviewDecorator target;

  private View view7f090197;

  @UiThread
  public TagsPreviewDecorator_ViewBinding(final TagsPreviewDecorator target, View source) {
    this.target = target;

    View view;
    // The view is looked up once and then cast, because it serves as both a field and a click
    // source.
    view = Utils.findRequiredView(source, R.id.image_preview, "field 'imagePreview' and method 'onClick'");
    target.imagePreview = Utils.castView(view, R.id.image_preview, "field 'imagePreview'", ImageView.class);
    view7f090197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is an ImageView before calling onClick.
        target.onClick(Utils.castParam(p0, "doClick", 0, "onClick", 0, ImageView.class));
      }
    });
  }

  @Override
  public void unbind() {
    TagsPreviewDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagePreview = null;

    view7f090197.setOnClickListener(null);
    view7f090197 = null;
  }
}
