/*
 * Keeps one shared cache of Mission objects, created on first use. Unlike the other storages, it
 * maps a mission with no id to the empty-string key instead of null.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.obvitro.base.App;
import com.obvitro.sdk.Mission;
import com.obvitro.storage.Storage;

public class MissionsStorage extends Storage<Mission> {

    public MissionsStorage(Context c) {
        super(c);
    }

    @Override
    public String id(Mission item) {
        // A null id becomes "", so every mission without an id is stored under that same single
        // key.
        return item.id != null ? item.id : "";
    }

    @Override
    public Class<Mission> classname() {
        return Mission.class;
    }

    //
    // singleton
    //

    private static volatile MissionsStorage sInstance;

    public static MissionsStorage getInstance() {
        if (sInstance == null) initialize();
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            MissionsStorage instance = new MissionsStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }
    //
    // /singleton
    //

}
