package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.storage.StorageResolver;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.router.plugin.HolderPlugin;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;
import com.squareup.otto.Subscribe;

import java.util.List;

import mortar.MortarScope;

/**
 * Runs the screen's request through a RequestManager into a storage list and provides that list
 * to the data coordinator: on taking the view and on every change of the list. Pull to refresh
 * fetches the front of the list, scrolling to the end fetches the next page.
 */
public class RequestManagerListProvider extends BindableDeco implements Storage.Subscription {

    private RequestManager requestManager;
    private String requestTag;
    private String scopeName;

    /**
     * Both progress indicators are cleared before the list is handed over, so the spinners stop
     * whenever the list changes.
     */
    private final UiRunnable provideData = new UiRunnable(new Runnable() {
        @Override
        public void run() {
            // A run that comes after the scope is left does nothing.
            if (requestManager == null) return;
            getDecorators().onProgressFront(RequestManagerListProvider.this, false);
            getDecorators().onProgressBack(RequestManagerListProvider.this, false);
            getDecorators().onDataProvided(RequestManagerListProvider.this, requestManager.list);
        }
    });

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        scopeName = scope.getName();

        RequestBuilder requestBuilder = getDecorators().getRequestBuilder();
        // Without a request no manager is made, and every handler below then returns early.
        if (requestBuilder == null) return;

        Bundle args = getDecorated().getArguments();
        // The storage is picked from the holder type in the arguments.
        Storage storage = StorageResolver.resolveTypeFromViewHolder(args);
        ListStorageRequestExecutor executor = requestBuilder
                .with(App.the().account())
                .metaTag(requestBuilder.toUrl())
                .storeList(storage.classname())
                .in(storage);

        // The request URL serves both as the meta tag above and as the tag of every page fetched.
        requestTag = requestBuilder.toUrl();
        requestManager = new RequestManager().setDefaultTag(requestTag);
        // a list name from the route lets the manager reuse a list already held in storage
        if (args.containsKey("NavigationIntent.key.listName")) {
            requestManager.forceName(args.getString("NavigationIntent.key.listName"));
        }
        // Decorators adjust the manager before manage starts it.
        getDecorators().onSetupRequestManager(requestManager);
        requestManager.manage(executor, App.queue, 0);
        requestManager.list.subscribe(this);
    }

    @Override
    protected void onExitScope() {
        if (requestManager != null) {
            // The list is unsubscribed first, so no update reaches the decorators about a cleared
            // manager.
            requestManager.list.unsubscribe(this);
            getDecorators().onClearRequestManager(requestManager);
            requestManager = null;
        }
        requestTag = null;
        scopeName = null;
        super.onExitScope();
    }

    @Override
    public void onTakeView(View view, Bundle bundle) {
        super.onTakeView(view, bundle);
        if (requestManager == null) return;
        // The list is provided at once, even when empty, so stored data shows without waiting for
        // a fetch.
        getDecorators().onDataProvided(this, requestManager.list);
        // an empty list that can still grow gets its first page
        if (requestManager.list.size() == 0 && !requestManager.isExhausted()) {
            getDecorators().onProgressFront(this, true);
            requestManager.enqueueBack(App.queue, null, requestTag);
        }
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        // storage changes may arrive off the UI thread
        provideData.run();
    }

    @Subscribe
    public void onRefreshEvent(OnRefreshEvent event) {
        // Refresh events share one bus across screens; only those naming this scope count.
        if (requestManager == null || scopeName == null || !scopeName.equals(event.scopeName)) return;
        getDecorators().onProgressFront(this, true);
        requestManager.enqueueFront(App.queue, ListStorageRequestExecutor.forceFrontFetch());
    }

    @Subscribe
    public void onLoadMore(OnLoadMoreEvent event) {
        if (requestManager == null || scopeName == null || !scopeName.equals(event.scopeName)) return;
        // When the list is exhausted, nothing is fetched and no progress is shown.
        if (requestManager.isExhausted()) return;
        getDecorators().onProgressBack(this, true);
        requestManager.enqueueBack(App.queue, null, requestTag);
    }

    /**
     * The list of classes put in the arguments under key (the holders plugin puts the holder
     * classes under "NavigationIntent.key.viewHolder"), or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static List<Class> getClassesByKey(Bundle arguments, String key) {
        Object classes = arguments.getSerializable(key);
        // the grid plugin and onGridCease put a single holder class
        return classes instanceof Class ? java.util.Collections.singletonList((Class) classes) : (List<Class>) classes;
    }

    /**
     * Registers the route's holder classes on the resolver; a sub resolver among them is
     * installed as the resolver's sub resolver.
     */
    @SuppressWarnings("unchecked")
    public static void resolveHolders(GenericResolver resolver, Bundle arguments) {
        List<Class> classes = getClassesByKey(arguments, HolderPlugin.Companion.getKEY_VIEW_HOLDER());
        if (classes == null) return;
        for (Class clazz : classes) {
            // A sub resolver class needs a no-argument constructor; failing to create it is
            // rethrown as IllegalStateException.
            if (GenericResolver.SubResolver.class.isAssignableFrom(clazz)) {
                try {
                    resolver.subResolver((GenericResolver.SubResolver) clazz.newInstance());
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("could not create sub resolver " + clazz.getName(), e);
                }
            } else {
                resolver.registerHolder(clazz);
            }
        }
    }
}
