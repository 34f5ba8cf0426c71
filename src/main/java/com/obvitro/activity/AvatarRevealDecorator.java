/*
 * Plays entry and exit animations around the decorated activity's content. On a fresh create it
 * hides the content root, waits for the first layout, then, from the point in the intent extras,
 * either reveals the header in a circle while the backdrop scales up from 64 dp (API 21 and up) or
 * slides the root up from the screen bottom. A back press plays the reverse, shrinking toward the
 * avatar view in the last presenter's activity or sliding down, and finishes the activity when
 * that ends. The static helpers and interpolators keep the backdrop's scale in step with the
 * reveal radius.
 */
package com.obvitro.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.filters.ui.OpenEditUtils;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.viewpager.ScreenPagerAdapter;
import com.r0adkll.slidr.widget.SliderPanel;

public class AvatarRevealDecorator extends ActivityDeco {


    public static final int MS_300 = 300;
    public static final int MS_200 = 200;
    public static final int MS_100 = 100;

    /**
     * Multiplies the durations built from it; 1 keeps them nominal, a larger value stretches each
     * of them while unscaled delays such as MS_100 stay fixed.
     */
    private static final int SLOW_DOWN_FACTOR = 1;
    private static final int ANIM_DURATION_REVEAL = MS_300 * SLOW_DOWN_FACTOR;
    private static final int ANIM_DURATION_BG = MS_200 * SLOW_DOWN_FACTOR;
    private static final int ANIM_DURATION_TOOLBAR = MS_300 * SLOW_DOWN_FACTOR;
    public static final Interpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final Interpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    @BindView(R.id.backdrop)
    ImageView backdrop;
    @BindView(R.id.appbar)
    View header;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    private FrameLayout rootLayout;
    private int startY;
    private int startX;
    private Animator exitAnimator;
    private View dimView;
    protected Unbinder unbinder;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The content root is cast to FrameLayout; the rest of this class animates its visibility,
        // background colour and Y position.
        rootLayout = (FrameLayout) getDecorated().findViewById(android.R.id.content);
        SliderPanel slidr = Tools.findSlidrPanel(rootLayout);
        // The first child of the Slidr panel is kept as the dim view so it can be hidden while
        // content animates and shown again afterwards.
        if (slidr != null) dimView = slidr.getChildAt(0);

        FrameLayout child = (FrameLayout) rootLayout.findViewById(R.id.stacks_root);
        // Views are bound from the second child of stacks_root when that layout exists, otherwise
        // from the whole content root; the animations below need backdrop, header, toolbar and
        // recycler bound first.
        unbinder = ButterKnife.bind(this, child != null ? child.getChildAt(1) : rootLayout);

        // Only a fresh create animates; after a restore the root simply takes the colour the entry
        // animation would end on.
        if (savedInstanceState == null) {
            Bundle extras = getDecorated().getIntent().getExtras();
            final int x = extras.getInt("Navigate.KEY_X", 0);
            final int y = extras.getInt("Navigate.KEY_Y", 0);
            startX = x;
            startY = y;

            // Hidden so no frame of the finished layout shows before the animation starts.
            rootLayout.setVisibility(View.INVISIBLE);
            if (dimView != null) dimView.setVisibility(View.INVISIBLE);

            // start the animation once the layout has been measured
            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the entry animation run once, on the first
                    // layout pass, when view sizes and window positions are known.
                    rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    animateActivity(x, y);
                }
            });
        } else {
            rootLayout.setBackgroundColor(getDecorated().getResources().getColor(R.color.colorPrimary));
        }

    }

    private void animateActivity(int x, int y) {
        // ViewAnimationUtils.createCircularReveal exists from API 21 (Lollipop), so older versions
        // get the slide instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            avatarRevealAndStuff(x, y);
        else
            slideFromBottomActivity();
    }


    @TargetApi(21)
    private void avatarRevealAndStuff(int x, int y) {

        int[] loc = new int[2];
        backdrop.getLocationInWindow(loc);
        // top is the window y of the backdrop's vertical centre.
        int top = loc[1] + backdrop.getHeight() / 2;
        // Start scale that shrinks the backdrop's width to 64 dp; for example a 1080 px wide
        // backdrop with dp2px(64) returning 192 gives about 0.178.
        float scale = (float) Tools.dp2px(64) / backdrop.getWidth();

        View toolbarUp = toolbar.getChildAt(0);
        View toolbarDown = null;
        if (toolbar.getChildCount() > 1)
            toolbarDown = toolbar.getChildAt(1);


        // initial states
        rootLayout.setVisibility(View.VISIBLE);
        // Everything except the header starts transparent and fades in; pivots at the backdrop
        // centre make it scale in place.
        recyclerView.setAlpha(0);
        toolbarUp.setAlpha(0);
        backdrop.setPivotX(backdrop.getWidth() / 2);
        backdrop.setPivotY(backdrop.getHeight() / 2);
        if (toolbarDown != null) toolbarDown.setAlpha(0);

        // reveal anim
        float startRadius = backdrop.getHeight() * scale * 0.5f;
        float endRadius = Tools.findFinalRadius(new RectF(loc[0], loc[1], loc[0] + backdrop.getWidth(), loc[1] + backdrop.getHeight()), new PointF(startX, startY));
        // Centred on the x, y taken from the extras, which equal startX and startY.
        Animator reveal = ViewAnimationUtils.createCircularReveal(header, x, y, startRadius, endRadius);
        reveal.setDuration(ANIM_DURATION_REVEAL);
        reveal.setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);

        // avatar position and scale
        float deltaY = startY - top;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f);
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(View.Y, deltaY, 0f);
        Animator avatar = ObjectAnimator.ofPropertyValuesHolder(backdrop, scaleX, scaleY, translateY);
        // Scale and move follow the reveal's radius through AvatarScaleInterpolator rather than
        // raw time, so the backdrop reaches full size once the circle's diameter equals its width.
        avatar.setDuration(ANIM_DURATION_REVEAL)
                .setInterpolator(new AvatarScaleInterpolator((Interpolator) reveal.getInterpolator(), startRadius, endRadius, backdrop.getWidth()));


        // Fades the root background from 0, fully transparent, to colorPrimary; ArgbEvaluator
        // blends each colour channel, where plain int interpolation would pass through unrelated
        // colours.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(rootLayout, "backgroundColor", 0, getDecorated().getResources().getColor(R.color.colorPrimary));
        bgAnim.setDuration(ANIM_DURATION_BG);
        bgAnim.setEvaluator(new ArgbEvaluator());
        bgAnim.setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);

        ObjectAnimator toolbarAnim = null;
        Animator toolbarDownAnim1 = null;
        toolbarAnim = ObjectAnimator.ofFloat(toolbarUp, View.ALPHA, 0f, 1f);
        toolbarAnim.setDuration(ANIM_DURATION_TOOLBAR).setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);
        // The toolbar children and the list wait 100 ms, a delay not scaled by SLOW_DOWN_FACTOR,
        // so they appear after the reveal has begun.
        toolbarAnim.setStartDelay(MS_100);
        if (toolbarDown != null) {
            toolbarDownAnim1 = ObjectAnimator.ofFloat(toolbarDown, View.ALPHA, 0f, 1f);
            toolbarDownAnim1.setDuration(ANIM_DURATION_TOOLBAR).setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);
            toolbarDownAnim1.setStartDelay(MS_100);
        }

        Animator recyclerAnim = ObjectAnimator.ofFloat(recyclerView, View.ALPHA, 0f, 1f);
        recyclerAnim.setDuration(ANIM_DURATION_TOOLBAR).setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);
        recyclerAnim.setStartDelay(MS_100);


        AnimatorSet set = new AnimatorSet();
        // All animators start together; only their durations and start delays set their timing.
        AnimatorSet.Builder with = set.play(reveal).with(bgAnim).with(avatar).with(toolbarAnim).with(recyclerAnim);
        if (toolbarDownAnim1 != null) with.with(toolbarDownAnim1);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Shown only once the content is fully in place.
            @Override
            public void onAnimationEnd(Animator animation) {
                // NOTE dim view is behind slidr
                if (dimView != null) dimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    private void slideFromBottomActivity() {
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(getDecorated().getResources().getColor(R.color.colorPrimary));

        // Entry before Lollipop: the root moves from the bottom edge, at the screen height in
        // pixels, up to Y 0.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(rootLayout, View.Y, DeviceInfo.get(getDecorated()).heightPixels, 0);
        slideUp.setDuration(ANIM_DURATION_REVEAL);
        slideUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // NOTE dim view is behind slidr
                if (dimView != null) dimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideUp.start();

    }

    private void exitActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            circularExitActivity();
        else
            exitFromTopActivity();
    }

    @TargetApi(21)
    private void circularExitActivity() {

        // With no presenter to return to, the activity finishes without an exit animation.
        Presenter presenter = Tools.findLastPresenter(getDecorated());
        if (presenter == null) {
            getDecorated().finish();
            return;
        }
        MainActivity main = (MainActivity) presenter.activity();
        // Without the presenter's activity there is no avatar to track, so finish without animation.
        if (main == null) {
            getDecorated().finish();
            return;
        }

        int track = R.id.avatar;
        View companion;
        // On the home tab the avatar is looked up in the pager's current primary item, elsewhere
        // directly in the main activity; if it is not found, companion stays null and
        // circularHideAvatar shrinks toward (0, 0).
        if (main.isHome()) {
            // on home tab
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            ScreenPagerAdapter adapter = (ScreenPagerAdapter) pager.getAdapter();
            companion = adapter.getPrimary().itemView.findViewById(track);
        } else {
            companion = main.findViewById(track);
        }


        View toolbarUp = toolbar.getChildAt(0);
        View toolbarDown = null;
        if (toolbar.getChildCount() > 1)
            toolbarDown = toolbar.getChildAt(1);

        // Reverse of the entry background fade, delayed 100 ms so the colour holds while the
        // shrink starts.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(rootLayout, "backgroundColor", getDecorated().getResources().getColor(R.color.colorPrimary),
                0);
        bgAnim.setDuration(MS_300 * SLOW_DOWN_FACTOR);
        bgAnim.setStartDelay(100 * SLOW_DOWN_FACTOR);
        bgAnim.setEvaluator(new ArgbEvaluator());
        bgAnim.setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);

        ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(toolbarUp, View.ALPHA, 1f, 0f);
        // A third of 300 ms, so the toolbar children vanish in 100 ms, well before the 400 ms
        // shrink ends.
        toolbarAnim.setDuration(ANIM_DURATION_TOOLBAR / 3).setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);
        ObjectAnimator toolbarAnim2 = null;
        if (toolbarDown != null) {
            toolbarAnim2 = ObjectAnimator.ofFloat(toolbarDown, View.ALPHA, 1f, 0f);
            toolbarAnim2.setDuration(ANIM_DURATION_TOOLBAR / 3).setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);
        }

        Animator recyclerAnim = ObjectAnimator.ofFloat(recyclerView, View.ALPHA, 1f, 0f);
        recyclerAnim.setDuration(ANIM_DURATION_TOOLBAR).setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);


        AnimatorSet set = new AnimatorSet();
        // The shrink lasts 400 ms, but EndEarlyInterpolator(0.75) completes it at 300 ms and holds
        // the end state for the rest.
        AnimatorSet.Builder builder = circularHideAvatar(set, companion, backdrop, header, null, 400 * SLOW_DOWN_FACTOR, new EndEarlyInterpolator(0.75f, LINEAR_OUT_SLOW_IN_INTERPOLATOR));
        builder.with(bgAnim).with(toolbarAnim).with(recyclerAnim);
        if (toolbarAnim2 != null) builder.with(toolbarAnim2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (dimView != null) dimView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The root is hidden before finishing, and the pending transition is set to 0, 0
                // so no system animation plays after the custom one.
                if (rootLayout != null) rootLayout.setVisibility(View.GONE);

                getDecorated().finish();
                getDecorated().overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
        // Kept so backPressed can ignore further presses while the exit is running.
        exitAnimator = set;
    }

    private void exitFromTopActivity() {
        // Slides the root from its current Y down to the screen height, off the bottom edge.
        exitAnimator = ObjectAnimator.ofFloat(rootLayout, View.Y, rootLayout.getY(), DeviceInfo.get(getDecorated()).heightPixels);
        exitAnimator.setDuration(ANIM_DURATION_REVEAL);
        exitAnimator.setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (dimView != null) dimView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (rootLayout != null) rootLayout.setVisibility(View.GONE);
                getDecorated().finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        exitAnimator.start();
    }

    @Override
    public boolean backPressed() {
        // The back press is always consumed, so ActivityDecorators never asks later decorators; a
        // repeat during the exit is ignored, otherwise the exit starts and the activity finishes
        // when it ends.
        if (exitAnimator != null && exitAnimator.isRunning()) return true;
        exitActivity();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the entry point under the same keys the intent extras use.
        outState.putInt("Navigate.KEY_X", startX);
        outState.putInt("Navigate.KEY_Y", startY);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the ButterKnife views and drops view and animator references before the base
        // class's onDestroy.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        dimView = null;
        rootLayout = null;
        exitAnimator = null;

        super.onDestroy();
    }

    /*
    Static helper functions
     */

    @TargetApi(21)
    public static AnimatorSet.Builder circularHideAvatar(AnimatorSet set, View companion, View toAnimate, View secondaryReveal, Animator.AnimatorListener listener, int duration, Interpolator interpolator) {

        // Shrinks secondaryReveal from a radius spanning the companion's centre to the avatar
        // rectangle down to 32 dp, while toAnimate scales to 64 dp wide and moves onto that
        // centre, so the final circle and avatar match in size.
        RectF avatarRect = Tools.findViewRect(toAnimate);
        // A null companion makes the focal point the window origin.
        PointF focalPointSecondary = companion != null ? Tools.findViewCenter(companion) : new PointF(0, 0);

        float startRadius = Tools.findFinalRadius(avatarRect, focalPointSecondary);
        float endRadius = Tools.dp2px(32);
        float scale = (float) Tools.dp2px(64) / toAnimate.getWidth();

        Animator secondaryRevealAnimator = ViewAnimationUtils.createCircularReveal(secondaryReveal, (int) focalPointSecondary.x, (int) focalPointSecondary.y, startRadius, endRadius);
        secondaryRevealAnimator.setDuration(duration);
        secondaryRevealAnimator.setInterpolator(interpolator);
        if (listener != null) secondaryRevealAnimator.addListener(listener);

        // deltaY2 is how far the avatar's centre must move down to reach the focal point; the Y
        // property runs from 0 to it.
        float deltaY2 = focalPointSecondary.y - avatarRect.centerY();
        Animator secondaryAvatar = ObjectAnimator.ofPropertyValuesHolder(toAnimate,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale),
                PropertyValuesHolder.ofFloat(View.Y, 0f, deltaY2));

        secondaryAvatar.setDuration(duration)
                .setInterpolator(new AvatarScaleInterpolator((Interpolator) secondaryRevealAnimator.getInterpolator(), startRadius, endRadius, toAnimate.getWidth()));

        // Returning the builder lets the caller add more animators to play together with these two
        // in the same set.
        return set.play(secondaryRevealAnimator).with(secondaryAvatar);
    }

    /**
     * Compresses the wrapped interpolator into the first endAfter share of the animation and holds
     * its final value after; with endAfter 0.75, input 0.375 maps to 0.5 and any input from 0.75
     * on maps to 1.
     */
    public static class EndEarlyInterpolator implements Interpolator {
        float endAfter;
        Interpolator interpolator;

        public EndEarlyInterpolator(float endAfter, Interpolator interpolator) {
            this.endAfter = endAfter;
            this.interpolator = interpolator;
        }

        @Override
        public float getInterpolation(float input) {
            return interpolator.getInterpolation(
                    OpenEditUtils.clamp(input / endAfter, 0f, 1f));
        }
    }


    /**
     * Delays the wrapped interpolator until startAfter and stretches it over the rest; with
     * startAfter 0.25, input 0.625 maps to 0.375 / 0.75 = 0.5, and anything below 0.25 maps to 0.
     */
    public static class StartLateInterpolator implements Interpolator {
        float startAfter;
        Interpolator interpolator;

        public StartLateInterpolator(float startAfter, Interpolator interpolator) {
            this.startAfter = startAfter;
            this.interpolator = interpolator;
        }

        @Override
        public float getInterpolation(float input) {
            return interpolator.getInterpolation(
                    OpenEditUtils.clamp((input - startAfter) / (1 - startAfter), 0f, 1f));
        }
    }

    /**
     * Turns animation time into avatar scale progress by following the circle's radius instead of
     * the clock.
     */
    public static class AvatarScaleInterpolator implements Interpolator {
        float startRadius;
        float endRadius;

        float halfWidth;
        float radiusDiff;

        Interpolator circularInterpolator;

        boolean inverted;

        public AvatarScaleInterpolator(Interpolator circularInterpolator, float startRadius, float endRadius, float width) {
            this.circularInterpolator = circularInterpolator;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.halfWidth = width / 2;

            radiusDiff = endRadius - startRadius;

            // inverted marks a shrinking circle, as in circularHideAvatar.
            inverted = startRadius > endRadius;
        }

        @Override
        public float getInterpolation(float input) {
            // t passes through the same interpolator the reveal uses, so r is the reveal's radius
            // at this moment.
            float t = circularInterpolator.getInterpolation(input);
            float r = startRadius + radiusDiff * t;
            float interpolated;
            // Shrinking: 0 while r is at least halfWidth, rising to 1 as r falls to endRadius
            // (endRadius 96, halfWidth 540, r 318 gives 1 - 222/444 = 0.5); growing: fraction of
            // the way from startRadius to halfWidth (startRadius 32, halfWidth 540, r 286 gives
            // 254/508 = 0.5).
            if (inverted)
                interpolated = 1f - (r - endRadius) / (halfWidth - endRadius);
            else
                interpolated = (r - startRadius) / (halfWidth - startRadius);
            // The clamp holds the result at 0 or 1 whenever r lies outside the span between
            // halfWidth and the far radius.
            return OpenEditUtils.clamp(interpolated, 0f, 1f);
        }
    }
}
