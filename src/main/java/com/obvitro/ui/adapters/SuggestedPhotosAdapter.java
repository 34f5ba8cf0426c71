/*
 * Adapts a list of suggested photo groups for paged display, padding the reported count up to
 * whole pages so positions past the data yield null items. Removal finds a group by id among the
 * real items and refreshes the whole list.
 */
package com.obvitro.ui.adapters;

import android.text.TextUtils;

import com.obvitro.holdem.GenericListAdapter;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.ui.decorator.SuggestedPhotos;

import java.util.List;

public class SuggestedPhotosAdapter extends GenericListAdapter {
    final int itemsPerPage;

    public SuggestedPhotosAdapter(GenericResolver resolver, List data, Identifier identifier, int itemsPerPage) {
        super(resolver, data, identifier);
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    public int getItemCount() {
        // roundup to the next page
        int itemsCount = super.getItemCount();
        // itemsPerPage must be non-zero or the modulo throws; with 7 items and 3 per page, 7 % 3 =
        // 1, so 2 empty slots are added for a count of 9.
        if( itemsCount % itemsPerPage == 0 ) {
            return itemsCount;
        } else {
            int remainingItems = itemsPerPage - itemsCount % itemsPerPage ;
            return itemsCount + remainingItems;
        }
    }

    public int getRealItemCount() {
        return super.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        try {
            return super.getItem(position);
        } catch ( IndexOutOfBoundsException e ) {
            return null;
        }
    }

    public List getList() {
        return data;
    }

    @Override
    public synchronized void replace(List list) {
        super.replace(list);
    }

    public synchronized void remove(SuggestedPhotos.QGroup suggest) {
        if ( suggest == null ) {
            return;
        }

        int index = -1;
        int itemCount = getRealItemCount();
        // Only real positions are scanned; TextUtils.equals treats two null ids as equal, and the
        // first match wins.
        for (int i = 0; i < itemCount; i++) {
            Object _suggest = getItem(i);
            if ( _suggest != null && TextUtils.equals(suggest.id, ((SuggestedPhotos.QGroup)_suggest).id) ) {
                index = i;
                break;
            }
        }

        if ( index > -1 ) {
            data.remove(index);
            notifyDataSetChanged();
        }
    }
}
