/*
 * Caches News items by id in a singleton created on first use, and exposes one fixed list named
 * "news". When a news item is stored again, its seen flag is carried over from the cached copy, so
 * a fresh copy does not reset the seen state.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.obvitro.base.App;
import com.obvitro.sdk.News;
import com.obvitro.storage.Storage;

public class NewsStorage extends Storage<News> {

    public static final String NEWS_LIST = "news";

    public NewsStorage(Context c) {
        super(c);
    }

    @Override
    public String id(News item) {
        return item.id;
    }

    @Override
    public Class<News> classname() {
        return News.class;
    }

    @Override
    protected void addOrUpdate(String key, News item) {
        // The old copy must be read before super.addOrUpdate replaces it; for an unknown key, the
        // incoming seen value is kept.
        News wasThere = get(key);
        if( wasThere != null) {
            item.seen = wasThere.seen;
        }
        super.addOrUpdate(key, item);
    }

    //
    // singleton
    //

    private static volatile NewsStorage sInstance;

    public static NewsStorage getInstance() {
        if (sInstance == null) initialize();
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            NewsStorage instance = new NewsStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }
    //
    // /singleton
    //


    public static Storage<News>.List getNews() {
        return getInstance().obtainList(NEWS_LIST);
    }
}
