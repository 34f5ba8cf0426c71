/*
 * Runs when permissions are refused: it shows a long toast only if the user refused for good, and
 * in every case it closes the requesting activity.
 */
package com.cybetor.obvitro.plus

import android.widget.Toast

import com.obvitro.ui.util.PermissionControl

class OnFailureActionable : PermissionControl.Actionable {
    override fun run(permissionControl: PermissionControl) {
        if (permissionControl.state.dismissedForever) {
            Toast.makeText(permissionControl.activity, R.string.permission_not_granted, Toast.LENGTH_LONG).show()
        }
        permissionControl.activity.finish()
    }
}
