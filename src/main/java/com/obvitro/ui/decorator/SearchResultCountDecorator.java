/*
 * Sets the toolbar subtitle to a photo count taken from the coordinated list. This happens once
 * when the view is taken and again on each new coordinated data. Only a Storage.List yields a
 * count. Any other list, or a Storage.List with neither a numeric total nor an exhausted flag,
 * leaves the subtitle unchanged.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.cybetor.obvitro.plus.R;
import com.obvitro.storage.Storage;

import java.util.List;

/**
 * Shows how many results a search found as the toolbar's subtitle ("12 photos"): the list's
 * "total" meta when the server sent one, otherwise the list's size once it is exhausted.
 */
public class SearchResultCountDecorator extends Deco implements Deco.DataCoordinatorDecorator {

    private Toolbar toolbar;

    @Override
    public void onTakeView(View view, Bundle payload) {
        View found = view.findViewById(R.id.toolbar);
        toolbar = found instanceof Toolbar ? (Toolbar) found : null;
        // Applies data that was coordinated before this view existed.
        onCoordinatedData(getDecorators().getCoordinatedData());
    }

    @Override
    public void onDropView(View view) {
        toolbar = null;
    }

    @Override
    public void onCoordinatedData(Object data) {
        if (toolbar == null || !(data instanceof List)) return;
        Integer count = null;
        if (data instanceof Storage.List) {
            Storage.List list = (Storage.List) data;
            Object total = list.getMeta("total");
            if (total instanceof Number) {
                // intValue truncates a non-integer total, so 12.7 shows as 12.
                count = ((Number) total).intValue();
            } else if (Boolean.TRUE.equals(list.getMeta("exhausted"))) {
                count = list.size();
            }
        }
        if (count == null) return;
        // count picks the plural form, and the number itself is put in front of the noun.
        String noun = toolbar.getResources().getQuantityString(R.plurals.numberPhotos, count);
        toolbar.setSubtitle(count + " " + noun);
    }
}
