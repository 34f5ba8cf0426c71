package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the state of the screen's view hierarchy (scroll positions, inputs and the like) when its
 * view is dropped, and puts it back when a view is taken again, also across a saved instance.
 */
public class SaveLayoutHierarchyDecorator extends Deco {

    private static final String KEY_HIERARCHY = SaveLayoutHierarchyDecorator.class.getCanonicalName() + ".KEY_HIERARCHY";

    private SparseArray<Parcelable> hierarchy;
    private View view;

    @Override
    public void onTakeView(View v, Bundle payload) {
        view = v;
        // Only state kept from an earlier drop or load is restored.
        if (hierarchy != null) v.restoreHierarchyState(hierarchy);
    }

    @Override
    public void onDropView(View v) {
        // A fresh array each time keeps state of views that are gone from being carried over.
        hierarchy = new SparseArray<>();
        v.saveHierarchyState(hierarchy);
        view = null;
    }

    @Override
    protected void onSave(Bundle out) {
        if (view != null) {
            // A live view is saved anew; without one, the state from the last drop is written.
            hierarchy = new SparseArray<>();
            view.saveHierarchyState(hierarchy);
        }
        if (hierarchy != null) out.putSparseParcelableArray(KEY_HIERARCHY, hierarchy);
    }

    @Override
    protected void onLoad(Bundle in) {
        // State kept in memory wins over the bundle; the bundle is read only when nothing is kept.
        if (in != null && hierarchy == null) hierarchy = in.getSparseParcelableArray(KEY_HIERARCHY);
    }
}
