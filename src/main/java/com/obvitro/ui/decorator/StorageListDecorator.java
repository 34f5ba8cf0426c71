/*
 * Provides a RecyclerView adapter over a storage list named in the navigation arguments.
 * getAdapter re-subscribes to the list, starts a load when it is empty, and builds the resolver
 * and adapter once, filling an empty new adapter from a bootstrap list when one is given. Storage
 * updates trigger notifyDataSetChanged through a UiRunnable. onDropView tears down the adapter,
 * context factory and resolver, while the list subscription lasts until onExitScope.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.storage.StorageResolver;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericPotatoAdapter;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.router.AbstractRouter;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This decorator uses the arguments bundle to define which holders to use.
 * The list has to exist in a storage already, identified by the list name argument.
 */
public class StorageListDecorator extends Deco
                                  implements Storage.Subscription,
                                             Deco.InstigateGetAdapter,
                                             Deco.InstigateGetContextFactory
{
    // storage
    private Storage.List list;
    private GenericPotatoAdapter adapter;

    private GenericResolver resolver;

    private GenericContextFactory contextFactory;

    /**
     * One shared runnable is reused for every update; its null check covers updates that arrive
     * after onDropView has cleared the adapter.
     */
    private final UiRunnable notifyDataSetChanged = new UiRunnable(new Runnable() {
        @Override
        public void run() {
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    });

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        // Removing the earlier subscription keeps repeated calls from subscribing this decorator
        // more than once.
        if(list != null) list.unsubscribe(this);

        Bundle args = getDecorated().getArguments();
        list = StorageResolver.resolveTypeFromViewHolder(args)
            .obtainList(args.getString("NavigationIntent.key.listName"));
        list.subscribe(this);

        // try to load
        if(list.size() == 0) {
            list.load();
        }

        // create the resolver
        if(resolver == null) {
            resolver = new GenericResolver(getContextFactory())
                .dummyHolder(new DummyHolder.Builder());

            // grab data from arguments and add them to the resolver
            resolver.setBundle(new Bundle(args));

            // resolve holders from arguments
            RequestManagerListProvider.resolveHolders(resolver, args);
        }

        // ... and potato adapter
        if(adapter == null) {
            adapter = new GenericPotatoAdapter<>(resolver, list);

            // bootstrap if empty
            if(list.size() == 0 && args.containsKey("NavIntent.key.bootstrap")) {
                List<Serializable> bootstrap = (List<Serializable>) args.getSerializable("NavIntent.key.bootstrap");
                for(Iterator<Serializable> iterator = bootstrap.iterator(); iterator.hasNext();) {
                    Photo photo = (Photo) iterator.next();
                    photo.entityfiedDescription = null;
                }
                adapter.bootstrap(bootstrap);
            }
        }

        // Each call returns a new wrapper around the same adapter.
        return new Fixed.WrapAdapter(adapter);
    }

    @Override
    public void onDropView(View view) {
        if(adapter != null) {
            adapter.tearDown();
            adapter = null;
        }

        if(contextFactory != null) {
            contextFactory.tearDownServices();
            contextFactory = null;
        }

        resolver = null;
    }

    @Override
    protected void onExitScope() {
        if(list != null) {
            list.unsubscribe(this);
            list = null;
        }
    }

    @Override
    public GenericContextFactory getContextFactory() {
        // The factory is created only once the decorated view exists; before that this returns
        // null.
        if(decorated.view()!=null && contextFactory == null)
            contextFactory = new GenericContextFactory();

        return contextFactory;
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        // Updates that arrive before an adapter exists, or after it is dropped, are ignored.
        if(adapter != null) {
            notifyDataSetChanged.run();
        }
    }

    /**
     * Skips this decorator when the route params contain the key named by "excludeIfPresent".
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext ctx, Object config, Bundle args) {
        if (config instanceof Map) {
            Map map = (Map) config;
            Object exclude = map.get("excludeIfPresent");
            if (exclude instanceof String) {
                String param = (String) exclude;
                // With excludeIfPresent "query" and route params containing "query", this returns
                // false and the decorator is skipped.
                return !ctx.getParams().containsKey(param);
            }
        }
        return true;
    }
}
