/*
 * Menu item tap event: the MenuItem is the event data, the action is one of the constants below,
 * and an optional extra object rides along. No view is passed, so the context given to the
 * constructor is what getContext returns. UserAction adds a boolean target state and a separate
 * data object for user-related items.
 */
package com.obvitro.events;

import android.content.Context;
import android.view.MenuItem;

public class OnTapMenuItem extends OnTap<MenuItem> {

    // here each one of these should be a unique number
    public static final int ACTION_LIKED_PHOTOS = 0x01;
    public static final int ACTION_FAVORITED_ALBUMS = 0x02;
    public static final int ACTION_USER_ASK_BLOCK = 0x03;

    public static final int ACTION_USER_SHARE = 0x04;
    public static final int ACTION_USER_SETTINGS = 0x05;
    public static final int ACTION_USER_FIND_FRIENDS = 0x06;
    public static final int ACTION_USER_BLOCK = 0x07;

    public static final int ACTION_ALBUM_HIDE = 0x08;
    public static final int ACTION_ALBUM_UNHIDE = 0x09;
    public static final int ACTION_ALBUM_4SQ = 0x0a;
    public static final int ACTION_ALBUM_SHARE = 0x0b;
    /**
     * 0x0c is not assigned between ACTION_ALBUM_SHARE and ACTION_USER_FOLLOW.
     */
    public static final int ACTION_USER_FOLLOW = 0x0d;
    public static final int ACTION_ALBUM_FOLLOW = 0x0e;

    public static final int ACTION_EARNINGS = 0x0f;
    public static final int ACTION_MARKET_FAQ = 0x10;

    public static final int ACTION_CONTACT_SUPPORT = 0x11;
    public static final int ACTION_TOS = 0x12;

    public static final int ACTION_MODIFY_RELEASES = 0x13;
    public static final int ACTION_REMOVE_FROM_SALE = 0x14;
    public static final int ACTION_TUTORIAL = 0x15;
    public static final int ACTION_TUTORIAL_AUTO = 0x16;
    public static final int ACTION_MISSION_SHARE = 0x17;
    public static final int ACTION_BLOG_SHARE = 0x18;
    public static final int ACTION_COLLECTION_SHARE = 0x19;
    public static final int ACTION_PKT = 0x1a;

    // if this menu item has extra data pass it here
    public final Object extraData;
    public final Context context;

    public OnTapMenuItem(Context context, MenuItem menuItem, int action) {
        super(menuItem, null, action);
        this.extraData = null;
        this.context = context;
    }

    public OnTapMenuItem(Context context, MenuItem menuItem, int action, Object extraData) {
        super(menuItem, null, action);
        this.extraData = extraData;
        this.context = context;
    }

    /**
     * Overridden because the view is null and no holder is set, so the base lookup would return
     * null.
     */
    @Override public Context getContext() {
        return context;
    }

    /**
     * targetValue and data are kept apart from extraData, which this constructor leaves null.
     */
    public static class UserAction extends OnTapMenuItem {
        public final boolean targetValue;
        public final Object data;

        public UserAction(Context context, MenuItem menuItem, boolean targetValue, Object data, int action) {
            super(context, menuItem, action);
            this.targetValue = targetValue;
            this.data = data;
        }
    }
}
