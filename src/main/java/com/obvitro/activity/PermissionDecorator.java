/*
 * Forwards three activity callbacks to PermissionControl. Creating and saving state go through its
 * static methods, which are given the decorated activity. A permission result goes to the instance
 * set here.
 */
package com.obvitro.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obvitro.ui.util.PermissionControl;

/**
 * Keeps the activity's pending PermissionControl, restores and saves its state with the activity,
 * and hands it the result of its permission request.
 */
public class PermissionDecorator extends ActivityDeco {

    private PermissionControl permissionControl;

    public PermissionControl getPermissionControl() {
        return permissionControl;
    }

    public void setPermissionControl(PermissionControl permissionControl) {
        this.permissionControl = permissionControl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getDecorated() is typed as BaseActivity, so this cast throws ClassCastException for an
        // activity that is not a DecoratedActivity; the same holds for the save call below.
        PermissionControl.onCreate((DecoratedActivity) getDecorated(), savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PermissionControl.onSaveInstanceState((DecoratedActivity) getDecorated(), outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are dropped, as are results that arrive while no control
        // is set.
        if (requestCode != PermissionControl.REQUEST_CODE || permissionControl == null) return;
        permissionControl.onRequestPermissionsResult(permissions, grantResults);
    }
}
