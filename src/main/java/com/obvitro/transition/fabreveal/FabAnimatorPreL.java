/*
 * Swaps visibility of the button and revealed view at once, with no animation, then calls the
 * listener's end callback with a null animator, which listeners must tolerate.
 */
package com.obvitro.transition.fabreveal;

import android.animation.Animator;
import android.view.View;

public class FabAnimatorPreL extends FabAnimator {
    @Override
    void revealOn(View fab, View revealed, Animator.AnimatorListener l) {
        fab.setVisibility(View.INVISIBLE);
        revealed.setVisibility(View.VISIBLE);
        l.onAnimationEnd(null);
    }

    @Override
    void revealOff(View fab, View revealed, Animator.AnimatorListener l) {
        fab.setVisibility(View.VISIBLE);
        revealed.setVisibility(View.INVISIBLE);
        l.onAnimationEnd(null);
    }
}
