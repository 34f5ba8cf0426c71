/*
 * Makes the activity window background transparent on create and hands reenter and exit to
 * DefaultTransition.createNoAnimation. Enter and return are left to AbstractTransition or to
 * subclasses such as SlideTransition.
 */
package com.obvitro.transition;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

@TargetApi(LOLLIPOP)
public class TranslucentTransition extends AbstractTransition {

    public TranslucentTransition() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Done in onCreate so that, wherever this window draws nothing, the activity behind shows
        // through.
        getActivity().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public Animator onReenter(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return DefaultTransition.createNoAnimation(view);
    }

    @Override
    public Animator onExit(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return DefaultTransition.createNoAnimation(view);
    }

}
