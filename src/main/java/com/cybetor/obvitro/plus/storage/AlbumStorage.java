/*
 * Keeps one shared cache of Album objects keyed by album id, created on first use from the
 * application context. It provides a deduplicated paged list of the current user's favorited
 * albums, named after the request that loads it. Each time an album is added or updated, it also
 * rewrites any cached feed entry that wraps that album, so feed data stays in step with the album
 * cache.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.obvitro.base.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.FeedItem;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;

public class AlbumStorage extends Storage<Album> {

    public static final String ALBUM_LIST_SEARCH = "search";

    public AlbumStorage(Context c) {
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

    private static volatile AlbumStorage sInstance;

    public static AlbumStorage getInstance() {
        if (sInstance == null) initialize();
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            AlbumStorage instance = new AlbumStorage(App.the());
            // init finishes before the instance is assigned to the volatile field, so a caller
            // that skips the lock never gets an uninitialized storage.
            instance.init();
            sInstance = instance;
        }
    }

    //
    // /singleton
    //

    public static RequestBuilder favoritesRequestBuilder() {
        return ObviTro.userFavoritedAlbums("me").defaults().limit(30);
    }

    public Storage<Album>.List favorites() {
        Storage<Album>.List paging = obtainList(RequestManager.managedListName(favoritesRequestBuilder()));
        paging.enableDedupe(true);
        return paging;
    }

    @Override
    protected void addOrUpdate(String key, Album album) {
        super.addOrUpdate(key, album);

        // Must match FeedStorage.albumId(key): album "42" refreshes feed item "album42", if that
        // item is cached.
        String feedKey = "album"+key;

        FeedItem item = FeedStorage.getInstance().get(feedKey);
        if( item != null ) {
            item.album = album;
            FeedStorage.getInstance().push(item);
        }
    }
}
