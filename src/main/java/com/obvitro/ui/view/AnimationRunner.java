/*
 * Overlay view that draws short drawable animations above other content, so an effect can appear
 * anywhere in the activity no matter which parent holds the view that triggered it. A caller gets
 * the runner through get and passes a BaseAnimation to animate. animate links the animation to
 * this view, adds it to animations and starts its ValueAnimator. On each frame the animator passes
 * a clamped fraction to update and schedules a redraw, and onDraw then asks every live animation
 * to draw itself. When an animator ends, its listener removes that animation, and detaching from
 * the window ends and drops all of them.
 */
package com.obvitro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.obvitro.activity.BaseActivity;
import com.obvitro.features.base.R;

import java.util.ArrayList;

/**
 * A view that stays within an activity and is used to draw animations outside of it's bounds
 * Ex: fly a view (like the poprects in like button case) in a different parent view
 */
public class AnimationRunner extends View {

    /**
     * Returns the view with id animation_runner in the activity found for the context, and null if
     * that layout has no such view. When no activity is found, it falls back to a system-service
     * lookup under ANIMATION_RUNNER.
     */
    public static AnimationRunner get(Context context) {
        Activity activity = BaseActivity.findActivity(context);
        if (activity != null) {
            return activity.findViewById(R.id.animation_runner);
        } else {
            return getDeprecated(context);
        }
    }

    @Deprecated
    private static AnimationRunner getDeprecated(Context context) {
        return (AnimationRunner) context.getSystemService(ANIMATION_RUNNER);
    }

    private boolean isAttached = false;

    /**
     * Service name used by getDeprecated: the canonical class name followed by ".instance".
     */
    public static final String ANIMATION_RUNNER = AnimationRunner.class.getCanonicalName() + ".instance";

    public static abstract class BaseAnimation {

        /**
         * Set by animate and cleared when the animator ends. The update listener invalidates
         * through this link, so it must be set before the animator starts.
         */
        AnimationRunner view;

        private final ValueAnimator.AnimatorUpdateListener update = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // Clamps the fraction so update always gets the 0 to 1 range its contract
                // promises, whatever the interpolator produces.
                value = Math.min(Math.max(value, 0), 1);

                update(value);
                // Schedules onDraw for the next frame, so that draw sees the state that update has
                // just computed.
                ViewCompat.postInvalidateOnAnimation(view);
            }
        };

        private final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation is removed before the link is cleared, because the removal goes
                // through view. onDetachedFromWindow relies on this callback running from end().
                view.animations.remove(BaseAnimation.this);
                view = null;
            }
        };

        public final ValueAnimator animator;

        /**
         * The constructor is private, so only classes nested in AnimationRunner can extend this
         * one. Every animation runs from 0 to 1 over 666 ms with a fast-out-slow-in curve, and
         * callers can change these settings through the public animator field before calling
         * animate.
         */
        private BaseAnimation() {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(666L);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.addUpdateListener(update);
            animator.addListener(listener);
        }

        /**
         * You should update value, but wait on view animation to invalidate stuff - auto purge
         * value will be in 0 -> 1 range, use interpolator in your custom animation to correct it
         */
        abstract void update(float value);
        abstract void draw(Canvas canvas);
    }

    public static abstract class BaseDrawableAnimation extends BaseAnimation {

        final Drawable drawable;

        protected BaseDrawableAnimation(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * Applies the current bounds and alpha before each draw, so the drawable reflects the
         * latest update value.
         */
        final void draw(Canvas canvas) {
            setDrawable();
            drawable.draw(canvas);
        }

        /**
         * Scale your drawable here, nulls can happen here so protect yourself from it
         */
        abstract void setDrawable();
    }

    public static class PopAnimation extends BaseDrawableAnimation {

        // temp
        float scale, alpha;

        // constants
        final int centerX, centerY;

        public PopAnimation(Drawable drawable, int centerX, int centerY) {
            super(drawable);
            this.centerX = centerX;
            this.centerY = centerY;
        }

        /**
         * Splits the run into thirds: the drawable fades in while growing from 0.8 to 1.0, holds,
         * then fades out while growing to 1.2. At value 0.165, p is 0.5, which gives alpha 0.5 and
         * scale 0.9. At 0.83, p is about 0.515, which gives scale about 1.10 and alpha about 0.48.
         */
        @Override
        void update(float value) {
            if (value < 0.33f) { // first third -> grow
                float p = value / 0.33f;
                alpha = 1 * p;
                scale = 0.8f + 0.2f * p;
            } else if (value < 0.66f) { // 2nd -> static
                scale = 1;
                alpha = 1;
            } else if(value < 1) { // last -> shrink
                // The last third ends at 0.99, so values between 0.99 and 1 give p above 1 and a
                // slightly negative alpha, which setDrawableAlpha clamps to 0.
                float p = (value - 0.66f) / 0.33f;
                scale = 1 + 0.2f * p;
                alpha = 1 - 1 * p;
            } else { // 100%
                scale = 1.2f;
                alpha = 0;
            }
        }

        @Override
        void setDrawable() {
            scaleDrawable(drawable, centerX, centerY, scale);
            setDrawableAlpha(drawable, alpha);
        }
    }

    public AnimationRunner(Context context) {
        super(context);
    }

    public AnimationRunner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationRunner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimationRunner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Links the animation before starting it, because the first update callback invalidates
     * through that link. The invalidate call requests a draw before the first animator frame
     * arrives.
     */
    public void animate(BaseAnimation animation) {
        animation.view = this;

        animations.add(animation);
        animation.animator.start();
        invalidate();
    }

    public void animatePop(@DrawableRes int resId, View view) {
        // Any Throwable, such as one from an unknown resource id, is swallowed, and the pop is
        // then simply not shown.
        try {
            // Converts the target's center into this runner's coordinates by subtracting the two
            // window positions. For example, a 40x20 view at window position (100, 300) over a
            // runner at (0, 50) has its center at (120, 260).
            view.getLocationInWindow(viewTempLocation);
            getLocationInWindow(myTempLocation);
            animate(new PopAnimation(
                    getResources().getDrawable(resId),
                    (viewTempLocation[0] - myTempLocation[0]) + (view.getWidth() / 2),
                    (viewTempLocation[1] - myTempLocation[1]) + (view.getHeight() / 2)));
        } catch (Throwable t) {
            // don't care about it
        }
    }

    /**
     * Centers the pop on the last touch recorded by onTouchEvent, which stays at (0, 0) until this
     * view gets a touch. Unlike the other overload, this one lets failures reach the caller.
     */
    public void animatePop(@DrawableRes int resId){
        animate(new PopAnimation(
                getResources().getDrawable(resId),
                lastX,
                lastY));
    }

    /**
     * These arrays are static, so every runner shares them, and they hold values only during a
     * single animatePop call.
     */
    private static final int[] viewTempLocation = new int[2];
    private static final int[] myTempLocation = new int[2];
    /**
     * Centers the bounds on (centerX, centerY), sized to the intrinsic size times scale, and
     * truncates each half-extent. A 48px drawable at scale 0.9 gets a half-extent of 21, so its
     * bounds run from the center minus 21 to the center plus 21.
     */
    private static void scaleDrawable(
        Drawable drawable,
        int centerX, int centerY, float scale) {
        int halfWidth = (int) ((((float)drawable.getIntrinsicWidth() * scale)) / 2.0f);
        int halfHeight = (int) ((((float)drawable.getIntrinsicHeight() * scale)) / 2.0f);
        drawable.setBounds(-halfWidth + centerX, -halfHeight + centerY, halfWidth + centerX, halfHeight + centerY);
    }

    private static void setDrawableAlpha(Drawable drawable, float alpha) {
        // Maps 0 to 1 onto 0 to 255 by truncating and then clamping, so 0.5 becomes 127 and any
        // negative input becomes 0.
        drawable.setAlpha(Math.min(Math.max((int)(alpha * 255), 0), 255));
    }

    /**
     * Holds live animations in start order; onDraw draws them in this order, so later ones appear
     * on top.
     */
    private final ArrayList<BaseAnimation> animations = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas) {
        for(BaseAnimation animation : animations) {
            animation.draw(canvas);
        }
    }

    private int lastX, lastY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records the position before delegating. View.onTouchEvent returns false for a view that
        // isn't clickable, and the rest of that gesture is then not delivered here, so in that
        // case only the down position is kept.
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // purge; iterate a copy since ending an animation removes it from the list
        for(BaseAnimation animation : new ArrayList<>(animations)) {
            animation.animator.end(); // this will unlink the view
            animation.view = null;
        }
        // Empties the list even for any animation whose end callback did not remove it.
        animations.clear();
        isAttached = false;
    }
}
