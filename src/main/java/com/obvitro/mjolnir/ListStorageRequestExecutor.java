package com.obvitro.mjolnir;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvitro.storage.Storage;

import java.util.List;

/**
 * Fetches pages of a list request and writes them into a Storage list: a front fetch replaces the
 * list, a back fetch appends to it. The list is named after the request (executorListName).
 */
public class ListStorageRequestExecutor {

    static final String META_LIST_NAME = "listName";

    /**
     * Compared by identity in front(), so only this instance forces a front fetch.
     */
    private static final Object FORCE_FRONT_FETCH = new Object();

    /**
     * Receives the page a fetch delivered, before the executor's own list is written.
     */
    public interface PageListener {
        void onPage(ListStorageRequestExecutor executor, boolean front, List page);
    }

    public final RequestBuilder requestBuilder;
    public final Class<?> clazz;
    public Storage storage;

    ListStorageRequestExecutor(RequestBuilder requestBuilder, Class<?> clazz) {
        this.requestBuilder = requestBuilder;
        this.clazz = clazz;
    }

    public ListStorageRequestExecutor in(Storage storage) {
        this.storage = storage;
        return this;
    }

    /**
     * Marker for a front fetch that replaces the list whatever it holds.
     */
    public static Object forceFrontFetch() {
        return FORCE_FRONT_FETCH;
    }

    /**
     * Names the list the request's pages are kept in; the name travels with the builder.
     */
    public static void setExecutorListName(String name, RequestBuilder requestBuilder) {
        // Stored in the builder's meta under META_LIST_NAME.
        requestBuilder.meta.put(META_LIST_NAME, name);
    }

    /**
     * The name set with setExecutorListName, else the request's URL.
     */
    public static String executorListName(RequestBuilder requestBuilder) {
        String name = requestBuilder.meta.get(META_LIST_NAME);
        // Without a name, requests with the same URL write into the same list.
        return name != null ? name : requestBuilder.toUrl();
    }

    public String listName() {
        return executorListName(requestBuilder);
    }

    /**
     * Request for the first page; data goes to the pagination's fetchFront.
     */
    public MjolnirRequest front(Object data, PageListener listener) {
        // Paging goes onto a copy; requestBuilder stays the starting point for every later front
        // and back fetch.
        RequestBuilder rb = requestBuilder.copy();
        // The marker itself never reaches the pagination, which receives null instead.
        rb.fetchFront(data == FORCE_FRONT_FETCH ? null : data);
        return request(rb, true, listener);
    }

    /**
     * Request for the page after data (the items held so far); data goes to the pagination's
     * fetchBack.
     */
    public MjolnirRequest back(Object data, PageListener listener) {
        RequestBuilder rb = requestBuilder.copy();
        rb.fetchBack(data);
        return request(rb, false, listener);
    }

    private MjolnirRequest request(RequestBuilder rb, final boolean front, final PageListener listener) {
        return new ListRequest(rb, clazz, new Response.Listener<List>() {
            @Override
            public void onResponse(List page) {
                // The listener runs before write(), so it sees the stored list as it was before
                // this page.
                if (listener != null) listener.onPage(ListStorageRequestExecutor.this, front, page);
                write(front, page);
            }
        }, new Response.ErrorListener() {
            // Failures reach only the queue's listeners, and nothing is written.
            @Override
            public void onErrorResponse(VolleyError error) {
                // reported through the queue's listeners
            }
        });
    }

    private void write(boolean front, List page) {
        // With no storage or no page nothing is stored, though the page listener has already run.
        if (storage == null || page == null) return;
        Storage.List list = storage.obtainList(listName()).transaction();
        // A front page replaces the list; an empty front page therefore leaves it empty.
        if (front) list.clear();
        list.addAll(page);
        list.commit();
    }
}
