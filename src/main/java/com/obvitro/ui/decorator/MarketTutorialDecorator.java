/*
 * Shows a three-page tutorial dialog whose visuals are driven by how far the user has swiped, not
 * by the page contents. The pager's three pages are empty spaces, and its scroll progress runs
 * from 0 to 2; setAnimationStep turns that value into text scrolling, image clipping, elevation,
 * overlay and button fades. onTakeView slides the dialog up, moves the clickable copies of some
 * views into the dialog root, sizes and measures the full image, and then loads it with Picasso.
 * Once loaded, MarketCallback fades in the market views and clears isStartingAnimation. dismiss
 * slides the dialog down and finishes the activity, and onDropView stops the animators and
 * detaches the pager listeners.
 */
package com.obvitro.ui.decorator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.filters.GeometryUtils;
import com.obvitro.filters.ui.OpenEditUtils;
import com.obvitro.flexibleindicator.CirclePageIndicatorDrawable;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.BetterViewPager;
import com.obvitro.viewpager.PagerTabController;
import com.obvitro.viewpager.ScreenPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import mortar.MortarScope;

public class MarketTutorialDecorator extends BindableDeco implements
        ViewPager.OnPageChangeListener,
        Deco.InstigateGetLayoutId,
        Deco.InstigateGetTrackPageName,
        Deco.PagerInstigator,
        PagerTabController.Listener {
    /**
     * cardImage's visible rect in fullImage's local coordinates, filled once after the intro;
     * setAnimationStep clips fullImage against it.
     */
    private Rect clipRect = new Rect();

    /**
     * Set by dismiss so that later back presses and dismiss calls return at once instead of
     * starting a second exit animation.
     */
    boolean isFinishing = false;
    /**
     * While true, setAnimationStep leaves the market views' alpha alone so that MarketCallback's
     * fade-in controls it; that fade clears the flag when it ends.
     */
    boolean isStartingAnimation = true;
    /**
     * Read from the screen arguments in onEnterScope and reported as "yes"/"no" or passed to Track
     * in the tracking events.
     */
    private boolean activeAccess = false;

    /**
     * Their alpha is set by MarketCallback's fade-in and then by the scroll step, which fades them
     * out during the first page change.
     */
    @BindViews({R.id.add_to_market_text, R.id.add_to_market_switch}) List<View> marketViews;

    @BindView(R.id.background) View background;
    @BindView(R.id.dots) View dots;
    @BindView(R.id.dialog_root) FrameLayout dialogRoot;
    @BindView(R.id.dialog) LinearLayout dialog;
    @BindView(R.id.card) CardView card;
    @BindView(R.id.card_image) ImageView cardImage;
    @BindView(R.id.full_image) AdvImageView fullImage;
    /**
     * 4dp in pixels; setAnimationStep moves this elevation from fullImage to the card as the first
     * swipe nears its end.
     */
    private float cardElevation;
    @BindView(R.id.pager) BetterViewPager pager;
    @BindView(R.id.horizontal_scroll_parent_view) LinearLayout horizontalParentView;
    @BindView(R.id.scrolling_text) HorizontalScrollView scrolling_text;
    @BindView(R.id.text_1) TextView text_1;
    @BindView(R.id.text_2) TextView text_2;
    @BindView(R.id.text_3) TextView text_3;
    @BindView(R.id.skip) Button skip;
    @BindView(R.id.skip_clickable) Button skipClickable;
    @BindView(R.id.txt_got_it) TextView gotIt;
    @BindView(R.id.txt_got_it_clickable) TextView gotItClickable;
    @BindView(R.id.copy_image) ImageView copyImage;
    @BindView(R.id.copy_image_visible) ImageView copyImageVisible;
    @BindView(R.id.getty_image) ImageView gettyImage;
    @BindView(R.id.add_to_market_switch) SwitchCompat marketSwitch;

    private PagerTabController pagerTabController;
    private CirclePageIndicatorDrawable circlePageIndicator;
    /**
     * Last selected page; dismiss treats page 2, the last one, as the got-it state.
     */
    private int currentPage;
    /**
     * Holds both the intro and the exit transition; each one replaces the previous set.
     */
    private AnimatorSet dialogTransition;

    private static final int INTRO_DURATION = 375;

    private ValueAnimator fadeInAnim;
    private AnimatorSet resizeAnim;
    private ValueAnimator resizeDown;
    private ValueAnimator resizeUp;

    /**
     * Reads the auto-navigation flag, false when absent, before dispatching the start event that
     * reports it.
     */
    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        activeAccess = getDecorated().getArguments().getBoolean("Navigate.KEY_IS_AUTO", false);
        Traktor.market_tutorial_started
                .with().screen().value(Track.currentPageFromContext(getDecorated().activity()))
                .active_access(activeAccess ? "yes" : "no").dispatch();
    }

    /**
     * The order matters: the pager and its listeners are set up first, then the intro starts, and
     * the image is measured only after the intro has finished.
     */
    @Override public void onTakeView(View view, Bundle savedBundle) {
        super.onTakeView(view, savedBundle);
        Adapter adapter = new Adapter();
        pager.setAdapter(adapter);
        pager.dontRestoreInstanceState();
        pagerTabController = new PagerTabController(pager, null, this);

        // Converts 4dp to pixels; at density 2.0 this gives 8px.
        cardElevation = 4f * view.getContext().getResources().getDisplayMetrics().density;
        // Built with the adapter's page count (3) and added as a page-change listener so the dots
        // follow the swipe.
        circlePageIndicator = new CirclePageIndicatorDrawable(
                view.getContext(),
                7,
                8,
                adapter.getCount(),
                R.color.colorTextPrimary_inverse,
                R.color.colorTextHint_inverse,
                false);
        dots.setBackgroundDrawable(circlePageIndicator);
        pager.addOnPageChangeListener(this);
        pager.addOnPageChangeListener(circlePageIndicator);
        // Starts on the first page without animation, so the scroll step begins at 0.
        pager.setCurrentItem(0, false);
        isStartingAnimation = true;

        // Makes the white overlay invisible; setAnimationStep raises its alpha only past step 1.
        fullImage.setOverlayAlpha(0);
        fullImage.setOverlay(new ColorDrawable(getDecorated().activity().getResources().getColor(R.color.white)));


        // slide the dialog from bottom
        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(background, View.ALPHA, 0, 1);
        // Using the full screen height as the start offset places the dialog entirely below the
        // screen.
        float screenHeight = DeviceInfo.get(getDecorated().activity()).heightPixels;
        ObjectAnimator introAnim = ObjectAnimator.ofFloat(dialog, View.TRANSLATION_Y, screenHeight, 0f);

        if (dialogTransition != null && dialogTransition.isRunning()) {
            dialogTransition.cancel();
            dialog.removeAllViews();
        }

        dialogTransition = new AnimatorSet();
        dialogTransition.setInterpolator(new LinearOutSlowInInterpolator());
        dialogTransition.playTogether(bgAnim, introAnim);
        // When the intro ends, each listener hides a placeholder view and moves its clickable twin
        // into dialogRoot at the same window position. This lets the twins be faded and moved
        // above the dialog.
        dialogTransition.addListener(new ReplaceViewListener(dialogRoot, skip, skipClickable));
        dialogTransition.addListener(new ReplaceViewListener(dialogRoot, copyImage, copyImageVisible));
        dialogTransition.addListener(new ReplaceViewListener(dialogRoot, gotIt, gotItClickable));

        // post defers the sizing until fullImage has a width from layout.
        dialogTransition.addListener(new OnAnimatorEnd() {
            @Override public void onAnimationEnd(Animator animation) {
                fullImage.post(new Runnable() {
                    @Override public void run() {
                        int width = fullImage.getWidth();
                        int[] size = Tools.getAssetsImageSize(getDecorated().activity(), "obvitro_74881348.webp");
                        // Keeps the asset's aspect ratio at the view's width; an asset of
                        // 1000x1500 at width 720 gives height 1080, truncated to an int.
                        final int height = (int)(size[1] * ((float)width / size[0]));
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)fullImage.getLayoutParams();
                        layoutParams.height = height;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            fullImage.setClipToOutline(true);
                        }

                        fullImage.setLayoutParams(layoutParams);
                        fullImage.requestLayout();

                        // enqueue refreshing clipping to happen after fullImage is resized
                        // and allow this draw cycle to finish
                        fullImage.post(new Runnable() {
                            @Override public void run() {
                                Rect background = new Rect();
                                fullImage.getGlobalVisibleRect(background);
                                cardImage.getGlobalVisibleRect(clipRect);
                                // Converts the card's global rect into fullImage coordinates; with
                                // fullImage at (0,200) and the card at (40,300,680,700) the result
                                // is (40,100,680,500).
                                clipRect.offset(-background.left, -background.top);

                                // Applies step 0 now that clipRect is known, so the first frame
                                // matches the pager's start position.
                                setAnimationStep(0);
                                // show the image after we got the clipping rect
                                horizontalParentView.setVisibility(View.VISIBLE);

                                /**
                                 * Loading Picasso image after placing fullImage at the correct place
                                 */
                                Picasso.get().load("file:///android_asset/obvitro_74881348.webp")
                                        .into(fullImage, new MarketCallback(MarketTutorialDecorator.this));
                            }
                        });
                    }
                });
            }
        });
        dialogTransition.start();

        // Widens the text views once the widths are known, so that each text fills one scroll
        // width.
        scrolling_text.getViewTreeObserver().addOnGlobalLayoutListener(matchTextSizeOnGlobalLayout);
    }

    /**
     * Stops every animator and removes its listeners before the view goes away, and nulls the
     * fields so a repeated drop skips them.
     */
    @Override public void onDropView(View view) {
        if (pagerTabController != null) {
            pagerTabController.destroy();
            pagerTabController = null;
        }

        if (dialogTransition != null) {
            dialogTransition.cancel();
            dialogTransition.removeAllListeners();
            dialogTransition = null;
        }

        if (fadeInAnim != null) {
            fadeInAnim.end();
            fadeInAnim.removeAllListeners();
            fadeInAnim = null;
        }

        if (resizeAnim != null) {
            resizeAnim.end();
            resizeAnim.removeAllListeners();
            resizeAnim = null;
        }

        if (resizeDown != null) {
            resizeDown.end();
            resizeDown.removeAllListeners();
            resizeDown = null;
        }

        if (resizeUp != null) {
            resizeUp.end();
            resizeUp.removeAllListeners();
            resizeUp = null;
        }

        pager.removeOnPageChangeListener(this);
        pager.removeOnPageChangeListener(circlePageIndicator);

        super.onDropView(view);
    }

    /**
     * percent is the pager position plus its offset, from 0 on the first page to 2 on the last.
     * The 0–1 range scrolls the text, clips the image and shifts elevation. The 1–2 range brings
     * in the overlay, the copy image and the got-it text and fades out the dots and skip.
     */
    private void setAnimationStep(float percent) {
        if(percent > 0){
            if(fadeInAnim != null) {
                fadeInAnim.end();
                fadeInAnim.removeAllListeners();
            }
            if(resizeAnim != null) {
                resizeAnim.end();
                resizeAnim.removeAllListeners();
            }
        }
        // get percent to 1.0f. Text after 1.0f we will want to scroll instead of scale
        float textPercent = percent<1f?percent:1f;
        // need to rescale Clamp 0 - 1 range to 90% - 100% range
        float scale = textPercent - 0.9f;
        if (scale < 0f) {
            scale = 0f;
        }
        // scale to 0f - 1f
        scale *= 10f;

        // when we scroll fullImage we will hide market and text views
        if(!isStartingAnimation) {
            // Market views fade as the first swipe goes on; at 0.25 their alpha is 0.75.
            ViewCollections.set(marketViews, View.ALPHA, 1 - textPercent);
        }

        // At scale 0 all of the elevation is on fullImage and at scale 1 all of it is on the card.
        card.setCardElevation(cardElevation * scale);

        ViewCompat.setElevation(fullImage, cardElevation * (1f - scale));

        // One text width for each page step; at 1.0 the second text is shown and at 2.0 the third.
        scrolling_text.scrollTo((int)(percent * scrolling_text.getWidth()), 0);

        // shrink the top margin of the Getty image while it fades in
        if (scale < 1f) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gettyImage.getLayoutParams();
            // The margin goes from 20px at scale 0 to 0px. Once scale reaches 1 this block is
            // skipped, so the margin keeps the last value set below 1.
            params.setMargins(0, (int)(20f * (1f - scale)), 0, 0);
            gettyImage.setLayoutParams(params);
        }

        gettyImage.setAlpha(OpenEditUtils.clamp(scale, 0f, 1f));

        // Each clip edge comes from GeometryUtils.scale with textPercent, fullImage's own edge (0,
        // 0, width, height) and the matching clipRect edge.
        fullImage.setClipping(
                (int) GeometryUtils.scale(textPercent, 0f, clipRect.left),
                (int) GeometryUtils.scale(textPercent, 0f, clipRect.top),
                (int) GeometryUtils.scale(textPercent, fullImage.getWidth(), clipRect.right),
                (int) GeometryUtils.scale(textPercent, fullImage.getHeight(), clipRect.bottom)
        );

        if (percent > 1f) {
            // need to rescale Clamp 1f - 2f range to 90% - 100% range
            float scrollPercent = percent - 1f;
            // As in the text phase, only the last tenth of the second swipe counts; at 1.95 this
            // is 0.05, giving localScale 0.5.
            scrollPercent = scrollPercent - 0.9f;

            if (scrollPercent < 0f) {
                scrollPercent = 0f;
            } else if (scrollPercent > 1f) {
                scrollPercent = 1f;
            }

            float localScale = scrollPercent * 10f;

            // The overlay goes from transparent to opaque over the second swipe; at 1.5 its alpha
            // is 127.
            fullImage.setOverlayAlpha((int)(255 * (percent - 1f)));
            copyImageVisible.setAlpha(percent - 1f);

            int[] loc = new int[2];
            copyImage.getLocationInWindow(loc);
            // Places the copy image 100px below the placeholder's window y at step 1 and on top of
            // it at step 2; at 1.5 the offset is 50px.
            copyImageVisible.setY(loc[1] + (1f - (percent - 1f)) * 100f);

            // Dots and skip fade twice as fast as the swipe and reach 0 at step 1.5.
            dots.setAlpha(1f - (percent - 1f) * 2f);

            // heading and buttons
            gotItClickable.setAlpha(OpenEditUtils.clamp(localScale, 0f, 1f));
            skipClickable.setAlpha(1f - (percent - 1f) * 2f);
        }

        // Exactly 2 only when the pager rests on the last page (position 2, offset 0). At any
        // other point skip takes the clicks.
        if (percent == 2f) { // enable got it part
            gotItClickable.setClickable(true);
            skipClickable.setClickable(false);
        } else {
            gotItClickable.setClickable(false);
            skipClickable.setClickable(true);
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Page 1 with offset 0.3 gives step 1.3.
        setAnimationStep(position + positionOffset);
    }

    @Override public void onPageSelected(int position) {
        currentPage = position;
    }

    /**
     * Each of the three ids closes the dialog. skip_clickable logs a skip and txt_got_it_clickable
     * logs completion; the plain skip id logs nothing.
     */
    @OnClick({ R.id.skip, R.id.skip_clickable, R.id.txt_got_it_clickable }) public void onSkipClicked(View view) {
        switch (view.getId()) {
            case R.id.skip_clickable:
                Traktor.market_tutorial_skip
                        .with().screen().value(getTrackPageName()).dispatch();
                break;
            // Reached when the clickable got-it text on the last page is tapped.
            case R.id.txt_got_it_clickable:
                Traktor.market_tutorial_completed.with().screen().value(getTrackPageName()).dispatch();
                break;
        }

        // whatever happened it should close
        dismiss();
    }

    /**
     * Back is always consumed; the dialog closes through its own animation instead of the default
     * back handling.
     */
    @Override public boolean onBackPressed() {
        if (isFinishing) return true;
        dismiss();
        return true;
    }

    /**
     * Runs once only. It puts the placeholders back in place of the clickable twins for the
     * current page, then slides the dialog down and finishes the activity.
     */
    private void dismiss() {
        if (isFinishing) return;
        isFinishing = true;

        // Remove clickable text and show normal
        if (currentPage == 2) {
            gotItClickable.setVisibility(View.INVISIBLE);
            gotIt.setVisibility(View.VISIBLE);

            copyImageVisible.setVisibility(View.INVISIBLE);
            copyImage.setVisibility(View.VISIBLE);
        } else {
            skip.setVisibility(View.VISIBLE);
            skipClickable.setVisibility(View.INVISIBLE);
        }

        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0);
        float screenHeight = DeviceInfo.get(getDecorated().activity()).heightPixels;
        ObjectAnimator introAnim = ObjectAnimator.ofFloat(dialog, View.TRANSLATION_Y, 0f, screenHeight);

        if (dialogTransition == null) {
            dialogTransition = new AnimatorSet();
        } else if (dialogTransition.isRunning()) {
            dialogTransition.cancel();
            dialogTransition.removeAllListeners();
        }
        // normal animation
        dialogTransition = new AnimatorSet();
        dialogTransition.setInterpolator(new FastOutLinearInInterpolator());
        // The exit takes 175ms; the intro sets no duration, so it uses the default.
        dialogTransition.setDuration(175L);
        dialogTransition.playTogether(bgAnim, introAnim);
        dialogTransition.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // Finishing with no pending transition means the slide-down is the only exit
                // animation.
                getDecorated().activity().finish();
                getDecorated().activity().overridePendingTransition(0, 0);
            }
        });
        dialogTransition.start();
    }

    /**
     * Called by PagerTabController on page selection; a page reached while the user is dragging
     * counts as a swipe.
     */
    @Override public void onSelected(int newPosition, int scrollState) {
        String newPageName = getDecorators().getTrackPageName(newPosition);
        boolean isViaSwipe = scrollState == ViewPager.SCROLL_STATE_DRAGGING;
        Track.sendActionEvent("market_walkthrough", activeAccess, isViaSwipe ? "swipe" : "not_swipe");

        // bus may be null here, in which case the page-change event is not posted.
        if(bus != null) {
            bus.post(new ViewPagerDecorator.OnTrackPageChange(newPageName));
        }
    }

    @Override public void onReselected(int newPosition) {

    }

    @Override public String getTrackPageName() {
        return getDecorators().getTrackPageName(pager.getCurrentItem());
    }

    @Override public int getLayoutId() {
        return R.layout.screen_market_tutorial;
    }

    /**
     * Every position has the same tracking name.
     */
    @Override public String getTrackPageName(int position) {
        return "market_tutorial";
    }

    @Override public PagerAdapter getPagerAdapter() {
        throw new IllegalStateException("method not implemented");
    }

    @Override public boolean setupTabs(TabLayout tabs) {
        throw new IllegalStateException("method not implemented");
    }

    @Override public void onPageScrollStateChanged(int state) {}

    /**
     * Empty start, cancel and repeat handlers, so subclasses implement only onAnimationEnd.
     */
    public static abstract class OnAnimatorEnd implements Animator.AnimatorListener {

        @Override public void onAnimationStart(Animator animation) {

        }

        @Override public void onAnimationCancel(Animator animation) {

        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
    }

    private static class Holder extends ScreenPagerAdapter.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Three empty Space pages. The pager only supplies scroll progress; the visible content lives
     * in the dialog views.
     */
    private static class Adapter extends ScreenPagerAdapter<Holder> {
        @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new Space(parent.getContext()));
        }

        @Override public void onBindViewHolder(Holder holder, int position) {

        }

        @Override public void onUnbindViewHolder(Holder holder, int position) {

        }

        @Override public int getCount() {
            return 3;
        }
    }

    /**
     * Holds root, placeholder and twin weakly; when a reference has been cleared, the work that
     * needs it is skipped.
     */
    private class ReplaceViewListener extends OnAnimatorEnd {
        private WeakReference<View> weakRoot;
        private WeakReference<View> weakHideView;
        private WeakReference<View> weakShowView;

        public ReplaceViewListener(View root, View hideView, View showView) {
            weakRoot = new WeakReference<>(root);
            weakHideView = new WeakReference<>(hideView);
            weakShowView = new WeakReference<>(showView);
        }

        @Override public void onAnimationEnd(Animator animation) {
            int[] loc = new int[2];

            FrameLayout root = (FrameLayout)weakRoot.get();
            View hideView = weakHideView.get();
            if (hideView != null) {
                // The location is read before hiding. If the placeholder is gone, loc stays (0,0)
                // and the twin is placed at the origin.
                hideView.getLocationInWindow(loc);
                hideView.setVisibility(View.INVISIBLE);
            }

            View showView = weakShowView.get();
            if (showView != null) {
                // The twin's current parent must be a FrameLayout, or the cast throws.
                FrameLayout parent = (FrameLayout)showView.getParent();
                parent.removeView(showView);

                if (root != null) {
                    // Added as the last child, so it draws above the other children of root.
                    root.addView(showView, root.getChildCount());
                    showView.setX(loc[0]);
                    // Subtracts the status bar height from the placeholder's window y before using
                    // it as the twin's y in root.
                    showView.setY(loc[1] - DeviceInfo.get(showView.getContext()).statusBarHeight);
                    showView.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showView.setElevation(Tools.dp2px(24));
                    }
                }
            }
        }
    }

    /**
     * Holds the decorator weakly. Each step is wrapped in catch Throwable, so a cleared reference
     * or failing view call is silently dropped.
     */
    public static class MarketCallback implements Callback {
        WeakReference<MarketTutorialDecorator> decoratorRef;

        public MarketCallback(MarketTutorialDecorator decorator) {
            decoratorRef = new WeakReference<>(decorator);
        }

        @Override public void onSuccess() {
            try {
                final List<View> views = decoratorRef.get().marketViews;
                // Fades the market views from 0 to 1 over 500ms after a 150ms delay.
                final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
                anim.setDuration(500);
                anim.setStartDelay(150);
                anim.setInterpolator(new LinearOutSlowInInterpolator());

                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            float value = (Float)animation.getAnimatedValue();
                            ViewCollections.set(views, View.ALPHA, value);
                        } catch (Throwable failedToAnimate) {
                        }
                    }
                });

                anim.addListener(new OnAnimatorEnd() {
                    @Override public void onAnimationEnd(Animator animation) {
                        try {
                            // After the fade the switch is turned on and the scroll step takes
                            // over the market views' alpha. The overlay is then changed from white
                            // to the backdrop colour.
                            decoratorRef.get().marketSwitch.setChecked(true);
                            decoratorRef.get().isStartingAnimation = false;
                            decoratorRef.get().fullImage
                                    .setOverlay(new ColorDrawable(decoratorRef.get().getDecorated().activity()
                                            .getResources().getColor(R.color.colorBackdropOverlay)));
                        } catch (Throwable ignore) {}
                    }
                });

                anim.start();
            } catch (Throwable tImport) {}
        }

        /**
         * A failed load does nothing, so the market fade-in and the end-of-fade changes do not
         * run.
         */
        @Override public void onError(Exception e) {
        }
    }

    /**
     * Waits for a layout pass where the scroll view, fullImage and cardImage all have a positive
     * width, then removes itself. It sets each text view to the scroll view's width so that one
     * scroll width shows one text.
     */
    private ViewTreeObserver.OnGlobalLayoutListener matchTextSizeOnGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
            if (scrolling_text == null) return;

            if (scrolling_text.getWidth() > 0
                    && fullImage.getWidth() > 0
                    && cardImage.getWidth() > 0) {
                scrolling_text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                text_1.getLayoutParams().width = scrolling_text.getWidth();
                text_2.getLayoutParams().width = scrolling_text.getWidth();
                text_3.getLayoutParams().width = scrolling_text.getWidth();

                text_1.requestLayout();
                text_2.requestLayout();
                text_3.requestLayout();
            }
        }
    };
}
