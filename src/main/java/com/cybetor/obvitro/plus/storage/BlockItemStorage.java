/*
 * Keeps one shared cache of BlockItem objects keyed by their id, created on first use through a
 * double-checked singleton, so the base storage's init runs once before the instance is shared.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.obvitro.base.App;
import com.obvitro.sdk.BlockItem;
import com.obvitro.storage.Storage;

public class BlockItemStorage extends Storage<BlockItem> {

    public BlockItemStorage(Context c) {
        super(c);
    }

    @Override
    public String id(BlockItem item) {
        return item.id;
    }

    @Override
    public Class<BlockItem> classname() {
        return BlockItem.class;
    }

    //
    // singleton
    //

    private static volatile BlockItemStorage sInstance;

    public static BlockItemStorage getInstance() {
        if (sInstance == null) initialize();
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            BlockItemStorage instance = new BlockItemStorage(App.the());
            // Assigning sInstance only after init means callers outside the lock never see an
            // uninitialized storage.
            instance.init();
            sInstance = instance;
        }
    }
    //
    // /singleton
    //

}
