package com.obvitro.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.deviceinfo.DeviceInfo;

public class Slide2Transition extends AbstractTransition {

    public Slide2Transition() {}

    @Override
    public Animator onEnter(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        // The start offset is the display height in pixels, e.g. 1920 on a 1920-pixel-tall screen,
        // so the view starts that far below its final spot.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, DeviceInfo.get(parent).heightPixels, 0);
    }

    @Override
    public Animator onReturn(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, DeviceInfo.get(parent).heightPixels);
    }
}
