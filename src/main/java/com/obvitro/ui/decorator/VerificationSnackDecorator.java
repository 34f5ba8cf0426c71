/*
 * Shows a snackbar confirming the verification email when the verification screen returns result
 * code -1, which is Activity.RESULT_OK; other request codes and other results, including
 * cancellation, show nothing.
 */
package com.obvitro.ui.decorator;

import android.content.Intent;
import android.view.View;

import com.cybetor.obvitro.plus.App;
import com.obvitro.holdem.R;
import com.obvitro.ui.util.AcidSnack;

public class VerificationSnackDecorator extends Deco {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// request code of the verification screen
		if(requestCode == 62540){
			if(resultCode == -1){
				View rootView = getDecorated().view().findViewById(R.id.coordinator);
				String message = App.the().getResources().getString(com.cybetor.obvitro.plus.R.string.verification_email_sent);
				AcidSnack.showDefaultSnack(rootView, message);
			}
		}
	}
}
