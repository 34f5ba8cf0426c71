package com.obvitro.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obvitro.decorator.base_classes.AbstractDecorator;

/**
 * Base activity decorator with no-op callbacks; ActivityDecorators calls each of them in list
 * order, and subclasses override only what they need.
 */
public abstract class ActivityDeco extends AbstractDecorator<BaseActivity> {

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onPostCreate(Bundle savedInstanceState) {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    /**
     * Return true when a popup was shown; later decorators are then not asked.
     */
    public boolean showPopup() {
        // The default false lets the next decorator try its popup.
        return false;
    }

    /**
     * Return true to consume the back press; later decorators are then not asked.
     */
    public boolean backPressed() {
        // The default false passes the back press on to the next decorator.
        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityReenter(int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void beforeFinishAfterTransition() {
    }

    /**
     * Called with the activity's theme for decorators that change it; it does nothing by default.
     */
    public void applyTheme(Resources.Theme theme) {
    }

    /**
     * Supplies the bundle for a transition started from a view or a list of views; only one
     * decorator may implement it.
     */
    public interface TransitionHandlerInstigator {
        Bundle getTransitionBundle(Object viewOrList);
    }
}
