/*
 * Once the user has dismissed a permission request for good, shows a long Snackbar explaining why
 * the permission is needed, with an action that opens the app's page in system settings.
 */
package com.obvitro.ui.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarActionable implements PermissionControl.Actionable {
	/**
	 * {@link Integer} used to pull the string resource explaining the permission
	 */
	public static final String KEY_STRING_ID = "SnackbarActionable.KEY_STRING_ID";

	@Override
	public void run(PermissionControl permissionControl) {
		// Any other state returns without showing anything.
		if (!permissionControl.state.dismissedForever)
			return;

		// The message id is read from state.args under KEY_STRING_ID and must be an Integer; the
		// Snackbar is anchored to the view whose id is coordinator.
		Snackbar snackbar = Snackbar
				.make(permissionControl.activity.findViewById(com.obvitro.holdem.R.id.coordinator),
						permissionControl.activity.getString((int)permissionControl.state.args.get(KEY_STRING_ID)), Snackbar.LENGTH_LONG)
				.setAction(R.string.actionbar_settings, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.parse("package:com.cybetor.obvitro.plus"));
							permissionControl.activity.startActivity(intent);
						} catch (Exception e) {

						}
					}
				});

		snackbar.show();
	}
}
