/*
 * Builds a ListPopupWindow menu fluently. with(context) starts a builder, and option(...) drops
 * hidden options as they are added. show() turns the kept options into string labels in the same
 * order, so a clicked list position indexes straight back into options to find its action.
 */
package com.cybetor.obvitro.plus.widgets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.cybetor.obvitro.plus.R;

import java.util.ArrayList;

/**
 * A small popup menu next to an anchor view. Options are added with option(...); an option whose
 * when(...) is false is left out. Choosing one closes the popup and runs its action.
 */
public class OptionsPopup {

    public static class Option {
        final int label;
        Runnable action;
        /**
         * Defaults to true, so an option never given when(...) is shown.
         */
        boolean visible = true;

        Option(int label) {
            this.label = label;
        }

        public Option does(Runnable action) {
            this.action = action;
            return this;
        }

        public Option when(boolean visible) {
            this.visible = visible;
            return this;
        }
    }

    private final Context context;
    private final ArrayList<Option> options = new ArrayList<>();
    private View anchor;
    private int horizontalOffset;

    private OptionsPopup(Context context) {
        this.context = context;
    }

    public static OptionsPopup with(Context context) {
        return new OptionsPopup(context);
    }

    public static Option option(int label) {
        return new Option(label);
    }

    public OptionsPopup anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public OptionsPopup horizontalOffset(int offset) {
        this.horizontalOffset = offset;
        return this;
    }

    public OptionsPopup option(Option option) {
        // Visibility is read at this moment, so when(...) must be called before the option is
        // passed here; a later when(...) has no effect. A null option is ignored.
        if (option != null && option.visible) options.add(option);
        return this;
    }

    /**
     * Shows the popup; nothing happens without an anchor or without any option.
     */
    public ListPopupWindow show() {
        // Returns null in this case, so callers must check the result before using it.
        if (anchor == null || options.isEmpty()) return null;

        ArrayList<String> labels = new ArrayList<>(options.size());
        for (Option o : options) labels.add(context.getString(o.label));

        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        popup.setAnchorView(anchor);
        popup.setWidth(context.getResources().getDimensionPixelSize(R.dimen.photo_options_width));
        popup.setHorizontalOffset(horizontalOffset);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before running the action, so the popup is already closed even if the
                // action opens a dialog or throws.
                popup.dismiss();
                Runnable action = options.get(position).action;
                // An option added without does(...) only closes the popup.
                if (action != null) action.run();
            }
        });
        popup.show();
        return popup;
    }
}
