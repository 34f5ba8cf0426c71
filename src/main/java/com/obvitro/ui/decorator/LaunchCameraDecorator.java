/*
 * The call to action clears the "navigate" debounce key, then simulates a click on the camera FAB
 * so the FAB's own click handler runs.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import butterknife.BindView;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Debounce;

public class LaunchCameraDecorator extends CallToActionDecorator {
    @BindView(R.id.camera_fab)
    View fab;

    @Override
    protected void act() {
        Debounce.clear("navigate");
        fab.performClick();
    }
}
