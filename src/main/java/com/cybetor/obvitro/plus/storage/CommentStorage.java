/*
 * Caches Comment objects by id in a singleton created on first use, and hands out deduplicated
 * paged comment lists for a photo. The request that loads a photo's comments is not built here. It
 * is read back from the router's output for that photo's comments path. That one request names two
 * separate lists: one keyed for the request manager and one keyed for the list storage executor,
 * so each loader fills its own list.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;
import android.os.Bundle;

import com.obvitro.base.App;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.router.Router;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.Comment;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;

public class CommentStorage extends Storage<Comment> {

    public CommentStorage(Context c) {
        super(c);
    }

    @Override
    public String id(Comment item) {
        return item.id;
    }

    @Override
    public Class<Comment> classname() {
        return Comment.class;
    }

    //
    // singleton
    //

    private static volatile CommentStorage sInstance;

    public static CommentStorage getInstance() {
        if (sInstance == null) initialize();
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            CommentStorage instance = new CommentStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }
    //
    // /singleton
    //

    public static RequestBuilder photoCommentsRequestBuilder(String photoId) {
        Bundle outputData = Router.from(App.the()).outputFor(RouterConstants.PATH_COMMENTS(photoId));
        // The cast needs the serializable stored under this key to be a RequestBuilder; any other
        // type throws ClassCastException.
        return (RequestBuilder) outputData.getSerializable("NavigationIntent.key.requestBuilder");
    }

    public Storage<Comment>.List photoCommentsListManaged(String photoId) {
        Storage<Comment>.List paging = obtainList(RequestManager.managedListName(photoCommentsRequestBuilder(photoId)));
        paging.enableDedupe(true);
        return paging;
    }

    public Storage<Comment>.List photoCommentsListExecutor(String photoId) {
        Storage<Comment>.List paging = obtainList(ListStorageRequestExecutor.executorListName(photoCommentsRequestBuilder(photoId)));
        paging.enableDedupe(true);
        return paging;
    }

}
