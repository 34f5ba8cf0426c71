/*
 * Supplies the user-specific parts of a follow menu decorator. It looks up the observable user for
 * the inherited id and reads follow and blocked state from its cached data, treating missing data
 * as neither following nor blocked.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;

import com.cybetor.obvitro.plus.App;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.router.AbstractRouter;
import com.obvitro.sdk.User;

public class UserFollowMenuDecorator extends FollowMenuDecorator {

    protected AbstractObservableData getObservableData() {
        return ObservableUser.get(id);
    }

    /**
     * If the cached user is null, the field read throws; the catch turns that case into false.
     */
    protected boolean isFollowing() {
        try {
            return ((ObservableUser)getObservableData()).getData().following;
        } catch (NullPointerException ex) {
        }
        return false;
    }

    protected boolean isBlocked() {
        final User u = ((ObservableUser)getObservableData()).getData();
        if (u == null) return false;
        // A restricted user counts as blocked here, the same as an actually blocked one.
        return u.blocked || u.restricted;
    }

    protected boolean isAnimating() {
        return true;
    }

    protected String getIdKey() {
        return "NavIntent.key.userId";
    }

    protected int getAction() {
        return 13;
    }

    /**
     * Reads the route's "id" param, so the decorator is configured only when App.isSelf reports
     * false for it.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object args, Bundle configData) {
        // don't show if I'm looking at my profile
        return !App.isSelf((String) context.getParams().get("id"));
    }
}
