/*
 * Drives the overlay of a full-screen photo pager: a toolbar header on top, and a footer with
 * caption, like and comment buttons, both over an animated background band. setState moves between
 * three visual states (normal, expanded caption, hidden) with debounced animations. Taps, double
 * taps, back presses and caption bubble clicks either go through setState or post OnTapPhoto
 * events on bus. getPagerAdapter creates the photos adapter lazily. updateData and onPageSelected
 * rebind header and footer to the photo at the ViewPagerDecorator's position and push the item
 * list to subscription listeners. bindData and setState use drawables, the window and the
 * background that onTakeView creates and onDropView releases.
 */
package com.obvitro.ui.decorator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.PhotosPagerAdapter;
import com.cybetor.obvitro.plus.callback.BetterClickableSpan;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.drawables.DrawableWrapper;
import com.cybetor.obvitro.plus.drawables.SlidingDrawable;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.cybetor.obvitro.plus.utils.NSFW;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.cybetor.obvitro.plus.widgets.PhotoCaptionChips;
import com.cybetor.obvitro.plus.widgets.SlideshowView;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.LayoutBuild;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.holdem.GenericPotatoAdapter;
import com.obvitro.holders.CardPhoto;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.ui.util.ListName;
import com.obvitro.ui.util.WindowFlags;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.AnimationRunner;
import com.obvitro.util.EventEmitter;
import com.obvitro.util.PhotoCardUtilsKt;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import mortar.MortarScope;

/**
 * Acts in several Deco roles at once: it supplies the layout id, the options menu and the pager
 * adapter, and it receives SlideshowView tap callbacks.
 */
public class SlideShowDecorator extends BindableDeco
      implements SlideshowView.Listener, Deco.InstigateGetLayoutId, Deco.MenuDecorator, Deco.PagerInstigator, ListName {

   /**
    * Duration in ms for every overlay, footer and background animation. setState debounces
    * transitions for this plus 222 ms, so a new transition cannot start while one still plays.
    */
   private static final int ANIMATION_DURATION = 222;
   private static final Interpolator INTERPOLATOR = new AccelerateInterpolator();

   /**
    * Color resource used both as the toolbar background and as the color of the AnimatedBackground
    * band under the overlay.
    */
   private static final int BACKGROUND_COLOR = R.color.colorDisabledCardOverlay;
   /**
    * AnimatedBackground uses these same constants, so its target heights follow these values.
    */
   private static final int STATE_NORMAL = 1;
   private static final int STATE_EXPANDED = 2;
   private static final int STATE_HIDDEN = 3;

   private static final String DEBOUNCE_TRANSITION = "SlideshowDecorator.transition";
   /**
    * Each like debounce key gets the photo id appended, so each photo has its own window; bindData
    * queries the same key when setting the heart drawable.
    */
   private static final String PHOTO_LIKE_DEBOUNCE = "SlideShowDecorator.photoLikeDebounce.";

   /**
    * Looked up in onEnterScope and cleared in onExitScope; while it is null, updateData does no
    * rebinding.
    */
   SlideShowContentDecorator contentDecorator;

   /**
    * Changed only at the end of setState, and briefly set to -1 in onTakeView to force a re-apply.
    */
   private int state = STATE_NORMAL;
   /**
    * Action view of the slideshow menu item, set in onTakeOptionsMenu and cleared in
    * onDropOptionsMenu; null while no menu is attached.
    */
   private ImageButton actionBarMenuButton;

   /**
    * Passed to WindowFlags in setState to show or hide the status bar with the overlay.
    */
   private Window window = null; // related to the state (needs to be nulled on destroy)

   @BindView(R.id.toolbar)
   public Toolbar toolbar;

   // this the "mostly transparent" part of the overlay
   @BindView(R.id.slideshow_top)
   public View topPart;

   @BindView(R.id.slideshow_footer)
   public View footer;

   @BindView(R.id.slideshow_caption_cropped)
   public ChipsTextView caption_cropped;

   @BindView(R.id.slideshow_caption_full)
   public ChipsTextView caption_full;

   // slideshow_top + slideshow_footer 
   // is the actual overlay but we will be animating them separately

   @BindView(R.id.overlay)
   public View overlay;

   @BindView(R.id.status_bar_background)
   public View statusBarBackground;

   @BindView(R.id.slideshow_like_button)
   public ImageButton likeButton;

   @BindView(R.id.slideshow_comment_button)
   public ImageButton commentButton;
   /**
    * Two-state heart built in onTakeView; bindData selects state 1 for a liked photo and 0
    * otherwise.
    */
   private SlidingDrawable likeImageDrawable;
   /**
    * Avatar placeholder handed to Picasso in bindData.
    */
   private CirclePlaceholder circlePlaceholder;

   // related to the state (needs to be nulled on destroy)
   private AnimatedBackground overlayBackground;

   @BindView(R.id.title)
   TextView title;

   @BindView(R.id.subtitle)
   TextView subtitle;

   @BindView(R.id.avatar)
   AdvImageView avatar;

   @BindView(R.id.slideshow_likers_commenters)
   public TextView likersCommenters;

   /**
    * Created lazily by getPagerAdapter and dropped in onDropView, after which the next call builds
    * a fresh one.
    */
   PhotosPagerAdapter adapter;
   /**
    * Set to STATE_HIDDEN in onEnterScope when the navigation path requests it; onTakeView applies
    * it once and clears it.
    */
   private Integer initialState = null;

   @Override
   public boolean setupTabs(TabLayout tabLayout) {
      return false;
   }

   /**
    * Builds the adapter once, seeds it with an optional bootstrap list from the arguments, and
    * registers this as its listener. Every call still runs updateData, so repeat callers get the
    * adapter with current content.
    */
   @Override
   public PagerAdapter getPagerAdapter() {
      if (adapter == null) {
         adapter = new PhotosPagerAdapter();
         if (getDecorated().getArguments().containsKey("NavIntent.key.bootstrap")) {
            // Read as Serializable, so it is cast to a raw List for the adapter.
            Object data = getDecorated().getArguments().getSerializable("NavIntent.key.bootstrap");
            //noinspection unchecked
            adapter.setBootstrap((List) data);
         }
         adapter.setListener(this);
      }

      updateData();

      return adapter;
   }

   /**
    * These handlers are Emitters that post an OnTapPhoto for whatever photo is current at click
    * time, each with its fixed action code. The two spans also take two colors each for the likers
    * and commenters text.
    */
   private final View.OnClickListener menuMoreOnClickListener = new Emitter(SlideShowDecorator.this, 8);
   private final BetterClickableSpan likerClickSpan = new BetterClickableSpan(new Emitter(this, 5),
         App.the().getResources().getColor(R.color.greytext),
         App.the().getResources().getColor(R.color.white));
   private final BetterClickableSpan commentersClickSpan = new BetterClickableSpan(new Emitter(this, 6),
         App.the().getResources().getColor(R.color.greytext),
         App.the().getResources().getColor(R.color.white));

   @Override
   public void onCreateOptionsMenu(Toolbar toolbar) {
      toolbar.inflateMenu(R.menu.menu_slideshow);
   }

   /**
    * Expands the item so its action view is an ImageButton, then styles it and wires it to
    * menuMoreOnClickListener. It then hides the button at once if the current photo may not be
    * exposed.
    */
   @Override
   public void onTakeOptionsMenu(Menu menu) {
      MenuItem menuItem = menu.findItem(R.id.menu_item_slideShow_button);
      MenuItemCompat.expandActionView(menuItem);
      actionBarMenuButton = (ImageButton) MenuItemCompat.getActionView(menuItem);
      actionBarMenuButton.setBackgroundResource(R.drawable.xml_pressed_state);
      actionBarMenuButton.setImageResource(R.drawable.vc_menu);
      actionBarMenuButton.setOnClickListener(menuMoreOnClickListener);
      actionBarMenuButton.setPadding(Tools.dp2px(6), 0, Tools.dp2px(18), 0);

      syncMenuVisibility();
   }

   @Override
   public void onDropOptionsMenu(Menu menu) {
      // Detaching the listener lets the dropped button release the emitter; the null also keeps
      // syncMenuVisibility from touching a stale view.
      if (actionBarMenuButton != null) {
         actionBarMenuButton.setOnClickListener(null);
         actionBarMenuButton = null;
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return false;
   }

   /**
    * Menu visibility depends on the photo now on screen, so it is re-evaluated on reveal.
    */
   @Override
   public void onPhotoRevealed(Photo photo) {
      syncMenuVisibility();
   }

   /**
    * From normal or expanded a single tap hides the overlay; from hidden it returns to normal.
    */
   @Override
   public void onTap(AdvImageView imageView) {
      setState(state == STATE_HIDDEN ? STATE_NORMAL : STATE_HIDDEN);
   }

   /**
    * Shows a heart pop and likes the photo, but never unlikes it. Skipped inside the 333 ms click
    * debounce, when there is no current photo, or when NSFW.isSafe rejects it.
    */
   @Override
   public void onDoubleTap(AdvImageView imageView) {
      if (Debounce.d("click", 333)) return;

      Photo photo = getCurrentPhoto();
      if (photo == null) return;
      if (!NSFW.isSafe(photo)) return;

      AnimationRunner runner = AnimationRunner.get(imageView.getContext());
      if (runner != null) {
         runner.animatePop(R.drawable.photoview_bigheart, imageView);
      }

      // An already liked photo still gets the pop animation, but no new event is posted.
      if (photo.liked) return;

      // Opens the per-photo like window before posting, so a bindData triggered by the resulting
      // update sees a like from moments ago.
      Debounce.d(PHOTO_LIKE_DEBOUNCE + photo.id, 333); // "premature" debounce
      bus.post(new OnTapPhoto.Like(photo, imageView, 11, true, false, getCurrentSelected()));
   }

   /**
    * Position comes from the ViewPagerDecorator among this screen's decorators; one is expected to
    * be registered.
    */
   private int getCurrentSelected() {
      ViewPagerDecorator deco = (ViewPagerDecorator) getDecorators().getFirstDecoratorOfType(ViewPagerDecorator.class);
      return deco.getCurrentSelected();
   }

   @OnClick({R.id.overlay, R.id.slideshow_header, R.id.slideshow_caption_cropped,
         R.id.slideshow_comment_button, R.id.slideshow_footer, R.id.slideshow_like_button, R.id.avatar})
   public void onClick(View view) {
      Photo photo = getCurrentPhoto();
      if (photo == null) return;

      switch (view.getId()) {
         case R.id.slideshow_caption_cropped:
         case R.id.slideshow_footer:
            if (state == STATE_NORMAL) {
               setState(STATE_EXPANDED);
            } else if (state == STATE_EXPANDED) {
               setState(STATE_NORMAL);
            }
            break;
         case R.id.overlay:
            // setState makes the overlay clickable only when entering expanded, so this mostly
            // collapses the caption. The hidden and normal cases cover clicks in other states.
            switch (state) {
               case STATE_EXPANDED:
               case STATE_HIDDEN:
                  setState(STATE_NORMAL);
                  break;
               default:
                  setState(STATE_HIDDEN);
                  break;
            }
            break;
         case R.id.slideshow_like_button:
            // Toggles the like. The pop shows the dislike heart when the photo is already liked,
            // and it plays over the decorated root view rather than the button.
            AnimationRunner runner = AnimationRunner.get(view.getContext());
            if (runner != null) {
               runner.animatePop(photo.liked ?
                     R.drawable.photoview_bighear_dislike :
                     R.drawable.photoview_bigheart, getDecorated().view());
            }

            Debounce.d(PHOTO_LIKE_DEBOUNCE + photo.id, 333); // "premature" debounce
            bus.post(new OnTapPhoto.Like(photo, view, 11, !photo.liked, false, getCurrentSelected()));
            break;
         case R.id.slideshow_comment_button:
            bus.post(new OnTapPhoto(photo, view, 4));
            break;
         case R.id.slideshow_header:
            bus.post(new OnTapPhoto(photo, view, 1));
            break;
      }
   }

   @Override
   public boolean onBackPressed() {
      if (state == STATE_EXPANDED) {
         setState(STATE_NORMAL);
         return true;
      }

      return false;
   }

   /**
    * Refreshes the content decorator, rebinds the current photo and notifies listeners, but only
    * when both adapter and contentDecorator exist.
    */
   public void updateData() {

      if (adapter == null) return;

      if (contentDecorator != null) {
         contentDecorator.updateData();
         bindData(getCurrentPhoto()); // beacause of likes, comment count, etc.
         onUpdateData(adapter.getItems());
      }
   }

   public void onUpdateData(List list) {
      if (list == null) return;

      // A null list skips notification entirely.
      new UiRunnable(new NotifyDataSetChangedRunnable(listeners, list)).run();
   }

   /**
    * Returns null when there is no adapter, no ViewPagerDecorator or no item at the position,
    * because any exception is swallowed here.
    */
   Photo getCurrentPhoto() {
      try {
         return adapter.getItem(getCurrentSelected());
      } catch (Exception ex) {}
      return null;
   }

   /**
    * Fills the header, the likers line, the heart and the captions for the given photo; a null
    * photo leaves all views unchanged. Afterwards it collapses an expanded caption and marks the
    * footer geometry as unmeasured, since the new caption can have a different height.
    */
   public void bindData(Photo photo) {
      if (photo == null) return;
      User user = photo.user;
      if (user != null) {
         // if we have a user fill out user data
         title.setText(user.fullname);
         // Subtitle joins "@" plus the nickname, a separator constant and the relative time of
         // photo.updated.
         subtitle.setText(String.format(Locale.US, "@%s %s %s",
               user.nickname,
               FormatUtils.DOT_CIRCLE_SEPARATOR_FUCKING_JAVAISM,
               Tools.getRelativeTimeSpanString(App.the(), photo.updated)));

         // Asks for a thumbnail sized to the avatar's layout width; Picasso shows the placeholder,
         // then applies CircleTransform.
         String thumbUrl = user.thumbUrl(avatar.getLayoutParams().width); //TODO: get rid of layoutparams ?
         Picasso.get()
               .load(thumbUrl)
               .placeholder(circlePlaceholder.setAlpha(thumbUrl))
               .transform(CircleTransform.get()).into(avatar);
      }

      // likers, commenters, etc.
      PhotoCardUtilsKt.buildLikersCommenters(likersCommenters, photo, new SpannableStringBuilder(), likerClickSpan, commentersClickSpan, false);

      // likes, comments
      String key = PHOTO_LIKE_DEBOUNCE + photo.id;
      // The second argument is the result of querying the like debounce for this photo, so it
      // differs right after a like was triggered from the double tap or the like button.
      likeImageDrawable.setState(photo.liked ? 1 : 0, Debounce.d(key, 333));
      // In bootstrap mode both captions stay hidden. Otherwise both views get the same bubbles,
      // and the cropped one is made visible only in the normal state.
      if (adapter.isInBootstrapMode()) {
         caption_cropped.setVisibility(View.GONE);
         caption_full.setVisibility(View.GONE);
      } else {
         CardPhoto.setupBubble(photo, caption_cropped, new BubbleSafeListener(this), false);
         // for the second caption bubble view
         CardPhoto.setupBubble(photo, caption_full, new BubbleSafeListener(this), false);
         if (state == STATE_NORMAL) {
            caption_cropped.setVisibility(View.VISIBLE);
         }
      }

      // reset captions view
      if (state == STATE_EXPANDED) {
         setState(STATE_NORMAL);
      }
      // -1 marks that the footer tops are not measured for the current photo; entering expanded
      // fills them in again.
      croppedTop = -1;
      fullTop = -1;
      diff = -1;

      syncMenuVisibility();
   }

   /**
    * Holds the decorator weakly, so caption views do not keep it alive. A Truncation bubble
    * expands the caption; a Linkify entity posts a Bubble event for the current photo. Any other
    * data is ignored.
    */
   private static class BubbleSafeListener implements ChipsTextView.OnBubbleClickedListener {

      WeakReference<SlideShowDecorator> decoratorRef;

      public BubbleSafeListener(SlideShowDecorator decorator) {
         decoratorRef = new WeakReference<>(decorator);
      }

      @Override
      public void onBubbleClicked(View view, BubbleSpan span) {
         SlideShowDecorator decorator = decoratorRef.get();
         if (decorator == null) return;

         if (span.data() instanceof PhotoCaptionChips.Truncation) {
            decorator.setState(STATE_EXPANDED);
         }

         if (!(span.data() instanceof Linkify.Entity)) return;

         Photo photo = decorator.getCurrentPhoto();

         if (photo != null) {
            decorator.bus.post(new OnTapPhoto.Bubble(photo, view, (Linkify.Entity) span.data()));
         }
      }
   }

   /**
    * Shows the menu button only when there is a current photo that NSFW.isSafe accepts or that
    * App.isSelf identifies as the user's own. INVISIBLE rather than GONE keeps its space in the
    * toolbar.
    */
   private void syncMenuVisibility() {
      Photo photo = getCurrentPhoto();
      if (actionBarMenuButton != null) {
         boolean canExpose = photo != null;
         int visibility;

         if (canExpose) {
            canExpose = NSFW.isSafe(photo) || App.isSelf(photo.user);
         }

         visibility = canExpose ? View.VISIBLE : View.INVISIBLE;
         actionBarMenuButton.setVisibility(visibility);
      }
   }

   /**
    * Footer geometry for the expand and collapse animations: croppedTop is the footer top before
    * the caption swap, fullTop the top after it, and diff = croppedTop - fullTop. Example: 900 and
    * 700 give diff 200, so the footer starts 200 px down at its old spot and animates to 0.
    */
   private int croppedTop = -1;
   private int fullTop = -1;
   private int diff = -1;

   /**
    * callback does its thing and unregisters itself
    */
   private static class OnStateExpand implements ViewTreeObserver.OnPreDrawListener {

      private final WeakReference<SlideShowDecorator> weakDeco;

      private OnStateExpand(SlideShowDecorator decorator) {
         weakDeco = new WeakReference<>(decorator);
      }

      /**
       * Runs on the first pre-draw after the caption swap, when footer.getTop reflects the full
       * caption. Returning false cancels that frame, so the footer is never drawn at its new spot
       * before the offset applies. If the decorator is gone, it returns true and the frame draws
       * normally.
       */
      @Override
      public boolean onPreDraw() {
         // state changed, fast clicks etc
         // so ensure we don't bomb
         SlideShowDecorator decorator = weakDeco.get();
         if (decorator == null) return true;

         try {
            decorator.fullTop = decorator.footer.getTop();
            decorator.diff = decorator.croppedTop - decorator.fullTop;
            decorator.footer.getViewTreeObserver().removeOnPreDrawListener(this);

            // initially offset it
            decorator.footer.setTranslationY(decorator.diff);
            decorator.footer.animate()
                  .translationY(0)
                  .setDuration(ANIMATION_DURATION)
                  .setInterpolator(INTERPOLATOR)
                  .setListener(null)
                  .start();
         } catch (Exception ex) {
            // do NOT relog
         }

         return false;
      }
   }

   /**
    * Runs after the footer has slid back down by diff. It swaps back to the cropped caption and
    * clears the translation, so the shorter layout lands exactly where the slide ended.
    */
   private static class OnStateNormalFromExpanded extends AnimatorListenerAdapter {

      final WeakReference<SlideShowDecorator> weakDeco;

      private OnStateNormalFromExpanded(SlideShowDecorator decorator) {
         weakDeco = new WeakReference<>(decorator);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
         // if a fast callback comes and deco is null
         // just don't do anything
         SlideShowDecorator decorator = weakDeco.get();
         if (decorator == null) return;

         try {
            decorator.caption_cropped.setVisibility(View.VISIBLE);
            decorator.caption_full.setVisibility(View.GONE);
            decorator.footer.setTranslationY(0);
         } catch (Exception ex) {
            // do NOT relog
         }
      }
   }

   /**
    * Runs after the fade-out. It resets the captions to cropped and hides both parts while they
    * keep their measured sizes, so a later return to normal animates from a valid layout.
    */
   private static class OnStateHide extends AnimatorListenerAdapter {

      final WeakReference<SlideShowDecorator> weakDeco;

      private OnStateHide(SlideShowDecorator decorator) {
         weakDeco = new WeakReference<>(decorator);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
         SlideShowDecorator decorator = weakDeco.get();
         // if a fast callback comes OR state changed and deco is null
         // just don't do anything
         if (decorator == null) return;

         try {
            // this happens after the other has been hidden
            decorator.caption_cropped.setVisibility(View.VISIBLE);
            decorator.caption_full.setVisibility(View.GONE);
            // use INVISIBLE *NOT* GONE
            decorator.topPart.setVisibility(View.INVISIBLE);
            decorator.footer.setVisibility(View.INVISIBLE);
         } catch (Exception ex) {
            // do NOT relog
         }
      }
   }

   /**
    * Drops calls for the current state, and any call within the ANIMATION_DURATION + 222 = 444 ms
    * transition debounce. The expanded branch can also return early, leaving state and background
    * unchanged. Otherwise the background and state are updated after the switch.
    */
   private void setState(int targetState) {
      if (state == targetState) return; // no point
      if (Debounce.d(DEBOUNCE_TRANSITION, ANIMATION_DURATION + 222)) return; // BEEP, fast clicks,etc

      switch (targetState) {
         case STATE_NORMAL: {
            overlay.setClickable(false);
            WindowFlags.showHideStatusBar(window, true /*show*/);

            // From hidden, both parts become visible while still transparent and offset from the
            // hide animation, then slide and fade back. From expanded, the footer first slides
            // down by diff, and the listener swaps the captions afterwards.
            if (state == STATE_HIDDEN) {
               // set both
               topPart.setVisibility(View.VISIBLE);
               footer.setVisibility(View.VISIBLE);
               AnimatorSet set = new AnimatorSet();
               set.playTogether(
                     ObjectAnimator.ofFloat(topPart, "alpha", 1),
                     ObjectAnimator.ofFloat(topPart, "translationY", 0),
                     ObjectAnimator.ofFloat(footer, "alpha", 1),
                     ObjectAnimator.ofFloat(footer, "translationY", 0)
               );
               set.setDuration(ANIMATION_DURATION);
               set.setInterpolator(INTERPOLATOR);
               set.start();
            } else if (state == STATE_EXPANDED) {
               // first translate it "down" based on top part
               footer.animate()
                     .translationY(diff)
                     .setDuration(ANIMATION_DURATION)
                     .setInterpolator(INTERPOLATOR)
                     .setListener(new OnStateNormalFromExpanded(this))
                     .start();
            }
            break;
         }
         case STATE_EXPANDED: {
            // nothing to expand if the caption has no extra height
            try {
               LayoutBuild build = caption_cropped.getLayoutBuild();
               if (build != null && build.expansionHeight() <= 0) return;
            } catch (Exception ex) {
               // if stuff fail exit!
               return;
            }
            overlay.setClickable(true);
            WindowFlags.showHideStatusBar(window, true /*show*/);

            // Recorded while the cropped caption is still shown, because the swap below changes
            // the footer's top on the next layout pass.
            croppedTop = footer.getTop();
            // swap views
            caption_cropped.setVisibility(View.GONE);
            caption_full.setVisibility(View.VISIBLE);
            // now get an "on pre draw" and
            // grab the new top pos, then offset
            // back to the original position
            // and animate to zero offset
            footer.getViewTreeObserver().addOnPreDrawListener(new OnStateExpand(this));
            break;
         }
         case STATE_HIDDEN: {
            overlay.setClickable(false);
            WindowFlags.showHideStatusBar(window, false /*show*/);

            AnimatorSet set = new AnimatorSet();
            // Fades both parts and pushes each out by its own height: the top part up, the footer
            // down. Example: a 300 px footer ends at translationY 300.
            set.playTogether(
                  ObjectAnimator.ofFloat(topPart, "alpha", 0),
                  ObjectAnimator.ofFloat(topPart, "translationY", -topPart.getHeight()),
                  ObjectAnimator.ofFloat(footer, "alpha", 0),
                  ObjectAnimator.ofFloat(footer, "translationY", footer.getHeight())
            );
            set.setDuration(ANIMATION_DURATION);
            set.setInterpolator(INTERPOLATOR);
            set.addListener(new OnStateHide(this));
            set.start();
            break;
         }
      }

      // State is assigned last, so the branches above can still compare against the previous
      // state.
      overlayBackground.setState(targetState);
      state = targetState;
   }

   /**
    * Copy-on-write lets notification iterate while listeners add or remove themselves.
    */
   private CopyOnWriteArrayList<GenericPotatoAdapter.SubscriptionListener> listeners = new CopyOnWriteArrayList<>();

   /**
    * Duplicates are ignored. A new listener gets the current items at once when an adapter exists.
    */
   public void addListener(GenericPotatoAdapter.SubscriptionListener listener) {
      if (listeners.contains(listener)) return;

      listeners.add(listener);
      if (listener != null && adapter != null) {
         listener.onListUpdated(adapter.getItems());
      }
   }

   /**
    * Captures the live listener collection and the list. Any exception from a listener is
    * swallowed, which also skips the listeners after it.
    */
   private static class NotifyDataSetChangedRunnable implements Runnable {

      CopyOnWriteArrayList<GenericPotatoAdapter.SubscriptionListener> listeners;
      List list;

      public NotifyDataSetChangedRunnable(CopyOnWriteArrayList<GenericPotatoAdapter.SubscriptionListener> listeners, List list) {
         this.listeners = listeners;
         this.list = list;
      }

      @Override
      public void run() {
         try {
            for (GenericPotatoAdapter.SubscriptionListener listener : listeners) {
               listener.onListUpdated(list);
            }
         } catch (Exception ex) {
            // no relog
         }
      }
   }

   public void removeListener(GenericPotatoAdapter.SubscriptionListener listener) {
      // Does nothing for a listener that was never added.
      if (listeners != null) listeners.remove(listener);
   }

   @Override
   public int getLayoutId() {
      return R.layout.photo_slideshow;
   }

   @Override
   public void onViewInflated(View view) {
      // Puts the header layout inside the toolbar view, attached to it.
      ViewGroup vg = (ViewGroup) view.findViewById(R.id.toolbar);
      LayoutInflater.from(vg.getContext()).inflate(R.layout.photo_slideshow_header, vg, true);
   }

   @Override
   protected void onEnterScope(MortarScope scope) {
      super.onEnterScope(scope);
      // Any failure reading the path, such as a missing argument, leaves initialState null.
      try {
         if (getDecorated().getArguments().getString("NavIntent.key.path").contains("state=hidden")) {
            initialState = STATE_HIDDEN;
         }
      } catch (Throwable ignored) {}

      // Lookup is by type among this screen's decorators; updateData depends on it being present.
      contentDecorator = (SlideShowContentDecorator) getDecorators().getFirstDecoratorOfType(SlideShowContentDecorator.class);
   }

   /**
    * Lets content draw behind a translucent status bar, then shifts the footer and overlay down by
    * the status bar height and sizes the status bar background view to match.
    */
   @Override
   public void onTakeView(View view, Bundle deco) {
      super.onTakeView(view, deco);

      window = getDecorated().activity().getWindow();
      WindowFlags.setTranslucentStatusBar(window);
      WindowFlags.requestDrawBehindStatusBar(window);

      Resources r = view.getResources();
      Context c = view.getContext();

      DeviceInfo deviceInfo = DeviceInfo.get(view);
      int statusBarHeight = deviceInfo.statusBarHeight;
      // Height of the background band in the normal state: two dp amounts converted by
      // Tools.dp2px, plus the row padding.
      int normalHeight = (Tools.dp2px(64) + Tools.dp2px(76)) + r.getDimensionPixelOffset(R.dimen.row_padding);

      ((ViewGroup.MarginLayoutParams) footer.getLayoutParams()).topMargin += statusBarHeight;

      //noinspection deprecation
      overlayBackground = new AnimatedBackground(r.getColor(BACKGROUND_COLOR), normalHeight);
      overlay.setBackgroundDrawable(overlayBackground);
      overlay.setClickable(false);
      ((ViewGroup.MarginLayoutParams) overlay.getLayoutParams()).topMargin += statusBarHeight;

      toolbar.setBackgroundResource(BACKGROUND_COLOR);
      ViewCompat.setElevation(toolbar, 0);

      statusBarBackground.getLayoutParams().height = statusBarHeight;
      toolbar.setMinimumHeight(r.getDimensionPixelOffset(R.dimen.toolbar_size));
      toolbar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      VectorDrawableCompat toolbarBack = VectorDrawableCompat.create(r, R.drawable.vc_back_arrow, c.getTheme());
      toolbar.setNavigationIcon(toolbarBack);

      // Heart drawable that slides vertically between the off and on images.
      likeImageDrawable = new SlidingDrawable(
            r.getDrawable(R.drawable.vc_heart_off),
            r.getDrawable(R.drawable.vc_heart_on),
            null, null);
      likeImageDrawable.setVertical(true);
      likeButton.setImageDrawable(likeImageDrawable);

      // captions
      SpannableStringBuilder more = new SpannableStringBuilder(String.format(" ... %s", r.getString(R.string.more)));
      Utils.tapify(more, 0, more.length(),
            r.getColor(R.color.colorTextPrimary_active),
            r.getColor(R.color.colorTextPrimary),
            new PhotoCaptionChips.Truncation());
      caption_cropped.setMaxLines(2, more);

      circlePlaceholder = new CirclePlaceholder();

      // Must come after the drawables above exist, since bindData uses them.
      updateData(); // comes after init

      // Applies a pending initial state once. When the view is retaken while expanded or hidden,
      // state is set to -1 so setState's same-state check passes and the visuals are re-applied to
      // the new views; the transition debounce still applies.
      if (initialState != null) {
         setState(initialState);
         initialState = null;
      } else if (state != STATE_NORMAL) {
         // ensure the state is the correct
         int tempState = state;
         state = -1;
         setState(tempState);
      }
   }

   /**
    * Releases view-bound objects and the adapter cache; the next getPagerAdapter call rebuilds the
    * adapter.
    */
   @Override
   public void onDropView(View view) {
      overlayBackground = null; // just let 'em go with all 'em states
      circlePlaceholder = null;
      likeImageDrawable = null;
      window = null;
      if (adapter != null) {
         adapter.clearCache();
         adapter = null;
      }
      super.onDropView(view);
   }

   @Override
   protected void onExitScope() {
      contentDecorator = null;
      // Listeners are cleared with the scope, so none outlive the screen's content decorator.
      if (listeners != null) listeners.clear();
      super.onExitScope();
   }

   @Override
   public void onPageSelected(int position, int oldPosition) {
      bindData(getCurrentPhoto());
   }

   /**
    * Builds the OnTapPhoto at click time from the current photo and the action code given at
    * construction.
    */
   private static final class Emitter extends EventEmitter<SlideShowDecorator> {
      public Emitter(SlideShowDecorator hostDecorator, int action) {
         super(hostDecorator, action);
      }

      @Override
      public Object event(View v, SlideShowDecorator hostDecorator) {
         return new OnTapPhoto(hostDecorator.getCurrentPhoto(), v, getAction());
      }
   }

   @Override
   public String getTrackPageName(int focused) {
      return "slideshow";
   }

   @Override
   public String getListName() {
      // Returns null when the arguments carry no list name.
      return getDecorated().getArguments().getString("NavigationIntent.key.listName", null);
   }

   /**
    * Wraps a ColorDrawable and gives it only the bottom currentHeight pixels of its own bounds.
    * ObjectAnimator drives currentHeight through its getter and setter: normalHeight for normal,
    * the full bounds height for expanded, 0 for hidden. Example: bounds bottom 1920 with
    * currentHeight 280 put the band's top at 1640.
    */
   private static class AnimatedBackground extends DrawableWrapper {

      private static final String ANIM = "currentHeight";
      private final Rect wrappedBounds = new Rect();
      private final int normalHeight;

      /**
       * Starts at normal, matching the decorator's initial state.
       */
      private int state = STATE_NORMAL;
      private ObjectAnimator animation;
      private int currentHeight;

      public AnimatedBackground(@ColorInt int color, int normalHeight) {
         super(new ColorDrawable(color));
         this.normalHeight = normalHeight;
         currentHeight = normalHeight;
      }

      @Override
      protected void onBoundsChange(Rect bounds) {
         wrappedBounds.set(bounds.left, bounds.bottom - currentHeight,
               bounds.right, bounds.bottom);
         super.onBoundsChange(wrappedBounds);
      }

      private void setState(int targetState) {
         if (state == targetState) return;
         state = targetState;
         switch (state) {
            case STATE_NORMAL:
               animate(normalHeight);
               break;
            case STATE_EXPANDED:
               animate(getBounds().height());
               break;
            case STATE_HIDDEN:
               animate(0);
               break;
         }
      }

      private boolean isAnimating() {
         return animation != null && animation.isStarted();
      }

      /**
       * Cancels a running animation first. With a single target value, the new animator starts
       * from getCurrentHeight, so there is no jump.
       */
      private void animate(int to) {
         if (isAnimating()) {
            animation.cancel();
         }
         animation = ObjectAnimator.ofInt(this, ANIM, to);
         animation.setDuration(ANIMATION_DURATION);
         animation.setInterpolator(INTERPOLATOR);
         animation.start();
      }

      public int getCurrentHeight() {
         return currentHeight;
      }

      /**
       * Called on each animation frame: it recomputes the band's bounds from the new height and
       * redraws.
       */
      public void setCurrentHeight(int currentHeight) {
         this.currentHeight = currentHeight;
         onBoundsChange(getBounds());
         invalidateSelf();
      }
   }
}
