package com.obvitro.transition.fabreveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Turns a floating action button into a view that grows out of it, and back. How the view is
 * revealed depends on the platform (see the subclasses); the overlay behind the view fades in and
 * out here.
 */
abstract class FabAnimator {
    static final Interpolator REVEAL_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * Milliseconds, as Animator durations are.
     */
    static final long DEFAULT_REVEAL_DURATION = 300;

    abstract void revealOn(View fab, View revealed, Animator.AnimatorListener l);

    abstract void revealOff(View fab, View revealed, Animator.AnimatorListener l);

    long getRevealAnimationDuration() {
        return DEFAULT_REVEAL_DURATION;
    }

    /**
     * The fab's centre in the coordinates of the revealed view.
     */
    int getCenterX(View fab, View revealed) {
        int[] fabLocation = new int[2];
        int[] revealedLocation = new int[2];
        fab.getLocationOnScreen(fabLocation);
        revealed.getLocationOnScreen(revealedLocation);
        // Halves round down. Example: fab at screen x 900, width 112, revealed view at x 0 gives
        // 956.
        return fabLocation[0] - revealedLocation[0] + fab.getWidth() / 2;
    }

    int getCenterY(View fab, View revealed) {
        int[] fabLocation = new int[2];
        int[] revealedLocation = new int[2];
        fab.getLocationOnScreen(fabLocation);
        revealed.getLocationOnScreen(revealedLocation);
        return fabLocation[1] - revealedLocation[1] + fab.getHeight() / 2;
    }

    /**
     * The fab goes away and the view grows out of it; the overlay fades in. Nothing happens when
     * the view is already shown.
     */
    final void transformTo(final View fab, final View revealed, final View overlay) {
        // Makes repeated calls no-ops while the view is shown.
        if (revealed.getVisibility() == View.VISIBLE) {
            return;
        }
        if (overlay != null) {
            // Stops a fade-out still running and starts from transparent; setListener(null) drops
            // its listener, so it can't hide the overlay after it shows again.
            overlay.animate().cancel();
            overlay.setAlpha(0f);
            overlay.setVisibility(View.VISIBLE);
            overlay.animate().alpha(1f).setDuration(getRevealAnimationDuration()).setListener(null).start();
        }
        // the subclasses tell the listener (or hand it to the reveal animator), so it can't be null
        revealOn(fab, revealed, new AnimatorListenerAdapter() { });
        // the reveal starts at the fab's size, covering it
        fab.setVisibility(View.INVISIBLE);
    }

    /**
     * The view shrinks back into the fab, which shows again; the overlay fades out. Nothing happens
     * when the view is not shown.
     */
    final void transformFrom(final View fab, final View revealed, final View overlay) {
        if (revealed.getVisibility() != View.VISIBLE) {
            return;
        }
        if (overlay != null) {
            overlay.animate().cancel();
            // The overlay fades out in half the reveal time.
            overlay.animate().alpha(0f).setDuration(getRevealAnimationDuration() / 2)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            overlay.setVisibility(View.GONE);
                        }
                    }).start();
        }
        revealOff(fab, revealed, new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // INVISIBLE, not GONE, so the view keeps its size for the next reveal. The fab
                // shows only once the view has shrunk over it, and transformTo works again
                // afterwards.
                revealed.setVisibility(View.INVISIBLE);
                fab.setVisibility(View.VISIBLE);
            }
        });
    }
}
