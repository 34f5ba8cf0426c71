package com.obvitro.holdem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A RecyclerView adapter that lets its resolver pick and build the holder of every item.
 * Subclasses say where the items come from through getItem and getItemCount.
 */
public abstract class GenericAdapter extends RecyclerView.Adapter<GenericHolder> {

    protected final GenericResolver resolver;
    /**
     * Weak keys, so a holder dropped without being detached is not kept alive by this set.
     */
    private final Set<GenericHolder> attached = Collections.newSetFromMap(new WeakHashMap<GenericHolder, Boolean>());

    public GenericAdapter(GenericResolver resolver) {
        this.resolver = resolver;
    }

    public abstract Object getItem(int position);

    @Override
    public int getItemViewType(int position) {
        // getItem is called for each position whose view type is asked.
        return resolver.getViewType(getItem(position));
    }

    /**
     * The holder is built with a context from the resolver's context factory (the parent's
     * context when there is none), gets the resolver's bundle and is created before it is used.
     */
    @NonNull
    @Override
    public GenericHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context base = parent.getContext();
        GenericResolver.ContextFactory contextFactory = resolver.getContextFactory();
        // Without a context factory, the holder works in the parent's context.
        Context context = contextFactory != null ? contextFactory.setUpContext(base) : base;
        // The parent's inflater, cloned in the holder's context, so the views it inflates see that
        // context and its services.
        LayoutInflater inflater = LayoutInflater.from(base).cloneInContext(context);

        GenericHolder holder = resolver.getBuilder(viewType).create(parent, inflater);
        // Context and bundle are set before create, so create can use them.
        holder.setContext(context);
        holder.setBundle(resolver.getBundle());
        holder.create();
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull GenericHolder holder, int position) {
        Object item = getItem(position);
        holder.setData(item, position);
        holder.bind(item, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull GenericHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Tracked so that tearDown can detach the holders still on screen.
        attached.add(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull GenericHolder holder) {
        super.onViewDetachedFromWindow(holder);
        attached.remove(holder);
        holder.onViewDetachedFromWindow();
    }

    /**
     * Holders still attached are told they are detached, so they stop whatever they run while
     * on screen.
     */
    public void tearDown() {
        // Copied and cleared first, so a callback that detaches again doesn't change the set being
        // walked. A later real detach calls the holder again.
        ArrayList<GenericHolder> holders = new ArrayList<GenericHolder>(attached);
        attached.clear();
        for (GenericHolder holder : holders) {
            holder.onViewDetachedFromWindow();
        }
    }
}
