/*
 * Carries one tap: the tapped view, an int action code, and the data either given directly or read
 * on demand from a GenericHolder. Each constructor sets exactly one of t and holder, and getData,
 * getPosition, getBundle and getContext branch on which one is set. Chained calls attach
 * shared-element transition pairs, a transition class and a back-navigation flag before the event
 * is handled.
 */
package com.obvitro.events;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.obvitro.extensions.XNativeBlogKt;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.BlogPost;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.NativeBlog;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.transition.AbstractTransition;
import com.obvitro.ui.util.BitmapCache;

import java.util.HashSet;

public class OnTap<T> {

    // if data isn't part of a PhotoHolder then use this
    public final T t;

    public boolean hasBackNavigation = false;
    public Class<? extends AbstractTransition> transitionClass;
    public HashSet<Pair<View, String>> transitions = new HashSet<>();

    public final GenericHolder<T> holder;
    public final View view;
    public final int action;

    /**
     * In the holder form, data and position are read live from the holder on each call.
     */
    public OnTap(GenericHolder<T> holder, View view, int action) {
        this.t = null;
        this.holder = holder;
        this.view = view;
        this.action = action;
    }

    public OnTap(T t, View view, int action) {
        this.t = t;
        this.holder = null;
        this.view = view;
        this.action = action;
    }

    public  OnTap addTransition(View imageView){
        return addTransition(imageView, getData());
    }

    public OnTap addTransitionClass(Class<? extends AbstractTransition> clazz){
        this.transitionClass = clazz;
        return this;
    }

    /**
     * Views that are not ImageView, and data other than Photo, Mission, User, NativeBlog or
     * String, add nothing. Photo, User and String pair the view with the key that the cache put
     * returns, while Mission and NativeBlog pair it with a fixed prefix.
     */
    public OnTap addTransition(View v, Object x) {
        // check that view is a kind of ImageView
        if (!(v instanceof ImageView)) return this;

        if (x instanceof Photo) {
            transitions.add(new Pair<>(v, BitmapCache.ofPhotos().put((ImageView) v, (Photo) x)));
        }
        else if (x instanceof Mission) {
            BitmapCache.ofMission().put((ImageView) v, (Mission) x);
            transitions.add(new Pair<>(v, BitmapCache.MISSION_PREFIX));
        }
        else if (x instanceof User) {
            transitions.add(new Pair<>(v, BitmapCache.ofUser().put((ImageView) v, (User) x)));
        }
        else if (x instanceof NativeBlog) {
            BlogPost post = XNativeBlogKt.toBlogPost((NativeBlog)x);
            BitmapCache.ofBlog().put((ImageView) v, post);
            transitions.add(new Pair<>(v, BitmapCache.BLOG_PREFIX));
        }
        else if (x instanceof String) {
            transitions.add(new Pair<>(v, BitmapCache.get().put((ImageView) v, x.toString())));
        }
        return this;
    }

    public OnTap copyTransition(OnTap other) {
        // Shares the other event's set rather than copying it, so later additions show in both; a
        // null other leaves transitions null.
        this.transitions = other == null ? null : other.transitions;

        return this;
    }

    /**
     * @return downcasted data or null
     */
    public T getData() {
        return holder == null ? t : holder.getData();
    }

    public int getPosition() {
        return holder == null ? -1 : holder.getDataPosition();
    }

    public Bundle getBundle() {
        Bundle holderBundle = holder != null ? holder.getBundle() : null;
        // The copy lets callers add extras without changing the holder's bundle; with no holder or
        // no bundle it starts empty.
        return holderBundle == null ? new Bundle() : new Bundle(holderBundle);
    }

    /**
     * @return holder.getContext or view.getContext or null
     */
    public Context getContext() {
        return holder != null ? holder.getContext() : (view != null ? view.getContext() : null);
    }

    public OnTap<T> withBackNavigation() {
        this.hasBackNavigation = true;
        return this;
    }
}
