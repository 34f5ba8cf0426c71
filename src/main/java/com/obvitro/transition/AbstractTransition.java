package com.obvitro.transition;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Transition framework
 *
 */
public abstract class AbstractTransition {

    /**
     * Use WeakReferences but in one-time set only fashion.
     * Once set, later calls to {@link #setActivity} are ignored
     * while the activity is still reachable. {@link #getActivity}
     */
    private WeakReference<BaseActivity> weakActivity;

    /**
     * The first reachable activity wins. A new one is accepted only after the old one has been
     * collected or if none was ever set.
     */
    public void setActivity(BaseActivity activity) {
        if (getActivity() != null) {
            return;
        }

        weakActivity = new WeakReference<>(activity);
    }

    /**
     * Returns null if no activity was set or it has already been garbage collected.
     */
    protected BaseActivity getActivity() {
        return weakActivity == null ? null : weakActivity.get();
    }

    /**
     * See if there is room to enhance transitions,
     * or to restore an element, such as the position of a recycler view
     */
    public void onCreate(Bundle state) {
    }


    public void onPostCreate(Bundle state) {
    }


    /**
     * Used to indicate the id's of the views that need to be transitione
     * Id should match with the transitionName indicated in the xml file
     */
    public int[] getSharedElementTransitionViewIds() {
        // Null means this transition names no shared element views.
        return null;
    }


    public void onMapReturnSharedElements(List<String> names, Map<String, View> sharedElements) {
    }


    public void onMapReenterSharedElements(List<String> names, Map<String, View> sharedElements) {
    }


    public void onMapExitSharedElements(List<String> names, Map<String, View> sharedElements) {
    }


    public void onMapEnterSharedElements(List<String> names, Map<String, View> sharedElements) {
    }

    /** @see android.app.Activity#onActivityReenter(int, Intent)
     */
    public void onActivityReenter(int resultCode, Intent data) {
    }

    /**
     * Used to start an transition animation, could be used
     * to animate secondary elements (ones without intents)
     */
    public Animator onEnter(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        // Returning null from these hooks leaves the animation to the caller.
        return null;
    }

    /**
     * Used to start an transition animation, could be used
     * to animate secondary elements (ones without intents)
     */
    public Animator onReenter(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return null;
    }

    /**
     * Used to start an transition animation, could be used
     * to animate secondary elements (ones without intents)
     */
    public Animator onReturn(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return null;
    }

    /**
     * Used to start an transition animation, could be used
     * to animate secondary elements (ones without intents)
     */
    public Animator onExit(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return null;
    }

    /**
     * Called before the activity finishes after its transition
     */
    public void beforeFinishAfterTransition() {

    }
}
