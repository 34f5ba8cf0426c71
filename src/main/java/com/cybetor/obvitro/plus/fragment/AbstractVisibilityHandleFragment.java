/*
 * Turns the fragment's real visibility to the user into onBecomeVisible and onBecomeInvisible
 * calls for subclasses. Real visibility is the fragment's own visible hint, combined with its
 * parent's hint and its resumed state. setUserVisibleHint and onResume post the visible transition
 * on the main-thread handler, while onPause delivers invisibility at once. The isUserVisible flag
 * stops duplicate callbacks, and clearCallbacks drops any pending post so only the latest
 * transition runs. A subclass can set unbinder, and onDestroyView releases it.
 */
package com.cybetor.obvitro.plus.fragment;

import android.os.Handler;
import android.os.Looper;

import butterknife.Unbinder;

public abstract class AbstractVisibilityHandleFragment extends Fragment {

    /**
     * One static handler serves every instance; removeCallbacks matches by Runnable, so each
     * fragment cancels only its own posts.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    protected Unbinder unbinder;
    private boolean isUserVisible = false;

    /**
     * Checks state again when it runs, because it can change after the post; if the fragment was
     * paused in between, isResumed() is false and nothing fires.
     */
    private Runnable onBecomeVisibleRunnable = new Runnable() {
        @Override
        public void run() {
            if (isUserVisible && isResumed()) {
                clearCallbacks();
                onBecomeVisible();
            }
        }
    };
    private Runnable onBecomeInvisibleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isUserVisible) {
                clearCallbacks();
                onBecomeInvisible();
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When not resumed, nothing is sent here; onResume or onPause deal with it later.
        if (isResumed()) {
            if (getUserVisibleHint()) dispatchOnBecomeVisible(false);
            else dispatchOnBecomeInvisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) dispatchOnBecomeVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs synchronously so that subclasses hear of invisibility inside onPause itself, not
        // after a later pass of the main loop.
        if (isUserVisible) dispatchOnBecomeInvisible(true);
    }

    @Override
    public void onDestroyView() {
        // Pending posts are dropped so that no callback fires after the view is gone.
        clearCallbacks();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean getUserVisibleHint() {
        // A child counts as visible only while its parent fragment also reports visible.
        return super.getUserVisibleHint() && getParentUserVisibleHint();
    }

    private boolean getParentUserVisibleHint() {
        return getParentFragment() == null || getParentFragment().getUserVisibleHint();
    }

    private void dispatchOnBecomeVisible(boolean immediately) {
        if (!isUserVisible) {
            isUserVisible = true;
            clearCallbacks();
            if (immediately) {
                onBecomeVisibleRunnable.run();
            } else {
                handler.post(onBecomeVisibleRunnable);
            }
        }
    }

    private void dispatchOnBecomeInvisible(boolean immediately) {
        if (isUserVisible) {
            isUserVisible = false;
            clearCallbacks();
            if (immediately) {
                onBecomeInvisibleRunnable.run();
            } else {
                handler.post(onBecomeInvisibleRunnable);
            }
        }
    }

    private void clearCallbacks() {
        handler.removeCallbacks(onBecomeVisibleRunnable);
        handler.removeCallbacks(onBecomeInvisibleRunnable);
    }

    protected void onBecomeInvisible() { }

    protected void onBecomeVisible() { }

}
