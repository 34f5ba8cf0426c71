/*
 * Forwards each activity callback to every decorator in the list, in list order, so a BaseActivity
 * can pass on each event with one call. Most methods call every decorator unconditionally;
 * showPopup and backPressed stop at the first decorator that returns true and report whether any
 * did. getTransitionBundle instead goes to the one object getInstigator returns for
 * TransitionHandlerInstigator, and that class is handed to the base class as non-composable
 * through getNonComposable.
 */
package com.obvitro.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obvitro.decorator.base_classes.AbstractDecorators;

public final class ActivityDecorators extends AbstractDecorators<BaseActivity, ActivityDeco> {

    /**
     * Classes reported to the base class through getNonComposable.
     */
    private static final Class[] NON_COMPOSABLE = {
            ActivityDeco.TransitionHandlerInstigator.class
    };

    public ActivityDecorators(Builder<BaseActivity, ActivityDeco> builder) throws InstantiationException, IllegalAccessException {
        super(builder);
    }

    public final void onCreate(Bundle savedInstanceState) {
        // The size is read once into l, so the loop covers the decorators counted when it starts;
        // each of the plain forwarding loops below works the same way.
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onCreate(savedInstanceState);
    }

    public final void onPostCreate(Bundle savedInstanceState) {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onPostCreate(savedInstanceState);
    }

    public final void onResume() {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onResume();
    }

    public final void onPause() {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onPause();
    }

    public final void onStart() {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onStart();
    }

    public final void onStop() {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onStop();
    }

    public final void onDestroy() {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onDestroy();
    }

    public final boolean showPopup() {
        // returner never changes, so reaching the end means no decorator handled the popup.
        boolean returner = false;
        for (int m = 0, l = size; m < l; m += 1) {
            if (decorators.get(m).showPopup()) return true;
        }

        return returner;
    }

    public final boolean backPressed() {
        // The first decorator returning true consumes the back press; decorators after it are not
        // called.
        for (int m = 0, l = size; m < l; m += 1) {
            if (decorators.get(m).backPressed()) return true;
        }

        return false;
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onActivityResult(requestCode, resultCode, data);
    }

    public final void onSaveInstanceState(Bundle outState) {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onSaveInstanceState(outState);
    }

    public final void onActivityReenter(int resultCode, Intent data) {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onActivityReenter(resultCode, data);
    }

    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void beforeFinishAfterTransition() {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).beforeFinishAfterTransition();
    }

    public final void applyTheme(Resources.Theme theme) {
        for (int m = 0, l = size; m < l; m += 1) decorators.get(m).applyTheme(theme);
    }


    public final Bundle getTransitionBundle(Object viewOrList) {
        // When getInstigator yields null there is no transition bundle, and null is returned.
        ActivityDeco.TransitionHandlerInstigator instigator = (ActivityDeco.TransitionHandlerInstigator) getInstigator(ActivityDeco.TransitionHandlerInstigator.class);
        if (instigator != null) {
            return instigator.getTransitionBundle(viewOrList);
        }
        return null;
    }

    @Override
    protected final Class[] getNonComposable() {
        return NON_COMPOSABLE;
    }
}
