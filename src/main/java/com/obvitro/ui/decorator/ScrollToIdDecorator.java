package com.obvitro.ui.decorator;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.plugin.DecoratorsPlugin;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Scrolls the list once to the item with a given id, or to its last item, as soon as the
 * coordinated data holds it. Added to a route bundle with apply or applyScrollToTheBottom.
 */
public class ScrollToIdDecorator extends Deco implements Deco.DataCoordinatorDecorator {

    public static final String KEY_ID = ScrollToIdDecorator.class.getCanonicalName() + ".KEY_ID";
    public static final String KEY_BOTTOM = ScrollToIdDecorator.class.getCanonicalName() + ".KEY_BOTTOM";
    /**
     * Kept in the saved state so a restored screen does not scroll a second time.
     */
    private static final String KEY_DONE = ScrollToIdDecorator.class.getCanonicalName() + ".KEY_DONE";

    private RecyclerView recyclerView;
    private WrapAdapter wrapAdapter;
    /**
     * Set once a scroll is scheduled; after that, no data causes another scroll.
     */
    private boolean done;

    /**
     * Makes the screen of the route bundle scroll to the item with this id.
     */
    public static void apply(Bundle bundle, String id) {
        DecoratorsPlugin.append(bundle, ScrollToIdDecorator.class);
        bundle.putString(KEY_ID, id);
    }

    /**
     * Makes the screen of the route bundle scroll to its last item.
     */
    public static void applyScrollToTheBottom(Bundle bundle) {
        DecoratorsPlugin.append(bundle, ScrollToIdDecorator.class);
        bundle.putBoolean(KEY_BOTTOM, true);
    }

    @Override
    protected void onLoad(Bundle in) {
        // a restored screen keeps the position the user left it at
        if (in != null) done = in.getBoolean(KEY_DONE, false);
    }

    @Override
    protected void onSave(Bundle out) {
        out.putBoolean(KEY_DONE, done);
    }

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter adapter, GenericAdapter form) {
        this.recyclerView = recyclerView;
        this.wrapAdapter = adapter;
        // The data may have arrived before the recycler, so it is checked now rather than at the
        // next change.
        onCoordinatedData(getDecorators().getCoordinatedData());
    }

    @Override
    public void onDropRecycler() {
        recyclerView = null;
        wrapAdapter = null;
    }

    @Override
    public void onCoordinatedData(Object data) {
        // An empty list, data that is not a list, or no recycler leaves done false, so a later
        // call can still scroll.
        if (done || recyclerView == null || wrapAdapter == null || !(data instanceof List)) return;
        List list = (List) data;
        if (list.isEmpty()) return;

        Bundle args = getDecorated().getArguments();
        int index = -1;
        // KEY_BOTTOM wins when both keys are set.
        if (args.getBoolean(KEY_BOTTOM, false)) {
            index = list.size() - 1;
        } else {
            String id = args.getString(KEY_ID);
            if (id == null) return;
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(idOf(list.get(i)))) {
                    index = i;
                    break;
                }
            }
        }
        // An id not in this data stays pending; a later list holding it still scrolls.
        if (index < 0) return;

        done = true;
        // Positions count the wrapper's headers: with 2 headers, item index 5 is adapter position
        // 7.
        final int position = wrapAdapter.getHeaderCount() + index;
        // Captured locally because onDropRecycler may clear the field before the posted scroll
        // runs.
        final RecyclerView recycler = recyclerView;
        // after the adapter has taken the new data
        recycler.post(new Runnable() {
            @Override
            public void run() {
                recycler.scrollToPosition(position);
            }
        });
    }

    /**
     * The public "id" field of a data item, or null when it has none.
     */
    private static String idOf(Object item) {
        // Only a public field named "id" on the item's class or a supertype is found; any other
        // item never matches.
        if (item == null) return null;
        try {
            Field field = item.getClass().getField("id");
            Object id = field.get(item);
            return id != null ? id.toString() : null;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
