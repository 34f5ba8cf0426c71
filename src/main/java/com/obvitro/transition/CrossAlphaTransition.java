/*
 * Fades views across screen changes: exit and return take a view's alpha from 1 to 0, while enter
 * and reenter take it from 0 to 1.
 */
package com.obvitro.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * For cross-over transitions, items on the previous screen fade out, and the items on the following
 * screen fade in.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CrossAlphaTransition extends AbstractTransition {

    /**
     * Each call builds a new ObjectAnimator for the given view, so views never share an animator.
     */
    @Override
    public Animator onExit(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return disappear(view);
    }

    @Override
    public Animator onEnter(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return appear(view);
    }

    @Override
    public Animator onReturn(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return disappear(view);
    }

    @Override
    public Animator onReenter(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return appear(view);
    }

    /**
     * No duration or interpolator is set on these animators, and this class does not restore alpha
     * after the fade ends.
     */
    private Animator disappear(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
    }

    private Animator appear(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
    }
}
