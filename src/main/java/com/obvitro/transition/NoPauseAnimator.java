/*
 * Calls such as start, cancel, end and the duration, delay, interpolator and target setters go
 * straight to the wrapped animator, while pause and resume reach only this wrapper's own Animator
 * base. Listeners are never put on the wrapped animator as given: each is wrapped, the wrapper is
 * registered there, and the listeners map pairs the two so the wrapper can be found again for
 * removal. The wrapped animator's callbacks pass through that wrapper, which reports this object
 * rather than the wrapped animator.
 */
package com.obvitro.transition;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.util.ArrayMap;

import java.util.ArrayList;

/**
 * Wraps an animator so that it can't be paused: transitions pause their animators when the
 * activity pauses, and a circular reveal that is paused never resumes. Everything else is passed
 * to the wrapped animator, and listeners see this wrapper as the animator.
 */
public class NoPauseAnimator extends Animator {
    private final Animator animator;
    /**
     * Keys are the caller's listeners and values the wrappers registered on the wrapped animator;
     * removeListener needs the very same wrapper instance, which only this map can supply.
     */
    private final ArrayMap<AnimatorListener, AnimatorListener> listeners = new ArrayMap<>();

    public NoPauseAnimator(Animator animator) {
        this.animator = animator;
    }

    @Override public void addListener(AnimatorListener listener) {
        // A wrapper is built on every call but kept only for a listener not yet in the map, so
        // adding the same listener twice registers it once.
        AnimatorListener wrapper = new AnimatorListenerWrapper(this, listener);
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, wrapper);
            animator.addListener(wrapper);
        }
    }

    @Override public void cancel() {
        animator.cancel();
    }

    @Override public void end() {
        animator.end();
    }

    @Override public long getDuration() {
        return animator.getDuration();
    }

    @Override public TimeInterpolator getInterpolator() {
        return animator.getInterpolator();
    }

    @Override public void setInterpolator(TimeInterpolator timeInterpolator) {
        animator.setInterpolator(timeInterpolator);
    }

    @Override public ArrayList<AnimatorListener> getListeners() {
        // A fresh list of the caller's listeners, not the wrappers, so editing it changes no
        // registration.
        return new ArrayList<>(listeners.keySet());
    }

    @Override public long getStartDelay() {
        return animator.getStartDelay();
    }

    @Override public void setStartDelay(long delayMS) {
        animator.setStartDelay(delayMS);
    }

    @Override public boolean isPaused() {
        return animator.isPaused();
    }

    @Override public boolean isRunning() {
        return animator.isRunning();
    }

    @Override public boolean isStarted() {
        return animator.isStarted();
    }

    @Override public void removeAllListeners() {
        // Also drops any listener that was put on the wrapped animator directly rather than
        // through this class.
        listeners.clear();
        animator.removeAllListeners();
    }

    @Override public void removeListener(AnimatorListener listener) {
        AnimatorListener wrapper = listeners.get(listener);
        // A listener that was never added is ignored.
        if (wrapper != null) {
            listeners.remove(listener);
            animator.removeListener(wrapper);
        }
    }

    @Override public Animator setDuration(long durationMS) {
        animator.setDuration(durationMS);
        // Returning this rather than the wrapped animator keeps chained calls going through the
        // wrapper.
        return this;
    }

    @Override public void setTarget(Object target) {
        animator.setTarget(target);
    }

    @Override public void setupEndValues() {
        animator.setupEndValues();
    }

    @Override public void setupStartValues() {
        animator.setupStartValues();
    }

    @Override public void start() {
        animator.start();
    }

    // pause() and resume() are not passed on: that is the point of this class.

    private static class AnimatorListenerWrapper implements AnimatorListener {
        /**
         * Holds the NoPauseAnimator passed in by addListener; each callback ignores its own
         * argument and reports this one instead.
         */
        private final Animator animator;
        private final AnimatorListener listener;

        AnimatorListenerWrapper(Animator animator, AnimatorListener listener) {
            this.animator = animator;
            this.listener = listener;
        }

        @Override public void onAnimationStart(Animator animator) {
            listener.onAnimationStart(this.animator);
        }

        @Override public void onAnimationEnd(Animator animator) {
            listener.onAnimationEnd(this.animator);
        }

        @Override public void onAnimationCancel(Animator animator) {
            listener.onAnimationCancel(this.animator);
        }

        @Override public void onAnimationRepeat(Animator animator) {
            listener.onAnimationRepeat(this.animator);
        }
    }
}
