/*
 * Holds shared animation durations in milliseconds and the interpolators for appearing and
 * disappearing views.
 */
package com.obvitro.transition;

import android.animation.TimeInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class AnimDefaults {

    /**
     * Multiplier on every duration here; raising it slows all of them in step.
     */
    static final long SLOW = 1;

    /**
     * Default duration for appearing
     */
    public static final long DURATION_APPEAR = 300 * SLOW;

    /**
     * Default duration for disappearing
     */
    public static final long DURATION_DISAPPEAR = 300 * SLOW;
    public static final long DURATION_APPEAR_DELAY = 100 * SLOW;

    public static final TimeInterpolator INTERPOLATOR_APPEAR = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator INTERPOLATOR_DISAPPEAR = new FastOutLinearInInterpolator();

    /**
     * Package-private copies with the same values as the public delay and durations.
     */
    static final long transition_appear_delay = 100 * SLOW;

    static final long transition_appear = 300 * SLOW;

    static final long transition_disappear = 300 * SLOW;
}
