/*
 * Mission tap event whose action is given, fixed to ACTION_MISSION for holder taps, or derived
 * from the mission and photo; the photo and a source string are kept for the handler.
 */
package com.obvitro.events;

import android.view.View;

import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;

public class OnTapMission extends OnTap<Mission> {

    public static final int ACTION_MISSION = 0x01;
    public static final int ACTION_ADD_TO_MISSION = 0x02;
    public static final int ACTION_ADD_TO_MISSION_MARKET = 0x03;

    public Photo photo;
    public String source;

    /**
     * photo and source stay null in this form.
     */
    public OnTapMission(GenericHolder<Mission> missionGenericHolder, View view) {
         super(missionGenericHolder, view, ACTION_MISSION);
    }

    public OnTapMission(Mission mission, View view, Photo photo, String source) {
        super(mission, view, figureOutAction(mission, photo));
        this.photo = photo;
        this.source = source;
    }

    public OnTapMission(Mission mission, View view, int action) {
        super(mission, view, action);
    }

    public OnTapMission(Mission mission, View view, Photo photo, int action, String source) {
        super(mission, view, action);
        this.photo = photo;
        this.source = source;
    }

    /**
     * Needs a non-null mission and photo. For example, a market mission with an unsubmitted photo
     * gives 0x03, and the same photo once submitted gives 0x02.
     */
    static int figureOutAction(Mission mission, Photo photo) {
        // market missions take the market route only for photos not yet submitted to the market
        return mission.marketPhotos && !photo.submittedToMarket
                ? ACTION_ADD_TO_MISSION_MARKET
                : ACTION_ADD_TO_MISSION;
    }
}
