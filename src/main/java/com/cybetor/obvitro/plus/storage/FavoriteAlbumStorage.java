/*
 * A second Album cache keyed by album id, separate from AlbumStorage. Its singleton is built from
 * this app's own App class, and it does not touch feed items when albums change.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.cybetor.obvitro.plus.App;
import com.obvitro.sdk.Album;
import com.obvitro.storage.Storage;

public class FavoriteAlbumStorage extends Storage<Album> {

    public FavoriteAlbumStorage(Context c) {
        super(c);
    }

    @Override
    public String id(Album item) {
        return item.id;
    }

    @Override
    public Class<Album> classname() {
        return Album.class;
    }

    //
    // singleton
    //

    private static volatile FavoriteAlbumStorage sInstance;

    public static FavoriteAlbumStorage getInstance() {
        if (sInstance == null) initialize();
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            FavoriteAlbumStorage instance = new FavoriteAlbumStorage(App.the());
            // init completes before the instance is published, so readers of the volatile field
            // never get it half set up.
            instance.init();
            sInstance = instance;
        }
    }
    //
    // /singleton
    //

}
