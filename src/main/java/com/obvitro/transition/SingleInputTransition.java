/*
 * Transition for a single-input screen. It fades the view in on enter and out on return, and hands
 * reenter and exit to DefaultTransition.createNoAnimation. It also reports the system status bar
 * and navigation bar backgrounds as shared-element view ids.
 */
package com.obvitro.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

@TargetApi(LOLLIPOP)
public class SingleInputTransition extends AbstractTransition {

    /**
     * Platform ids from android.R, so they resolve the same in every activity using this
     * transition.
     */
    private static final int[] TRANSITIONS_ID = {
            android.R.id.statusBarBackground,
            android.R.id.navigationBarBackground
    };

    @Override
    public Animator onEnter(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        // Alpha runs from 0 to 1, mirrored by the 1 to 0 fade in onReturn.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
    }

    @Override
    public Animator onReenter(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        // Reenter and exit both use the same helper as TranslucentTransition.
        return DefaultTransition.createNoAnimation(view);
    }

    @Override
    public Animator onExit(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return DefaultTransition.createNoAnimation(view);
    }

    @Override
    public Animator onReturn(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
    }

    @Override
    public int[] getSharedElementTransitionViewIds() {
        return TRANSITIONS_ID;
    }

}
