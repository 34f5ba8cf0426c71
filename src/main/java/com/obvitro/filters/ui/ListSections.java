/*
 * Keeps items grouped under section keys and exposes them as one flat list, with sections
 * following the order in which their keys were first added. Index lookups walk the sections in
 * that order and sum their sizes. Range keys hold a back reference, set by add, through which they
 * report their own start and size.
 */
package com.obvitro.filters.ui;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class ListSections<Key extends ListSections.Range, Type extends Serializable> implements Serializable {

    public interface IRange extends Serializable {
        int start();
        int size();
    }

    public static class Range implements IRange {
        /**
         * Set by add. start and size throw NullPointerException if the key was never added.
         */
        ListSections parent;
        @Override public int start() {
            return parent.getKeyStart(this);
        }
        @Override public int size() {
            return parent.getRangeByKey(this).size();
        }
    }

    private Vector<Key> order;
    private HashMap<Key, Vector<Type>> map;

    public ListSections() {
        order = new Vector<Key>();
        map = new HashMap<Key, Vector<Type>>();
    }

    public ListSections<Key, Type> add(Key k, Vector<Type> list) {
        k.parent = this;
        // Re-adding a key keeps its place in the order but replaces its list.
        if( !order.contains(k) ) order.add(k);
        map.put(k, list);
        return this;
    }

    public int getItemsCount() {
        int counter = 0;
        for (Key key : order) {
            counter += map.get(key).size();
        }
        return counter;
    }

    public Type getItemAt(int index) {
        int counter = 0;
        for (Key key : order) {
            int newCounter = counter + map.get(key).size();
            // Example: with sections of sizes 3 and 2, index 4 passes the first section (3 > 4 is
            // false) and returns item 1 of the second. Indexes past the end give null.
            if( newCounter > index ) return map.get(key).get(index - counter);
            else counter = newCounter;
        }
        return null;
    }

    public int indexOf(Type item) {
        int index = 0;
        for (Key key : order) {
            Vector<Type> list = map.get(key);
            for (Type t : list) {
                if( t.equals(item) ) return index;
                index++;
            }
        }
        return -1;
    }

    public Key getKeyAt(int index) {
        int counter = 0;
        for (Key key : order) {
            counter += map.get(key).size();
            if( counter > index ) return key;
        }
        return null;
    }

    public int getKeyStart(Key key) {
        int counter = 0;
        for (Key k : order) {
            int size = map.get(k).size();
            // Returns -1 for a key that was never added. Keys are matched with equals, which for
            // Range is object identity unless a subclass overrides it.
            if( k.equals(key) ) return counter;
            counter += size;
        }
        return -1;
    }

    public Vector<Type> getRangeByKey(Key key) {
        return map.get(key);
    }

    public Vector<Key> getKeySet() {
        return new Vector<Key>(order);
    }

    public Vector<Type> allValues() {
        Vector<Type> all = new Vector<Type>();
        for (Vector<Type> list : map.values()) {
            all.addAll(list);
        }
        return all;
    }
}
