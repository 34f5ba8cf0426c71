/*
 * Fills CardPhoto's @BindView fields and attaches its click handlers; ButterKnife.bind in
 * CardPhoto.create finds this class by name and calls the constructor. Every lookup is required,
 * so a layout missing any of these ids fails at bind time instead of leaving a null field. Clicks
 * are wrapped in DebouncingOnClickListener, which ignores further clicks until the main thread
 * re-enables it. Every handler forwards to onClick except the NSFW overlay's, which goes to
 * tapToUnhide. unbind clears both sides and may run only once.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.widgets.NSFWOverlayView;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.ui.view.AdvImageView;

public class CardPhoto_ViewBinding implements Unbinder {
  private CardPhoto target;

  /**
   * The views that got listeners are kept so unbind can detach them. headerView has no matching
   * CardPhoto field.
   */
  private View moreButtonView;

  private View followButtonView;

  private View nsfwOverlayView;

  private View likeButtonView;

  private View commentButtonView;

  private View marketStatusContainerView;

  private View headerView;

  /**
   * Runs on the UI thread. Each description string names the field or method, so a missing or
   * wrong-typed view reports which binding failed.
   */
  @UiThread
  public CardPhoto_ViewBinding(final CardPhoto target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.card_header_icon, "field 'icon'", ImageView.class);
    View view;
    // The view is found once as a plain View so it can receive the listener, then cast for the
    // typed field; each clickable below repeats this pattern.
    view = Utils.findRequiredView(source, R.id.card_header_more_button, "field 'more' and method 'onClick'");
    target.more = Utils.castView(view, R.id.card_header_more_button, "field 'more'", ImageButton.class);
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // moreAnchor is declared as a plain View, so no cast is needed.
    target.moreAnchor = Utils.findRequiredView(source, R.id.card_header_more_button_anchor, "field 'moreAnchor'");
    view = Utils.findRequiredView(source, R.id.card_header_follow_button, "field 'follow' and method 'onClick'");
    target.follow = Utils.castView(view, R.id.card_header_follow_button, "field 'follow'", Button.class);
    followButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.card_header_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.card_header_subtitle, "field 'subtitle'", TextView.class);
    target.imageFrame = Utils.findRequiredViewAsType(source, R.id.card_photo_photo_frame, "field 'imageFrame'", FrameLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.card_photo_image, "field 'image'", AdvImageView.class);
    // The overlay is the only view whose clicks go to tapToUnhide instead of onClick.
    view = Utils.findRequiredView(source, R.id.card_photo_nsfw_overlay, "field 'nsfwOverlay' and method 'tapToUnhide'");
    target.nsfwOverlay = Utils.castView(view, R.id.card_photo_nsfw_overlay, "field 'nsfwOverlay'", NSFWOverlayView.class);
    nsfwOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tapToUnhide(v);
      }
    });
    target.caption = Utils.findRequiredViewAsType(source, R.id.card_photo_caption, "field 'caption'", ChipsTextView.class);
    target.likersCommenters = Utils.findRequiredViewAsType(source, R.id.card_photo_likers_commenters, "field 'likersCommenters'", TextView.class);
    view = Utils.findRequiredView(source, R.id.card_photo_like_button, "field 'like' and method 'onClick'");
    target.like = Utils.castView(view, R.id.card_photo_like_button, "field 'like'", ImageButton.class);
    likeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_photo_comment_button, "field 'comment' and method 'onClick'");
    target.comment = Utils.castView(view, R.id.card_photo_comment_button, "field 'comment'", ImageButton.class);
    commentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.controllsContainer = Utils.findRequiredViewAsType(source, R.id.card_photo_controlls_container, "field 'controllsContainer'", LinearLayout.class);
    target.marketStatus = Utils.findRequiredViewAsType(source, R.id.card_market_status, "field 'marketStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.card_market_status_container, "field 'marketStatusContainer' and method 'onClick'");
    // The field's type is View, so the found view is assigned without a cast.
    target.marketStatusContainer = view;
    marketStatusContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a listener is attached here; onClick tells this view apart by its id.
    view = Utils.findRequiredView(source, R.id.card_header, "method 'onClick'");
    headerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    CardPhoto target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind fails fast instead of nulling fields again.
    this.target = null;

    target.icon = null;
    target.more = null;
    target.moreAnchor = null;
    target.follow = null;
    target.title = null;
    target.subtitle = null;
    target.imageFrame = null;
    target.image = null;
    target.nsfwOverlay = null;
    target.caption = null;
    target.likersCommenters = null;
    target.like = null;
    target.comment = null;
    target.controllsContainer = null;
    target.marketStatus = null;
    target.marketStatusContainer = null;

    // Detaching the listeners stops clicks from reaching a holder whose view fields are now null.
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
    followButtonView.setOnClickListener(null);
    followButtonView = null;
    nsfwOverlayView.setOnClickListener(null);
    nsfwOverlayView = null;
    likeButtonView.setOnClickListener(null);
    likeButtonView = null;
    commentButtonView.setOnClickListener(null);
    commentButtonView = null;
    marketStatusContainerView.setOnClickListener(null);
    marketStatusContainerView = null;
    headerView.setOnClickListener(null);
    headerView = null;
  }
}
