package com.cybetor.obvitro.plus.callback;

import android.app.Activity;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class PostponeTransition implements ViewTreeObserver.OnPreDrawListener {

    private final WeakReference<Activity> weakActivity;

    /**
     * Postpones the activity's enter transition until the next pre-draw. The created listener
     * holds itself through the view tree observer.
     */
    public static void onPreDraw(Activity activity) {
        new PostponeTransition(activity);
    }

    private PostponeTransition(Activity activity) {
        // A weak reference, so the pending listener does not keep a finished activity alive.
        weakActivity =  new WeakReference<Activity>(activity);
        // Postpone transition
        activity.postponeEnterTransition();
        // Start the transition on the next pre-draw
        activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        try {
            Activity activity = weakActivity.get();
            if (activity!=null) {
                // The listener is removed before starting, so the transition starts only once. Any
                // failure is swallowed and the frame still draws.
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                activity.startPostponedEnterTransition();
            }
        } catch (Throwable t) {
            // ignore it
        }

        // Return true and go on with the transition (false will cancel the transition).
        return true;
    }
}
