/*
 * User tap event with an explicit position field and a Follow subclass that records the requested
 * follow state under ACTION_FOLLOW_UPDATE.
 */
package com.obvitro.events;

import android.view.View;

import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.User;

public class OnTapUser extends OnTap<User> {

    public static final int ACTION_USER_PROFILE = 1;
    public static final int ACTION_FOLLOW_UPDATE = 2;
    public static final int ACTION_SEARCH_SUGGESTION = 4;

    /**
     * This is separate from getPosition, which still reads the holder: it is -1 for holder events
     * and the given value for plain-user events.
     */
    public final int position;

    public OnTapUser(GenericHolder<User> userHolder, View view, int action) {
        super(userHolder, view, action);
        this.position = -1;
    }

    public OnTapUser(User user, View view, int action, int position) {
        super(user, view, action);
        this.position = position;
    }

    public static class Follow extends OnTapUser {
        public final boolean targetValue;

        public Follow(GenericHolder<User> userHolder, View view, boolean targetval) {
            super(userHolder, view, ACTION_FOLLOW_UPDATE);
            this.targetValue = targetval;
        }

        public Follow(User user, View view, boolean targetval) {
            // Plain-user Follow events always get position 0.
            super(user, view, ACTION_FOLLOW_UPDATE, 0);
            this.targetValue = targetval;
        }
    }
}
