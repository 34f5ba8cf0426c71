/*
 * Builds a modal popup list anchored to a view, showing string resources in the order they were
 * added. The click listener's id argument is the chosen string resource id, not the row position.
 * The add calls must come before show, because show releases the builder's state, and any add or
 * show after it throws NullPointerException.
 */
package com.obvitro.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.ListPopupWindow;

import com.obvitro.chips.R;

public class ListPopupWindowBuilder {
    private Context context;
    private ListPopupWindow popup;
    private SparseIntArray options;

    @SuppressLint("RtlHardcoded")
    public ListPopupWindowBuilder(View anchor, AdapterView.OnItemClickListener listener) {
        context = anchor.getContext();
        popup = new ListPopupWindow(anchor.getContext());
        popup.setAnchorView(anchor);
        // Pins the popup's top-right corner to the anchor, then pulls it left by a third of the
        // anchor's width and up by two thirds of its height: a 90×60 anchor gives offsets -30 and
        // -40. An anchor that is not laid out yet has size 0, so both offsets become 0.
        popup.setDropDownGravity(Gravity.TOP | Gravity.RIGHT);
        popup.setHorizontalOffset(-anchor.getWidth() / 3);
        popup.setVerticalOffset(-anchor.getHeight() * 2 / 3);
        popup.setModal(true);
        popup.setOnItemClickListener(listener);
        popup.setContentWidth(anchor.getResources().getDimensionPixelOffset(R.dimen.photo_options_width));
        // Maps row positions 0 through n-1 to string resource ids.
        options = new SparseIntArray(6);
    }

    public ListPopupWindowBuilder add(@StringRes int titleId) {
        // The next key is the current size, so options append in call order; a repeated id still
        // adds a new row.
        options.put(options.size(), titleId);
        return this;
    }

    public ListPopupWindowBuilder add(@StringRes int... titleIds) {
        for (int titleId : titleIds) {
            options.put(options.size(), titleId);
        }

        return this;
    }

    /**
     * The adapter keeps the options array, so nulling the fields here does not affect the popup
     * that is showing.
     */
    public void show() {
        popup.setAdapter(new Adapter(context, options));
        popup.show();
        popup = null;
        context = null;
        options = null;
    }

    /**
     * Resolves each option's text once, when the adapter is built.
     */
    private static class Adapter extends ArrayAdapter<String> {
        private SparseIntArray options;

        public Adapter(Context context, SparseIntArray options) {
            super(context, android.R.layout.simple_list_item_1);
            this.options = options;

            for (int i = 0; i < options.size(); ++i) {
                add(context.getString(options.get(i)));
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the string resource id for the row, so the listener can tell options apart
            // without knowing their order.
            return options.get(position);
        }
    }
}
