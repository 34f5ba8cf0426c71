/*
 * Runs a circular reveal, centred on the floating button's position within the revealed view, to
 * show or collapse that view over the button. Showing grows the circle from just past the button's
 * radius at full duration; collapsing shrinks it back at half duration, and the caller's listener
 * receives the animator's callbacks.
 */
package com.obvitro.transition.fabreveal;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

public class FabAnimatorLollipop extends FabAnimator {

    @Override
    void revealOn(View fab, View revealed, Animator.AnimatorListener l) {
        // Integer division happens first, so a 55 px button gives 27 × 1.2 = 32.4.
        float startRadius = fab.getWidth() / 2 * 1.2f;
        // Three quarters of the diagonal, so a 300×400 view ends at a radius of 375.
        float endRadius = (float) Math.hypot(revealed.getWidth(), revealed.getHeight()) * 1.5f / 2;

        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(revealed, getCenterX(fab, revealed), getCenterY(fab, revealed), startRadius, endRadius);

        revealed.setVisibility(View.VISIBLE);

        revealAnimator.setInterpolator(REVEAL_INTERPOLATOR);
        revealAnimator.addListener(l);

        if (revealed.getVisibility() == View.VISIBLE) {
            revealAnimator.setDuration(getRevealAnimationDuration());
            revealAnimator.start();
            revealed.setEnabled(true);

        }
    }

    @Override
    void revealOff(View fab, View revealed, Animator.AnimatorListener l) {
        float startRadius = (float) Math.hypot(revealed.getWidth(), revealed.getHeight());
        float endRadius = fab.getWidth() / 2 * 1.2f;

        // Collapsing starts at half the diagonal, without the 1.5 factor used when showing.
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(revealed, getCenterX(fab, revealed), getCenterY(fab, revealed), startRadius / 2, endRadius);

        revealAnimator.setInterpolator(REVEAL_INTERPOLATOR);
        revealAnimator.addListener(l);

        if (revealed.getVisibility() == View.VISIBLE) {
            revealAnimator.setDuration(getRevealAnimationDuration() / 2);
            revealAnimator.start();
            revealed.setEnabled(true);

        }
    }
}
