/*
 * Supplies a decorated list screen's RecyclerView adapter and keeps it in step with coordinated
 * data. getAdapter builds a resolver over a context factory that exposes the event bus as a
 * service, lets RequestManagerListProvider register holders from the screen's arguments, and wraps
 * the coordinated list in a GenericListAdapter. New lists from onCoordinatedData are posted to a
 * Handler that lives between scope entry and exit, and are applied on that Handler's thread.
 * Pending posts are dropped so only the newest list is used. The ID identifier gives each item a
 * stable id chosen by its exact class.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.base.App;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericListAdapter;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.BlockContent;
import com.obvitro.sdk.BlockWrapper;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Geocode;
import com.obvitro.sdk.MarketItem;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Release;
import com.obvitro.sdk.Section;
import com.obvitro.sdk.Task;
import com.obvitro.sdk.Topic;
import com.obvitro.sdk.User;
import com.obvitro.sdk.Venue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import mortar.MortarScope;

public class ListAdapterDecorator extends BindableDeco implements Deco.InstigateGetAdapter, Deco.DataCoordinatorDecorator, Deco.InstigateGetContextFactory {
    public static final String TAG = "ListAdapter";
    public static final String BUS_SERVICE = "com.cybetor.obvitro.plus.bus.BUS_SERVICE";
    /**
     * Minimum spacing between applied updates; a list that arrives sooner than this after the last
     * applied one is posted with a delay.
     */
    final static private long TIMEOUT = 1000; // 1s

    /**
     * Time in milliseconds at which a list was last applied to the adapter; it is reset to 0 by
     * onDropView.
     */
    private long last = 0;

    private Handler handler;

    private GenericListAdapter adapter;
    private GenericResolver resolver;
    private GenericContextFactory contextFactory;

    @Override
    public RecyclerView.Adapter getAdapter(Context ctx) {
        Bundle args = getDecorated().getArguments();

        // Each call builds a new resolver whose context factory carries the bus under BUS_SERVICE,
        // and the screen's arguments are handed to the resolver before holders are registered from
        // them.
        resolver = new GenericResolver(getContextFactory()
                .registerService(BUS_SERVICE, bus))
                .dummyHolder(new DummyHolder.Builder())
        ;
        resolver.setBundle(args);

        RequestManagerListProvider.resolveHolders(resolver, args);

        // The adapter starts with the data already coordinated, cast to a raw List, and uses ID
        // for stable item ids.
        adapter = new GenericListAdapter(resolver, (List) getDecorators().getCoordinatedData(), new ID());
        return adapter;
    }

    @Override
    public GenericContextFactory getContextFactory() {
        // Created lazily and only while the decorated screen has a view; before that, or after
        // onDropView clears it while no view is present, this returns null.
        if(decorated.view() != null && contextFactory == null)
            contextFactory = new GenericContextFactory();
        return contextFactory;
    }

    @Override
    public void onCoordinatedData(Object data) {
        if (data instanceof List) {
            synchronized (this) {
                try {
                    // Lists arriving before onEnterScope or after onExitScope are dropped.
                    if (handler == null) return;

                    long delta = System.currentTimeMillis() - last;

                    // Clearing pending posts means a burst of lists ends in one adapter update
                    // that carries the latest list.
                    handler.removeCallbacksAndMessages(null);
                    if (delta < TIMEOUT) {
                        handler.postDelayed(new OnCoordinatedDataRunnable((List) data, this), Math.max(delta, 0));
                    } else {
                        handler.post(new OnCoordinatedDataRunnable((List) data, this));
                    }
                } catch (Throwable t) {
                    Log.d(TAG, "onCoordinatedData", t);
                }
            }
        }
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // A no-argument Handler runs its posts on the looper of the thread that enters the scope.
        handler = new Handler();
    }

    @Override
    protected void onExitScope() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onExitScope();
    }

    @Override
    public void onDropView(View view) {
        if (handler != null) {
            // Resetting last lets the first list after a new view be posted without delay, because
            // the measured gap then exceeds TIMEOUT.
            last = 0;
            handler.removeCallbacksAndMessages(null);
        }

        if(adapter != null) {
            adapter.tearDown();
            adapter = null;
        }

        if (contextFactory != null) {
            contextFactory.tearDown();
            contextFactory = null;
        }
        if (resolver != null) resolver = null;
        super.onDropView(view);
    }

    private static class OnCoordinatedDataRunnable implements Runnable {
        final List data;
        /**
         * Held weakly so that a pending post does not keep the decorator alive.
         */
        final WeakReference<ListAdapterDecorator> ref;

        public OnCoordinatedDataRunnable(List data, ListAdapterDecorator listAdapterDecorator) {
            this.data = data;
            this.ref = new WeakReference<>(listAdapterDecorator);
        }

        @Override
        public void run() {
            ListAdapterDecorator listAdapterDecorator;
            try {
                listAdapterDecorator = ref.get();
                if (listAdapterDecorator.adapter != null) {
                    // The timestamp is taken only after a replace, so a list that arrives while
                    // the adapter is null does not start the throttle window.
                    listAdapterDecorator.adapter.replace(data);
                    listAdapterDecorator.last = System.currentTimeMillis();
                }
            } catch (Throwable t) {
                Log.d(TAG, "OnCoordinatedDataRunnable", t);
            }
        }
    }

    //
    // ID
    //

    static long id(String id) {
        // Turns a string key into an id from the absolute value of its hashCode, so two keys with
        // equal hashes share an id.
        return Math.abs(id.hashCode());
    }

    /**
     * Keyed by exact runtime class: a subclass of a listed type is not found here and falls
     * through to Identifiable in ID.
     */
    private static final HashMap<Class, GenericListAdapter.Identifier> finalClasses = new HashMap<Class, GenericListAdapter.Identifier>();
    static {
        finalClasses.put(Photo.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) {return id(((Photo) object).id);}});
        finalClasses.put(News.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) {return id(((News) object).id);}});
        finalClasses.put(Section.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) {return id(((Section) object).id);}});
        finalClasses.put(Task.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) {return id(((Task) object).id);}});
        finalClasses.put(MarketItem.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) {return id(((MarketItem) object).id);}});
        finalClasses.put(Release.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) {return id(((Release) object).id);}});
        finalClasses.put(Mission.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) {return id(((Mission) object).id);}});
        finalClasses.put(Comment.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { return id(((Comment) object).id);}});
        // Topics without an id are identified by their name instead.
        finalClasses.put(Topic.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { Topic topic = (Topic) object;return TextUtils.isEmpty(topic.id) ? id(topic.name) : id(topic.id); }});
        finalClasses.put(Geocode.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { return id(((Geocode) object).fsGeonameId); }});
        finalClasses.put(Venue.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { return id(((Venue) object).serviceId); }});
        finalClasses.put(FeedItem.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { return id(((FeedItem) object).id); }});
        finalClasses.put(User.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { return id(((User) object).id); }});
        finalClasses.put(Album.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { return id(((Album) object).id); }});
        finalClasses.put(BlockWrapper.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { return ((BlockWrapper)object).id(); }});
        finalClasses.put(BlockContent.class, new GenericListAdapter.Identifier() { @Override public long getItemId(Object object) { return ((BlockContent)object).id(); }});
    }

    public static interface Identifiable {
        /**
         * Implemented by item types that are not in finalClasses, so that they can supply their
         * own adapter id.
         */
        long id();
    }

    static public class ID implements GenericListAdapter.Identifier {

        @Override
        public long getItemId(Object object) {
            // The lookup order is the finalClasses table, then Identifiable. Otherwise, release
            // builds get id 0 for every unknown item, while other builds throw so the missing
            // mapping shows up.
            Class objClass = object.getClass();
            if (finalClasses.containsKey(objClass)) {
                return finalClasses.get(objClass).getItemId(object);
            } else if (object instanceof Identifiable) {
                return ((Identifiable)object).id();
            } else {
                if (!App.delegate().isRelease()) {
                    throw new IllegalStateException("unimplemented id for " + object.getClass());
                }
                return 0;
            }
        }
    }
}
