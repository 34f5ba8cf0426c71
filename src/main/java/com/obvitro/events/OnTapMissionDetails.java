/*
 * Mission event for the detail screen, built from a holder or a plain mission, with one of three
 * action codes.
 */
package com.obvitro.events;

import android.view.View;

import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.Mission;

/**
 * Actions posted on MissionDetails
 */
public class OnTapMissionDetails extends OnTap<Mission> {

    /**
     * These codes overlap those of other OnTap subclasses, so the event class is what tells them
     * apart.
     */
    public static final int ACTION_FAB = 0x01;
    public static final int ACTION_CAMERA = 0x02;
    public static final int ACTION_PHOTO_PROFILE = 0x03;

    public OnTapMissionDetails(GenericHolder<Mission> holder, View view, int action) {
        super(holder, view, action);
    }

    public OnTapMissionDetails(Mission data, View view, int action) {
        super(data, view, action);
    }
}
