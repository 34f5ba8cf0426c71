/*
 * Pages a photo list into the slideshow through a RequestManager. On entering scope it builds a
 * request that stores results in PhotoStorage, tags it with the request URL, starts it and
 * subscribes to the managed list. Each list change refreshes the slideshow. When the user nears
 * the end, the next page is requested unless a request with the same tag is still queued or the
 * list is exhausted. Leaving scope undoes the subscription and clears the manager.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;

import mortar.MortarScope;

public class SlideShowRequestManagerDecorator extends SlideShowContentDecorator implements Storage.Subscription {

    String requestTag;
    private RequestManager requestManager;

    @Override
    public void updateData() {
        // The manager exists only between onEnterScope and onExitScope; outside that window
        // nothing is pushed to the adapter.
        if (requestManager == null) {
            return;
        }

        ss().adapter.setTargetFromManager(requestManager);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        Bundle args = getDecorated().getArguments().getBundle("NavigationIntent.key.navigationIntentBundle");
        RequestBuilder requestBuilder = getDecorators().getRequestBuilder();
        ListStorageRequestExecutor requestExecutor = requestBuilder
                .with(App.the().account())
                .metaTag(requestBuilder.toUrl())
                .storeList(PhotoStorage.getInstance().classname()).in(PhotoStorage.getInstance());

        // The URL doubles as the request tag; onPageSelected matches it against requests still in
        // the queue.
        requestTag = requestBuilder.toUrl();
        requestManager = new RequestManager().setDefaultTag(requestTag);
        // An explicit list name from the navigation arguments replaces the manager's default name.
        if (args.containsKey("NavigationIntent.key.listName")) {
            requestManager.forceName(args.getString("NavigationIntent.key.listName"));
        }
        requestManager.manage(requestExecutor, App.queue, 0);
        // The subscription makes storage changes arrive in onUpdate; onExitScope removes it.
        requestManager.list.subscribe(this);
    }

    @Override
    protected void onExitScope() {
        if (requestManager != null) {
            requestManager.list.unsubscribe(this);
            requestManager = null;
        }
        requestTag = null;
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        try {
            // Any exception from the refresh is dropped and not passed back to the storage
            // callback.
            ss().updateData();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPageSelected(int page, int position) {
        if (requestManager == null || ss() == null) {
            return;
        }

        // Loading starts within the last few pages; with 20 items, pages 16 to 19 pass because
        // each is greater than 15.
        if (page > ss().adapter.getCount() - 5) {
            boolean hasActiveRequests = false;
            // A request still in the queue with the same tag means a page is already loading, so
            // no second one is enqueued.
            for (Request r : App.queue.ongoing()) {
                Object tag = r.getTag();
                if (tag != null && tag.equals(requestTag)) {
                    hasActiveRequests = true;
                    break;
                }
            }

            if (!hasActiveRequests && !requestManager.isExhausted()) {
                Log.d(this, "onLoadMore");
                requestManager.enqueueBack(App.queue, null, requestTag);
            } else {
                Log.d(this, "list is exhausted");
            }
        }
    }
}
