/*
 * Binds the views of a MarketTutorialDecorator from an inflated layout and releases them again.
 * The constructor looks up each required view by id in the source view, casts it and stores it in
 * the matching field of the target. It also hooks two clickable views to the target's
 * onSkipClicked through debounced listeners. unbind clears every field it set, drops the target
 * and detaches both listeners, and it can succeed only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.BetterViewPager;

public class MarketTutorialDecorator_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private MarketTutorialDecorator target;

  /**
   * Kept only so unbind can detach the click listener; the anonymous listener captures the target,
   * so leaving it attached would keep the target reachable from the view.
   */
  private View skipClickableView;

  private View gotItClickableView;

  @UiThread
  public MarketTutorialDecorator_ViewBinding(final MarketTutorialDecorator target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // missing or the view has another type, so a layout lacking any of these views fails during
    // binding rather than later.
    target.skip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'skip'", Button.class);
    View view;
    // The view is looked up once and used both for the field and for the listener; the description
    // names both so a missing view reports them together.
    view = Utils.findRequiredView(source, R.id.skip_clickable, "field 'skipClickable' and method 'onSkipClicked'");
    target.skipClickable = Utils.castView(view, R.id.skip_clickable, "field 'skipClickable'", Button.class);
    skipClickableView = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on a later
    // main-thread pass, so a fast double tap calls onSkipClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSkipClicked(clicked);
      }
    });
    target.fullImage = Utils.findRequiredViewAsType(source, R.id.full_image, "field 'fullImage'", AdvImageView.class);
    target.cardImage = Utils.findRequiredViewAsType(source, R.id.card_image, "field 'cardImage'", ImageView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", BetterViewPager.class);
    // dots and background are stored as plain View, so any view type with these ids is accepted.
    target.dots = Utils.findRequiredView(source, R.id.dots, "field 'dots'");
    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.dialog = Utils.findRequiredViewAsType(source, R.id.dialog, "field 'dialog'", LinearLayout.class);
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.scrolling_text = Utils.findRequiredViewAsType(source, R.id.scrolling_text, "field 'scrolling_text'", HorizontalScrollView.class);
    target.text_1 = Utils.findRequiredViewAsType(source, R.id.text_1, "field 'text_1'", TextView.class);
    target.text_2 = Utils.findRequiredViewAsType(source, R.id.text_2, "field 'text_2'", TextView.class);
    target.text_3 = Utils.findRequiredViewAsType(source, R.id.text_3, "field 'text_3'", TextView.class);
    target.gettyImage = Utils.findRequiredViewAsType(source, R.id.getty_image, "field 'gettyImage'", ImageView.class);
    target.dialogRoot = Utils.findRequiredViewAsType(source, R.id.dialog_root, "field 'dialogRoot'", FrameLayout.class);
    target.copyImage = Utils.findRequiredViewAsType(source, R.id.copy_image, "field 'copyImage'", ImageView.class);
    target.copyImageVisible = Utils.findRequiredViewAsType(source, R.id.copy_image_visible, "field 'copyImageVisible'", ImageView.class);
    target.gotIt = Utils.findRequiredViewAsType(source, R.id.txt_got_it, "field 'gotIt'", TextView.class);
    // The clickable 'got it' text is wired to the same onSkipClicked handler as the skip button.
    view = Utils.findRequiredView(source, R.id.txt_got_it_clickable, "field 'gotItClickable' and method 'onSkipClicked'");
    target.gotItClickable = Utils.castView(view, R.id.txt_got_it_clickable, "field 'gotItClickable'", TextView.class);
    gotItClickableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSkipClicked(clicked);
      }
    });
    target.marketSwitch = Utils.findRequiredViewAsType(source, R.id.add_to_market_switch, "field 'marketSwitch'", SwitchCompat.class);
    target.horizontalParentView = Utils.findRequiredViewAsType(source, R.id.horizontal_scroll_parent_view, "field 'horizontalParentView'", LinearLayout.class);
    // marketViews groups the market text and the market switch; the switch is the same view already
    // bound to marketSwitch.
    target.marketViews = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.add_to_market_text, "field 'marketViews'"), 
        Utils.findRequiredView(source, R.id.add_to_market_switch, "field 'marketViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketTutorialDecorator target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skip = null;
    target.skipClickable = null;
    target.fullImage = null;
    target.cardImage = null;
    target.pager = null;
    target.dots = null;
    target.card = null;
    target.dialog = null;
    target.background = null;
    target.scrolling_text = null;
    target.text_1 = null;
    target.text_2 = null;
    target.text_3 = null;
    target.gettyImage = null;
    target.dialogRoot = null;
    target.copyImage = null;
    target.copyImageVisible = null;
    target.gotIt = null;
    target.gotItClickable = null;
    target.marketSwitch = null;
    target.horizontalParentView = null;
    target.marketViews = null;

    // Removing the listeners drops the anonymous classes that hold the target, so these views no
    // longer keep it reachable.
    skipClickableView.setOnClickListener(null);
    skipClickableView = null;
    gotItClickableView.setOnClickListener(null);
    gotItClickableView = null;
  }
}
