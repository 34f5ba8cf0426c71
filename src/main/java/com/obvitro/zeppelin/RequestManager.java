package com.obvitro.zeppelin;

import com.android.volley.RequestQueue;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.storage.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a paged Storage list for a list request: a front fetch replaces the list with the first
 * page, a back fetch appends the next page after the items held. An empty back page marks the
 * list as exhausted. Transaction listeners see every page before it is committed.
 */
public class RequestManager {

    static final String MANAGED_PREFIX = "managed";

    public interface TransactionListener {
        /**
         * The transaction holds the new content and is not committed yet; it may be changed.
         */
        void onTransactionStart(Storage.List list);

        void onTransactionCommit(Storage.List list);
    }

    /**
     * The managed list; null until manage is called.
     */
    public Storage.List list;

    private ListStorageRequestExecutor executor;
    private String forcedName;
    private String defaultTag;
    private boolean exhausted;
    private final ArrayList<TransactionListener> transactionListeners = new ArrayList<>();

    private final ListStorageRequestExecutor.PageListener pageListener = new ListStorageRequestExecutor.PageListener() {
        @Override
        public void onPage(ListStorageRequestExecutor executor, boolean front, List page) {
            // Pages from an earlier executor, from before manage was called again, or from before
            // any manage, are dropped.
            if (executor != RequestManager.this.executor || list == null) return;
            onPageLoaded(front, page);
        }
    };

    public RequestManager() {
    }

    /**
     * Name of the list a RequestManager keeps for this builder, unless a name is forced.
     */
    public static String managedListName(RequestBuilder requestBuilder) {
        // The prefix keeps this name different from the executor's own list name for the same
        // builder.
        return MANAGED_PREFIX + ListStorageRequestExecutor.executorListName(requestBuilder);
    }

    /**
     * Tag given to every request this manager enqueues.
     */
    public RequestManager setDefaultTag(String tag) {
        this.defaultTag = tag;
        return this;
    }

    /**
     * Keeps the pages in the list of this name instead of managedListName; call before manage.
     */
    public RequestManager forceName(String name) {
        this.forcedName = name;
        return this;
    }

    /**
     * Takes the executor's request and storage and opens the managed list. When the list holds
     * fewer than minimumItems, the first page is fetched at once.
     */
    public void manage(ListStorageRequestExecutor executor, RequestQueue queue, int minimumItems) {
        this.executor = executor;
        // Reset for the newly opened list; the next page sets the flag again.
        this.exhausted = false;
        String name = forcedName != null ? forcedName : managedListName(executor.requestBuilder);
        this.list = executor.storage.obtainList(name);
        // A minimumItems of 0 never fetches here; 1 fetches only when the list is empty.
        if (list.size() < minimumItems) {
            enqueueFront(queue, null);
        }
    }

    public boolean isExhausted() {
        return exhausted;
    }

    /**
     * Fetches the first page; data goes to the pagination (forceFrontFetch() passes nothing).
     */
    public MjolnirRequest enqueueFront(RequestQueue queue, Object data) {
        return enqueue(queue, executor.front(data, pageListener), defaultTag);
    }

    /**
     * Fetches the page after the items held; data replaces the list as the pagination's data when
     * given.
     */
    public MjolnirRequest enqueueBack(RequestQueue queue, Object data, String tag) {
        // By default the list itself is the data, so the back page follows the items held. A null
        // tag falls back to the default tag.
        return enqueue(queue, executor.back(data != null ? data : list, pageListener), tag != null ? tag : defaultTag);
    }

    private MjolnirRequest enqueue(RequestQueue queue, MjolnirRequest request, String tag) {
        // A null tag leaves the request untagged.
        if (tag != null) request.setTag(tag);
        queue.add(request);
        return request;
    }

    public void addTransactionListener(TransactionListener listener) {
        // Each listener is added only once.
        if (!transactionListeners.contains(listener)) transactionListeners.add(listener);
    }

    public void removeTransactionListener(TransactionListener listener) {
        transactionListeners.remove(listener);
    }

    private void onPageLoaded(boolean front, List page) {
        // A front page never marks the list exhausted, even when it is empty; a null or empty back
        // page does.
        if (!front) exhausted = page == null || page.isEmpty();
        else exhausted = false;

        Storage.List transaction = list.transaction();
        // Front pages replace the content, and back pages append to it.
        if (front) transaction.clear();
        if (page != null) transaction.addAll(page);
        // ListDataCoordinator (empty states) and SearchResultCountDecorator read it from the list
        transaction.setMeta("exhausted", exhausted);

        // A copy, so a listener may add or remove listeners while it is being called.
        ArrayList<TransactionListener> listeners = new ArrayList<>(transactionListeners);
        // All listeners may change the transaction before the commit, and all of them see the
        // result after it, each phase in the same order.
        for (TransactionListener listener : listeners) listener.onTransactionStart(transaction);
        transaction.commit();
        for (TransactionListener listener : listeners) listener.onTransactionCommit(transaction);
    }
}
