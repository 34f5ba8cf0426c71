/*
 * Gives the decorated activity an AcidSnack that is registered on App.queue only between onResume
 * and onPause, and is torn down and dropped when the activity is destroyed.
 */
package com.obvitro.activity;

import android.os.Bundle;

import com.cybetor.obvitro.plus.App;
import com.obvitro.ui.util.AcidSnack;

public class AcidSnackDecorator extends ActivityDeco {

    AcidSnack acidSnack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        acidSnack = new AcidSnack(getDecorated());
    }

    @Override
    protected void onResume() {
        if (acidSnack != null) {
            App.queue.registerListener(acidSnack);
        }

    }

    @Override
    protected void onPause() {
        if (acidSnack != null) {
            App.queue.unregisterListener(acidSnack);
        }

    }

    @Override
    protected void onDestroy() {
        if (acidSnack != null) {
            acidSnack.tearDown();
            // Nulling it lets any later onResume or onPause skip the queue calls.
            acidSnack = null;
        }
    }
}
