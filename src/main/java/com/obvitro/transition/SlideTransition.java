/*
 * Slides the view up by one display height on enter and back down on return. It extends
 * TranslucentTransition, so it keeps the transparent window and the reenter and exit handling of
 * that class.
 */
package com.obvitro.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.deviceinfo.DeviceInfo;

public class SlideTransition extends TranslucentTransition {

    @Override
    public Animator onEnter(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        // Height comes from DeviceInfo for the parent, so the offset follows the screen the view
        // is on.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, DeviceInfo.get(parent).heightPixels, 0);
    }

    @Override
    public Animator onReturn(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, DeviceInfo.get(parent).heightPixels);
    }
}
