/*
 * Caches Photo objects by id in a singleton created on first use. It hands out deduplicated paged
 * lists of liked photos, popular photos and one album's photos, each named after the request that
 * fills it. A normal add or update also refreshes the matching feed entry. silentPush stores a
 * photo without touching the feed and without letting errors escape.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.cybetor.obvitro.plus.utils.NSFW;
import com.obvitro.base.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;

public class PhotoStorage extends Storage<Photo> {

    public PhotoStorage(Context c) {
        super(c);
    }

    @Override
    public String id(Photo item) {
        return item.id;
    }

    @Override
    public Class<Photo> classname() {
        return Photo.class;
    }

    //
    // singleton
    //

    private static volatile PhotoStorage sInstance;

    public static PhotoStorage getInstance() {
        if (sInstance == null) {
            initialize();
            // NSFW.init sits outside the lock and runs on each call that found the instance null,
            // after initialize has set it.
            NSFW.init();
        }
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            PhotoStorage instance = new PhotoStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }

    //
    // /singleton
    //

    public static RequestBuilder userPhotosRequestBuilder(String userId) {
        return ObviTro.userPhotos(userId).defaults().limit(30);
    }

    public static RequestBuilder likesRequestBuilder() {
        return ObviTro.userLikedPhotos("me").defaults().limit(30);
    }

    public Storage<Photo>.List likes() {
        Storage<Photo>.List paging = obtainList(RequestManager.managedListName(likesRequestBuilder()));
        paging.enableDedupe(true);
        return paging;
    }

    public Storage<Photo>.List popular() {
        Storage<Photo>.List paging = obtainList(RequestManager.managedListName(ObviTro.popularPhotos().defaults().limit(30)));
        paging.enableDedupe(true);
        return paging;
    }

    @Override
    protected void addOrUpdate(String key, Photo photo) {
        super.addOrUpdate(key, photo);

        // Same key as FeedStorage.photoId(key): photo "7" refreshes feed item "photo7" if that
        // item is cached.
        String feedKey = "photo"+key;
        FeedItem item = FeedStorage.getInstance().get(feedKey);
        if( item != null ) {
            item.photo = photo;
            FeedStorage.getInstance().push(item);
        }
    }

    public void silentPush(Photo photo) {
        try {
            // Calls the base addOrUpdate directly, skipping the feed-refreshing override, and keys
            // the photo by photo.id; any Throwable, including one from a null photo, is dropped.
            super.addOrUpdate(photo.id, photo);
        } catch (Throwable t) {
            // doing nothing
        }
    }

    public Storage<Photo>.List album(String id) {
        Storage<Photo>.List paging = obtainList(RequestManager.managedListName(ObviTro.albumPhotos(id).defaults().limit(30)));
        paging.enableDedupe(true);
        return paging;
    }
}
