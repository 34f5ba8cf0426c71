/*
 * Checks contains before every insert, so each add scans the whole list and takes time linear in
 * its size. Duplicates inside a collection passed to addAll are dropped too.
 */
package com.cybetor.obvitro.plus.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that keeps each element once (by equals); adding one already there does nothing.
 */
public class UniqueArrayList<T> extends ArrayList<T> {

    public UniqueArrayList() {
        super();
    }

    @Override
    public boolean add(T item) {
        if (contains(item)) return false;
        return super.add(item);
    }

    @Override
    public void add(int index, T item) {
        if (contains(item)) return;
        super.add(index, item);
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        boolean changed = false;
        for (T item : items) {
            changed |= add(item);
        }
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        int i = index;
        for (T item : items) {
            if (!contains(item)) {
                super.add(i++, item);
            }
        }
        // i moves on once per inserted item, so it differs from index only when something was
        // added; e.g. index 2 with items [a, b], where a is already present, inserts b at 2 and
        // returns true.
        return i != index;
    }
}
