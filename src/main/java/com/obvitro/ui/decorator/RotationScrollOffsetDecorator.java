/*
 * Keeps a list at the same item and pixel offset across a saved state or a recycler being set up
 * again. remember() reads the first visible item and how far its top sits below the top padding.
 * It runs from onSave and onDropRecycler, so a live recycler's current scroll always wins over
 * older values. onLoad restores the pair from the bundle, and setupRecycler scrolls back to it.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

/**
 * Keeps the list at the same item and offset across a rotation: the first visible item and its
 * top offset are saved with the screen and applied when the recycler is set up again.
 */
public class RotationScrollOffsetDecorator extends Deco {

    /**
     * Both keys are prefixed with the class's canonical name so they cannot clash with other
     * decorators' entries in the same bundle.
     */
    private static final String KEY_POSITION = RotationScrollOffsetDecorator.class.getCanonicalName() + ".KEY_POSITION";
    private static final String KEY_OFFSET = RotationScrollOffsetDecorator.class.getCanonicalName() + ".KEY_OFFSET";

    private RecyclerView recyclerView;
    /**
     * NO_POSITION means there is nothing to restore: onSave writes no keys and setupRecycler does
     * not scroll.
     */
    private int position = RecyclerView.NO_POSITION;
    private int offset;

    @Override
    protected void onLoad(Bundle in) {
        // When the position key is missing, position stays NO_POSITION and the offset is not read.
        if (in == null || !in.containsKey(KEY_POSITION)) return;
        position = in.getInt(KEY_POSITION);
        offset = in.getInt(KEY_OFFSET);
    }

    @Override
    protected void onSave(Bundle out) {
        // If the recycler was already dropped, remember() returns early and the values taken at
        // onDropRecycler are what get saved.
        remember();
        if (position == RecyclerView.NO_POSITION) return;
        out.putInt(KEY_POSITION, position);
        out.putInt(KEY_OFFSET, offset);
    }

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter adapter, GenericAdapter form) {
        this.recyclerView = recyclerView;
        if (position == RecyclerView.NO_POSITION) return;
        // Only a LinearLayoutManager, including GridLayoutManager, can restore the pixel offset;
        // any other layout manager gets the item position only.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onDropRecycler() {
        // The offset is captured before the reference is cleared, because remember() has nothing
        // to read afterwards.
        remember();
        recyclerView = null;
    }

    private void remember() {
        // With another layout manager, or before the first layout, the previously held values
        // stay.
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return;
        View firstView = layoutManager.findViewByPosition(first);
        position = first;
        // A first view with top 4 and top padding 16 gives offset -12, meaning the item is partly
        // scrolled above the padded edge; a missing view falls back to 0.
        offset = firstView != null ? firstView.getTop() - recyclerView.getPaddingTop() : 0;
    }
}
