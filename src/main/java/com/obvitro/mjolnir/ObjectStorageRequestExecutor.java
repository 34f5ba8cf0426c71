package com.obvitro.mjolnir;

import com.android.volley.Response;
import com.obvitro.storage.Storage;

/**
 * Fetches one object and pushes it into a Storage.
 */
public class ObjectStorageRequestExecutor {

    public final RequestBuilder requestBuilder;
    public final Class<?> clazz;
    public Storage storage;

    ObjectStorageRequestExecutor(RequestBuilder requestBuilder, Class<?> clazz) {
        this.requestBuilder = requestBuilder;
        this.clazz = clazz;
    }

    public ObjectStorageRequestExecutor in(Storage storage) {
        this.storage = storage;
        return this;
    }

    /**
     * A request for the object; the delivered object is pushed into the storage. data goes to the
     * builder's pagination, if any.
     */
    public MjolnirRequest fetch(Object data) {
        // Paging goes onto a copy, leaving requestBuilder unchanged for the next fetch.
        RequestBuilder rb = requestBuilder.copy().fetchFront(data);
        return new ObjectRequest(rb, clazz, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // A null result is not pushed. Without a storage the result is dropped.
                if (response != null && storage != null) storage.push(response);
            }
        }, null);
    }
}
