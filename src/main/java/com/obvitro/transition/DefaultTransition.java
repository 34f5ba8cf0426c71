/*
 * Visibility transition that animates views for one of four kinds of screen change, chosen by
 * type. For each appearing or disappearing view, onAppear or onDisappear first asks the optional
 * Listener for an animator and otherwise uses createAnimator's default for the type. Each call
 * also adds a ResetView to the transition, which restores that view's alpha, scale and translation
 * once the transition ends, is cancelled or is paused. The status bar background is excluded in
 * every instance.
 */
package com.obvitro.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Default visibility transition for exit, enter, return and reenter.
 * A {@link Listener} may supply a custom animator, otherwise a default one
 * is created. The view's alpha, scale and translation are reset afterwards.
 **/
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DefaultTransition extends Visibility {

    public static final int EXIT = 1;
    public static final int ENTER = 2;
    public static final int RETURN = 3;
    public static final int REENTER = 4;
    private static final int[] EXCLUDED_VIEWS = new int[]{
            android.R.id.statusBarBackground,
    };
    private Listener listener;
    private int type;

    /**
     * Used when inflated from XML: type stays 0 and there is no listener, so createAnimator
     * returns null for every view.
     */
    public DefaultTransition(Context context, AttributeSet attrs) {
        super();
        excludeDefaultViews();
    }

    public DefaultTransition(int type, Listener l) {
        this.listener = l;
        this.type = type;

        // EXIT and RETURN take DURATION_DISAPPEAR, ENTER and REENTER take DURATION_APPEAR; any
        // other type keeps the transition's default duration and interpolator.
        switch (type) {
            case EXIT:
            case RETURN:
                setDuration(AnimDefaults.DURATION_DISAPPEAR).setInterpolator(AnimDefaults.INTERPOLATOR_APPEAR);
                break;
            case ENTER:
            case REENTER:
                setDuration(AnimDefaults.DURATION_APPEAR).setInterpolator(AnimDefaults.INTERPOLATOR_DISAPPEAR);
                break;
        }

        excludeDefaultViews();
    }

    private void excludeDefaultViews() {
        for (int view : EXCLUDED_VIEWS) {
            excludeTarget(view, true);
        }
    }

    /**
     * After this, onAppear and onDisappear use only the default animators.
     */
    public void clearListener() {
        this.listener = null;
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        Animator custom = null;

        if (listener != null) {
            custom = listener.onTransition(this, type, sceneRoot, view, startValues, endValues);
        }

        Animator anim = custom == null ? createAnimator(view) : custom;
        // One ResetView per animated view is added to this transition, so each view's properties
        // are restored when the whole transition stops.
        addListener(new ResetView(view));

        return anim;
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        Animator custom = null;

        if (listener != null) {
            custom = listener.onTransition(this, type, sceneRoot, view, startValues, endValues);
        }

        Animator anim = custom == null ? createAnimator(view) : custom;
        addListener(new ResetView(view));

        return anim;
    }


    /**
     * EXIT fades out while shrinking to 75% and REENTER reverses that. ENTER slides in from the
     * right by the view's width, e.g. translationX 1080 to 0 for a 1080 px wide view, and RETURN
     * slides back out. Unknown types give null.
     */
    private Animator createAnimator(View view) {
        AnimatorSet set = null;

        switch (type) {

            case EXIT:
                set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f),
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, .75f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, .75f)
                );
                return set;

            case ENTER:
                return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getWidth(), 0f);

            case RETURN:
                return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, view.getWidth());

            case REENTER:
                set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                        ObjectAnimator.ofFloat(view, View.SCALE_X, .75f, 1f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, .75f, 1f)
                );
                return set;

            default:
                return null;
        }
    }

    /**
     * Returns an animator with a single value that touches no view property; a Listener can return
     * it so the default animator is not used.
     */
    public static Animator createNoAnimation(View v) {
        return ValueAnimator.ofFloat(1.0f);
    }

    /**
     * Returning null from onTransition selects the default animator for the type.
     */
    public interface Listener {
        /**
         * @see {@link #ENTER}
         * @see {@link #EXIT}
         * @see {@link #REENTER}
         * @see {@link #RETURN}
         */
        Animator onTransition(Transition transition, int type, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues);
    }

    public abstract static class OnTransitionEnd extends TransitionListenerAdapter {

        /**
         * Weak, so the pending listener does not keep the view alive; a collected view skips the
         * callback.
         */
        private final WeakReference<View> weakView;

        public OnTransitionEnd(View view) {
            this.weakView = new WeakReference<View>(view);
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            reset(transition);
        }

        @Override
        public void onTransitionCancel(Transition transition) {
            reset(transition);
        }

        @Override
        public void onTransitionPause(Transition transition) {
            reset(transition);
        }

        private void reset(Transition transition) {
            // Removing itself first makes the callback run at most once per listener, whichever of
            // end, cancel or pause comes first.
            transition.removeListener(this);

            View view = weakView.get();
            if (view != null) {
                onTransitionEnd(view);
            }
        }

        protected abstract void onTransitionEnd(View view);
    }

    public static class TransitionListenerAdapter implements TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }

    public static class ResetView extends OnTransitionEnd {
        public ResetView(View view) {
            super(view);
        }

        @Override
        protected void onTransitionEnd(View view) {
            // Undoes every property the default animators change, so a view left faded, scaled or
            // shifted by an interrupted transition is shown normally.
            view.setAlpha(1.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }
    }
}
