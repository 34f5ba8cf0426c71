/*
 * Fills NewsMultiPhotoHolder's five view fields from the row view by id, and clears them again on
 * unbind. Each lookup checks that the view exists and has the expected type, and fails with a
 * message naming the field if not. unbind() may be called only once.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.ui.view.AdvImageView;

public class NewsMultiPhotoHolder_ViewBinding implements Unbinder {
  private NewsMultiPhotoHolder target;

  @UiThread
  public NewsMultiPhotoHolder_ViewBinding(NewsMultiPhotoHolder target, View source) {
    this.target = target;

    target.txtTime = Utils.findRequiredViewAsType(source, R.id.news_type_photo_text_time, "field 'txtTime'", TextView.class);
    target.txtCaption = Utils.findRequiredViewAsType(source, R.id.news_type_photo_text_caption, "field 'txtCaption'", ChipsTextView.class);
    target.leftImg = Utils.findRequiredViewAsType(source, R.id.news_type_photo_text_left_img, "field 'leftImg'", AdvImageView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.news_type_photo_text_right_img, "field 'rightImg'", AdvImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.news_type_multi_photo_images_layout, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsMultiPhotoHolder target = this.target;
    // A second unbind throws instead of silently doing nothing, because target was nulled by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTime = null;
    target.txtCaption = null;
    target.leftImg = null;
    target.rightImg = null;
    target.recyclerView = null;
  }
}
