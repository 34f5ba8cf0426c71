/*
 * Shared-element transition set with a 300 ms duration and a fast-out-slow-in interpolator.
 */
package com.obvitro.transition;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.transition.TransitionSet;
import android.util.AttributeSet;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DefaultSharedElementTransition extends TransitionSet {

    private static final long SLOW = 1;
    public static final long DURATION_SHARED = 300 * SLOW;
    public static final TimeInterpolator INTERPOLATOR_SHARED = new FastOutSlowInInterpolator();

    public DefaultSharedElementTransition() {
        init();
    }

    public DefaultSharedElementTransition(Context context, AttributeSet attrs) {
        // init runs after the XML constructor, so its duration and interpolator replace any read
        // from attributes.
        super(context, attrs);
        init();
    }

    private void init() {
        setInterpolator(INTERPOLATOR_SHARED);
        setDuration(DURATION_SHARED);
    }
}
