package com.cybetor.obvitro.plus.utils;

import com.obvitro.activity.BaseActivity;
import com.obvitro.bus.BusService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

/**
 * Runs runOnResume at once when the activity is resumed, else when it resumes next (its bus posts
 * BaseActivity.OnResume). The activity is held weakly; a collected or finishing activity runs
 * nothing.
 */
public abstract class RunnableAfterResume implements Runnable {

    private final WeakReference<BaseActivity> activityRef;
    private Bus bus;
    private ResumeListener listener;

    public RunnableAfterResume(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public abstract void runOnResume(BaseActivity activity);

    @Override
    public void run() {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;

        // Runs straight away on the calling thread.
        if (!activity.isPaused()) {
            runOnResume(activity);
            return;
        }

        // Repeated calls while paused register one listener, so runOnResume runs once for that
        // resume.
        if (listener != null) return; // already waiting
        bus = BusService.get(activity);
        // Without a bus the runnable is dropped.
        if (bus == null) return;
        listener = new ResumeListener(this);
        bus.register(listener);
    }

    void onResumed() {
        // Unregistered before running, so a later resume doesn't run it again. run() can queue it
        // anew.
        if (bus != null && listener != null) {
            bus.unregister(listener);
        }
        bus = null;
        listener = null;
        BaseActivity activity = activityRef.get();
        // An activity that is finishing by the time it resumes runs nothing. The listener is
        // already removed.
        if (activity == null || activity.isFinishing()) return;
        runOnResume(activity);
    }

    /**
     * Otto only finds subscriber methods declared on the registered class itself, so the
     * subscription lives in this small final class rather than in the subclasses.
     */
    private static final class ResumeListener {
        private final RunnableAfterResume runnable;

        ResumeListener(RunnableAfterResume runnable) {
            this.runnable = runnable;
        }

        @Subscribe
        public void onResume(BaseActivity.OnResume event) {
            runnable.onResumed();
        }
    }
}
