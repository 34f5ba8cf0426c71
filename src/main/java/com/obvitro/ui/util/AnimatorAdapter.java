package com.obvitro.ui.util;

import android.animation.Animator;

import androidx.annotation.Nullable;

/**
 * An animator listener that does nothing: subclasses override only the callbacks they need. The
 * animator may be null (some callers end an animation by hand with no animator).
 */
public abstract class AnimatorAdapter implements Animator.AnimatorListener {
    /**
     * Every callback here is empty. A cancelled Animator also reports end, so an onAnimationEnd
     * override runs after a cancel too.
     */
    @Override public void onAnimationStart(@Nullable Animator animation) {
    }

    @Override public void onAnimationEnd(@Nullable Animator animation) {
    }

    @Override public void onAnimationCancel(@Nullable Animator animation) {
    }

    @Override public void onAnimationRepeat(@Nullable Animator animation) {
    }
}
