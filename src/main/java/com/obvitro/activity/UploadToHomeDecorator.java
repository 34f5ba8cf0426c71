/*
 * When a child returns RESULT_OK for request code 66, this restarts the parent activity as a fresh
 * task with the router's home bundle and a photo-uploaded flag. It then finishes this activity
 * without animation. Translucent hosts and a MainActivity that is home are excluded.
 */
package com.obvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NavUtils;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.MainActivityTranslucent;
import com.obvitro.router.Router;

public class UploadToHomeDecorator extends ActivityDeco {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BaseActivity activity = getDecorated();
		boolean isTranslucent = activity instanceof MainActivityTranslucent;
		boolean isHome = activity instanceof MainActivity && ((MainActivity) activity).isHome();
		if (requestCode == 66 && resultCode == Activity.RESULT_OK && !isTranslucent && !isHome) {
			Bundle bundle = Router.from(App.the()).outputFor("home");
			final Intent parentActivityIntent = NavUtils.getParentActivityIntent(getDecorated());
			// An activity with no declared parent is left as it is.
			if (parentActivityIntent == null)
				return;

			parentActivityIntent.putExtras(bundle);
			parentActivityIntent.putExtra("FutureMainActivity.key.photoUploaded", true);
			// NEW_TASK together with CLEAR_TASK drops the existing back stack, so the parent
			// starts as the root of a new task.
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			parentActivityIntent.putExtra("Start.key.KEY_DONT_TRACK_ENTRY", true);
			getDecorated().startActivity(parentActivityIntent);
			getDecorated().finish();
			getDecorated().overridePendingTransition(0, 0);
		}
	}
}
