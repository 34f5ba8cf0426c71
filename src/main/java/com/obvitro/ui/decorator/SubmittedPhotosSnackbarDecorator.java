/*
 * Shows a snackbar in the decorated view's coordinator layout, using a plural string for the
 * number of photos submitted.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.view.View;

import com.cybetor.obvitro.plus.App;
import com.obvitro.holdem.R;
import com.obvitro.ui.util.AcidSnack;

public class SubmittedPhotosSnackbarDecorator extends Deco {

    public void showSnack(int photosSubmitted) {
        View view = getDecorated().view();
        View coordinatorLayout = view.findViewById(R.id.coordinator);

        Context appContext = App.the();
        // The count is passed both as the plural selector and as the format argument, so the
        // message contains the number.
        String message = appContext.getResources().getQuantityString(com.cybetor.obvitro.plus.R.plurals.added_photos_to_market,
                photosSubmitted, photosSubmitted);

        AcidSnack.showDefaultSnack(coordinatorLayout, message);
    }
}
