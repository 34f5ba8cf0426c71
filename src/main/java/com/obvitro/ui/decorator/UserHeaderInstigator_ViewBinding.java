/*
 * Wires the views of a user profile header into an UserHeaderInstigator target and later removes
 * that wiring. The constructor finds each view in the source hierarchy and stores it in the
 * matching target field. For the six clickable views it also keeps its own reference and sets a
 * debouncing listener that forwards taps to onButtonClicks or onAvatarTap. unbind may run only
 * once after construction; it nulls the target fields and detaches those six listeners.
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
import com.obvitro.ui.view.FallbackTextView;

public class UserHeaderInstigator_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private UserHeaderInstigator target;

  /**
   * Kept only so unbind can detach the click listener after the target's own field has been
   * nulled.
   */
  private View followersView;

  private View followingView;

  private View headerPage1View;

  private View titleSubtitleContainerView;

  private View photosView;

  private View followButtonView;

  /**
   * Required lookups throw, naming the field, when the id is missing or the view has the wrong
   * type, so the layout must contain every view here except the two toolbars.
   */
  @UiThread
  public UserHeaderInstigator_ViewBinding(final UserHeaderInstigator target, View source) {
    this.target = target;

    View view;
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    // The view is looked up once, then both cast into the field and given the listener; the
    // description names both uses so a lookup failure reports them.
    view = Utils.findRequiredView(source, R.id.txt_followers, "field 'txtFollowers' and method 'onButtonClicks'");
    target.txtFollowers = Utils.castView(view, R.id.txt_followers, "field 'txtFollowers'", TextView.class);
    followersView = view;
    // DebouncingOnClickListener ignores taps that arrive before the previous one has been handed
    // on, so rapid repeated taps reach the target once; the passed view lets onButtonClicks tell
    // the counters and the follow button apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicks(p0);
      }
    });
    target.txtCircle = Utils.findRequiredViewAsType(source, R.id.txt_circle_separator, "field 'txtCircle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_following, "field 'txtFollowing' and method 'onButtonClicks'");
    target.txtFollowing = Utils.castView(view, R.id.txt_following, "field 'txtFollowing'", TextView.class);
    followingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicks(p0);
      }
    });
    target.txtFollowsYou = Utils.findRequiredViewAsType(source, R.id.txt_follows_you, "field 'txtFollowsYou'", FallbackTextView.class);
    // The header page and the title container both route taps to onAvatarTap, so a tap on either
    // area runs the same handler.
    view = Utils.findRequiredView(source, R.id.header_page_1, "field 'headerPage1' and method 'onAvatarTap'");
    target.headerPage1 = Utils.castView(view, R.id.header_page_1, "field 'headerPage1'", LinearLayout.class);
    headerPage1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarTap(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_subtitle_container, "field 'titleSubtitleContainer' and method 'onAvatarTap'");
    target.titleSubtitleContainer = Utils.castView(view, R.id.title_subtitle_container, "field 'titleSubtitleContainer'", FrameLayout.class);
    titleSubtitleContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarTap(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_photos, "field 'txtPhotos' and method 'onButtonClicks'");
    target.txtPhotos = Utils.castView(view, R.id.txt_photos, "field 'txtPhotos'", TextView.class);
    photosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'onButtonClicks'");
    // Stored as a plain View with no cast, so any widget type with this id is accepted.
    target.btnFollow = view;
    followButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicks(p0);
      }
    });
    // The toolbars are optional: if the layout lacks these ids the fields become null instead of
    // failing, so the target must check them before use.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.profileToolbar = Utils.findOptionalViewAsType(source, R.id.profile_toolbar, "field 'profileToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserHeaderInstigator target = this.target;
    // A second call fails here rather than repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdrop = null;
    target.avatar = null;
    target.txtTitle = null;
    target.txtFollowers = null;
    target.txtCircle = null;
    target.txtFollowing = null;
    target.txtFollowsYou = null;
    target.headerPage1 = null;
    target.titleSubtitleContainer = null;
    target.txtPhotos = null;
    target.btnFollow = null;
    target.toolbar = null;
    target.profileToolbar = null;

    // Removing the listeners drops the anonymous classes that capture the target, which the views
    // would otherwise keep reachable.
    followersView.setOnClickListener(null);
    followersView = null;
    followingView.setOnClickListener(null);
    followingView = null;
    headerPage1View.setOnClickListener(null);
    headerPage1View = null;
    titleSubtitleContainerView.setOnClickListener(null);
    titleSubtitleContainerView = null;
    photosView.setOnClickListener(null);
    photosView = null;
    followButtonView.setOnClickListener(null);
    followButtonView = null;
  }
}
