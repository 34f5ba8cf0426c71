/*
 * Fills NewsPhotoTextHolder's four view fields (time, caption, left and right images) from the row
 * view by id, and clears them on unbind. Each lookup checks that the view exists and has the
 * expected type. Calling unbind() a second time throws.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.ui.view.AdvImageView;

public class NewsPhotoTextHolder_ViewBinding implements Unbinder {
  private NewsPhotoTextHolder target;

  @UiThread
  public NewsPhotoTextHolder_ViewBinding(NewsPhotoTextHolder target, View source) {
    this.target = target;

    target.txtTime = Utils.findRequiredViewAsType(source, R.id.news_type_photo_text_time, "field 'txtTime'", TextView.class);
    target.txtCaption = Utils.findRequiredViewAsType(source, R.id.news_type_photo_text_caption, "field 'txtCaption'", ChipsTextView.class);
    target.leftImg = Utils.findRequiredViewAsType(source, R.id.news_type_photo_text_left_img, "field 'leftImg'", AdvImageView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.news_type_photo_text_right_img, "field 'rightImg'", AdvImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsPhotoTextHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTime = null;
    target.txtCaption = null;
    target.leftImg = null;
    target.rightImg = null;
  }
}
