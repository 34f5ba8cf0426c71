/*
 * Shared-element transition whose view ids are always the system status bar and navigation bar
 * backgrounds, returned from one static array on every call.
 */
package com.obvitro.transition;

import android.annotation.TargetApi;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

@TargetApi(LOLLIPOP)
public class SettingsEditProfileTransition extends AbstractTransition {

    private static final int[] STATIC_SHARED_VIEWS = new int[] {
            android.R.id.statusBarBackground,
            android.R.id.navigationBarBackground
    };

    public SettingsEditProfileTransition(){}

    @Override
    public int[] getSharedElementTransitionViewIds() {
        return STATIC_SHARED_VIEWS;
    }
}
