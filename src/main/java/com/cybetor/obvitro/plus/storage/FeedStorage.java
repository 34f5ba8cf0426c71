/*
 * Caches FeedItem objects by id in a singleton created on first use. A feed entry's key is a type
 * prefix plus the wrapped object's id, and the two helpers build those keys.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.obvitro.base.App;
import com.obvitro.sdk.FeedItem;
import com.obvitro.storage.Storage;

public class FeedStorage extends Storage<FeedItem> {

    public FeedStorage(Context c) {
        super(c);
    }

    @Override
    public String id(FeedItem item) {
        return item.id;
    }

    @Override
    public Class<FeedItem> classname() {
        return FeedItem.class;
    }
    //
    // singleton
    //

    private static volatile FeedStorage sInstance;

    public static FeedStorage getInstance() {
        if (sInstance == null) initialize();
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            FeedStorage instance = new FeedStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }

    //
    // /singleton
    //

    public static String photoId(String id) {
        // Photo id "7" maps to feed key "photo7"; PhotoStorage.addOrUpdate builds the same key
        // inline, so the two prefixes must stay the same.
        return "photo"+id;
    }

    public static String albumId(String id) {
        return "album"+id;
    }
}
