/*
 * Keeps one shared cache of MarketItem objects keyed by their id, created on first use; it adds
 * only the id mapping and the element class to the base storage.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.obvitro.base.App;
import com.obvitro.sdk.MarketItem;
import com.obvitro.storage.Storage;

public class MarketItemStorage extends Storage<MarketItem> {

    public MarketItemStorage(Context c) {
        super(c);
    }

    @Override
    public String id(MarketItem item) {
        return item.id;
    }

    @Override
    public Class<MarketItem> classname() {
        return MarketItem.class;
    }

    //
    // singleton
    //

    private static volatile MarketItemStorage sInstance;

    public static MarketItemStorage getInstance() {
        if (sInstance == null) initialize();
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            // Creation and init happen under the class lock, and the second null check stops a
            // thread that waited on the lock from building a second instance.
            MarketItemStorage instance = new MarketItemStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }
    //
    // /singleton
    //

}
