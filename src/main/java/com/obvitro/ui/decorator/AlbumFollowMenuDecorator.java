/*
 * Specializes a follow menu for albums: it reads the album's observable data by id, reports the
 * follow state from the album's favorited flag, and supplies a fixed action code, argument key and
 * animation flag to the base class.
 */
package com.obvitro.ui.decorator;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.sdk.Album;

public class AlbumFollowMenuDecorator extends FollowMenuDecorator {

    @Override
    protected AbstractObservableData getObservableData() {
        return ObservableAlbum.get(id);
    }

    @Override
    protected boolean isFollowing() {
        try {
            // A null anywhere along the chain, such as data that has not loaded yet, counts as not
            // following.
            return ((Album) ((ObservableAlbum) getObservableData()).getData()).favorited;
        } catch (NullPointerException ignored) { return false; }
    }

    @Override
    protected int getAction() {
        return 14;
    }

    @Override
    protected String getIdKey() {
        return "NavIntent.key.albumId";
    }

    @Override
    protected boolean isAnimating() {
        return true;
    }
}
