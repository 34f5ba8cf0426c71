/*
 * Binds header views to the fields of an AlbumHeaderInstigator and wires their clicks, in the form
 * Butter Knife uses. The constructor looks up each required view in the source view and keeps the
 * four clickable views so their listeners can later be removed. unbind clears the fields and
 * listeners and may be called only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.CollapsibleButton;

public class AlbumHeaderInstigator_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private AlbumHeaderInstigator target;

  /**
   * The clickable views are retained only so unbind can detach their listeners.
   */
  private View viewTxtFollowing;

  private View viewTxtPhotos;

  private View viewTxtFollowers;

  private View viewBtnFollow;

  @UiThread
  public AlbumHeaderInstigator_ViewBinding(final AlbumHeaderInstigator target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type, with the
    // quoted text naming the field in the message.
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    // For clickable views, lookup and cast are separate so the same instance can receive a
    // listener and be stored.
    view = Utils.findRequiredView(source, R.id.txt_followers, "field 'txtFollowers' and method 'onButtonClicks'");
    target.txtFollowers = Utils.castView(view, R.id.txt_followers, "field 'txtFollowers'", TextView.class);
    viewTxtFollowers = view;
    // A debouncing listener ignores further clicks until it resets on the main thread, so a rapid
    // double tap reaches onButtonClicks once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClicks(v);
      }
    });
    target.txtCircle = Utils.findRequiredViewAsType(source, R.id.txt_circle_separator, "field 'txtCircle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_following, "field 'txtFollowing' and method 'onButtonClicks'");
    target.txtFollowing = Utils.castView(view, R.id.txt_following, "field 'txtFollowing'", TextView.class);
    viewTxtFollowing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClicks(v);
      }
    });
    target.headerPage1 = Utils.findRequiredViewAsType(source, R.id.header_page_1, "field 'headerPage1'", LinearLayout.class);
    target.titleSubtitleContainer = Utils.findRequiredViewAsType(source, R.id.title_subtitle_container, "field 'titleSubtitleContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.txt_photos, "field 'txtPhotos' and method 'onButtonClicks'");
    target.txtPhotos = Utils.castView(view, R.id.txt_photos, "field 'txtPhotos'", TextView.class);
    viewTxtPhotos = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClicks(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'onButtonClicks'");
    target.btnFollow = Utils.castView(view, R.id.btn_follow, "field 'btnFollow'", CollapsibleButton.class);
    viewBtnFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClicks(v);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumHeaderInstigator target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdrop = null;
    target.avatar = null;
    target.txtTitle = null;
    target.txtFollowers = null;
    target.txtCircle = null;
    target.txtFollowing = null;
    target.headerPage1 = null;
    target.titleSubtitleContainer = null;
    target.txtPhotos = null;
    target.btnFollow = null;
    target.toolbar = null;

    // Removing the listeners drops the views' references back to the target.
    viewTxtFollowers.setOnClickListener(null);
    viewTxtFollowers = null;
    viewTxtFollowing.setOnClickListener(null);
    viewTxtFollowing = null;
    viewTxtPhotos.setOnClickListener(null);
    viewTxtPhotos = null;
    viewBtnFollow.setOnClickListener(null);
    viewBtnFollow = null;
  }
}
