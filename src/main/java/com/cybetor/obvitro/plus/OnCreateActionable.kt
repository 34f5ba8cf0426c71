/*
 * Runs when permissions are granted and resumes PhotoProcessStart setup, passing on whether a
 * permission prompt was shown.
 */
package com.cybetor.obvitro.plus

import com.obvitro.ui.util.PermissionControl

class OnCreateActionable : PermissionControl.Actionable {
    override fun run(permissionControl: PermissionControl) =
        (permissionControl.activity as PhotoProcessStart)
            .onCreateWithPermissionGranted(permissionControl.state.wasPermissionRequested)
}
