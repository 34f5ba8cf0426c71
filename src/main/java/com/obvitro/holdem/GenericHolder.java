package com.obvitro.holdem;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of every holder: {@link #create()} runs once after the view is inflated (context and
 * bundle are already set then), {@link #bind(Object, int)} runs for every item shown.
 *
 * @param <T> the data class; GenericResolver.holderToData reads it from the subclass declaration
 */
public abstract class GenericHolder<T> extends RecyclerView.ViewHolder {

    protected T data;
    /**
     * NO_POSITION until setData runs, so getDataPosition reports no position for a holder that has
     * not been bound yet.
     */
    protected int position = RecyclerView.NO_POSITION;
    protected Context context;
    protected Bundle bundle;

    public GenericHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called once per holder, before the first bind: look up views and services here.
     */
    public abstract void create();

    /**
     * Shows data at the given adapter position; data is already available through getData().
     */
    public abstract void bind(T data, int position);

    /**
     * Returns this so setData, setContext and setBundle can be chained; data and position are
     * replaced on every call, not merged.
     */
    public GenericHolder<T> setData(T data, int position) {
        this.data = data;
        this.position = position;
        return this;
    }

    public T getData() {
        return data;
    }

    public int getDataPosition() {
        return position;
    }

    /**
     * The context built by the resolver's GenericContextFactory: services registered there are
     * reachable through its getSystemService.
     */
    public GenericHolder<T> setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The resolver's bundle, usually the screen arguments.
     */
    public GenericHolder<T> setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Forwarded by the adapter when the item view is attached to the window.
     */
    public void onViewAttachedToWindow() {
    }

    /**
     * Forwarded by the adapter when the item view is detached from the window, and for every
     * still-attached holder when the adapter is torn down.
     */
    public void onViewDetachedFromWindow() {
    }

    /**
     * Makes holders of one kind for a resolver.
     *
     * @param <H> the holder class made
     * @param <D> the data class it shows
     */
    public static abstract class Builder<H extends GenericHolder<?>, D> {

        public abstract H create(ViewGroup container, LayoutInflater inflater);

        /**
         * A string identifying the item; equal items give equal strings. Null means no id.
         */
        protected String idStr(D data) {
            // Two items of the same class with equal hashCode get the same string, so equal items
            // give equal strings only as far as their equals and hashCode agree.
            return data == null ? null : data.getClass().getName() + "@" + data.hashCode();
        }

        /**
         * Stable id of the item, derived from {@link #idStr(Object)}; NO_ID when it has none.
         */
        public long id(D data) {
            String str = idStr(data);
            // Masking with 0x7fffffffL keeps the id non-negative, so it can never collide with
            // NO_ID (-1); e.g. a string hash of -1 becomes 2147483647.
            return str == null ? RecyclerView.NO_ID : (str.hashCode() & 0x7fffffffL);
        }
    }
}
