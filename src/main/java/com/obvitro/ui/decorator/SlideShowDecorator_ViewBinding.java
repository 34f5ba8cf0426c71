/*
 * Wires a SlideShowDecorator to its inflated layout by looking up the toolbar, header, caption,
 * footer, overlay and action views. It routes clicks on several of them to the single
 * target.onClick handler, which must tell them apart by the view passed in. A missing id or wrong
 * view type throws during construction. unbind clears every field it set and detaches every
 * listener, and throws if called twice.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.ui.view.AdvImageView;

public class SlideShowDecorator_ViewBinding implements Unbinder {
  private SlideShowDecorator target;

  /**
   * These fields keep the clickable views so unbind can detach their listeners after the target's
   * own fields are nulled.
   */
  private View likersCommentersView;

  private View likeButtonView;

  private View commentButtonView;

  private View footerView;

  private View captionCroppedView;

  private View overlayView;

  private View headerView;

  @UiThread
  public SlideShowDecorator_ViewBinding(final SlideShowDecorator target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.statusBarBackground = Utils.findRequiredView(source, R.id.status_bar_background, "field 'statusBarBackground'");
    target.topPart = Utils.findRequiredView(source, R.id.slideshow_top, "field 'topPart'");
    // These views are both stored on the target and made clickable, so the view is found once and
    // then cast to the field's type.
    view = Utils.findRequiredView(source, R.id.slideshow_likers_commenters, "field 'likersCommenters' and method 'onClick'");
    target.likersCommenters = Utils.castView(view, R.id.slideshow_likers_commenters, "field 'likersCommenters'", TextView.class);
    likersCommentersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.slideshow_like_button, "field 'likeButton' and method 'onClick'");
    target.likeButton = Utils.castView(view, R.id.slideshow_like_button, "field 'likeButton'", ImageButton.class);
    likeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.slideshow_comment_button, "field 'commentButton' and method 'onClick'");
    target.commentButton = Utils.castView(view, R.id.slideshow_comment_button, "field 'commentButton'", ImageButton.class);
    commentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // footer is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.slideshow_footer, "field 'footer' and method 'onClick'");
    target.footer = view;
    footerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.slideshow_caption_cropped, "field 'caption_cropped' and method 'onClick'");
    target.caption_cropped = Utils.castView(view, R.id.slideshow_caption_cropped, "field 'caption_cropped'", ChipsTextView.class);
    captionCroppedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // caption_full is only a field and gets no click listener, unlike caption_cropped.
    target.caption_full = Utils.findRequiredViewAsType(source, R.id.slideshow_caption_full, "field 'caption_full'", ChipsTextView.class);
    view = Utils.findRequiredView(source, R.id.overlay, "field 'overlay' and method 'onClick'");
    target.overlay = view;
    overlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AdvImageView.class);
    // This id comes from the Butter Knife library's R class rather than the app's, so the layout
    // must use that resource id for the title view.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    // The header is only a click target and has no field on the target, so headerView is its only
    // reference.
    view = Utils.findRequiredView(source, R.id.slideshow_header, "method 'onClick'");
    headerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SlideShowDecorator target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor assigned is cleared, so the decorator no longer holds views from
    // this layout.
    target.toolbar = null;
    target.statusBarBackground = null;
    target.topPart = null;
    target.likersCommenters = null;
    target.likeButton = null;
    target.commentButton = null;
    target.footer = null;
    target.caption_cropped = null;
    target.caption_full = null;
    target.overlay = null;
    target.avatar = null;
    target.title = null;
    target.subtitle = null;

    // Listeners are detached through the stored views; for the header this is the only way to
    // reach it.
    likersCommentersView.setOnClickListener(null);
    likersCommentersView = null;
    likeButtonView.setOnClickListener(null);
    likeButtonView = null;
    commentButtonView.setOnClickListener(null);
    commentButtonView = null;
    footerView.setOnClickListener(null);
    footerView = null;
    captionCroppedView.setOnClickListener(null);
    captionCroppedView = null;
    overlayView.setOnClickListener(null);
    overlayView = null;
    headerView.setOnClickListener(null);
    headerView = null;
  }
}
