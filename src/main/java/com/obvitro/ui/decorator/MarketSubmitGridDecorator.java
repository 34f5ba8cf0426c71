package com.obvitro.ui.decorator;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

/**
 * Lays the market submit list out as a grid of squares, multi_smartpicker_num_of_photos to a row.
 * Spans are pixels (one span per pixel of the recycler's width), and the lookup is published under
 * GridSpanSizeLookup.GRID_LOOKUP_SERVICE for the holders to size their cells.
 */
public class MarketSubmitGridDecorator extends Deco implements Deco.InstigateGetLayoutManager {

    private GridLayoutManager layoutManager;

    @Override
    public RecyclerView.LayoutManager getLayoutManager(RecyclerView recyclerView) {
        if (layoutManager == null) {
            // One span per pixel of width, so a span size is an exact pixel width; the manager is
            // built once per view and reused until onDropView.
            layoutManager = new Fixed.GridLayoutManager(recyclerView.getContext(), DeviceInfo.get(recyclerView).widthPixels);
        }
        return layoutManager;
    }

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter adapter) {
        // Must equal the manager's span count, and getLayoutManager has to have run first, since
        // layoutManager is only set there.
        int span = DeviceInfo.get(recyclerView).widthPixels;
        MarketSubmitSpanSizeLookup lookup = new MarketSubmitSpanSizeLookup(span);
        layoutManager.setSpanSizeLookup(wrapAdapter.createSpanSizeLookup(lookup, span));
        ((Deco.InstigateGetContextFactory) getDecorators().getFirstDecoratorOfType(Deco.InstigateGetContextFactory.class))
                .getContextFactory().registerService(GridSpanSizeLookup.GRID_LOOKUP_SERVICE, lookup);
    }

    @Override
    public void onDropView(View view) {
        // the next view builds a manager for its own width
        layoutManager = null;
    }

    /**
     * Every item is a square taking an equal share of the width, in pixels.
     */
    public static class MarketSubmitSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final int span;
        private final int itemsInRow;

        public MarketSubmitSpanSizeLookup(int span) {
            this.span = span;
            this.itemsInRow = App.the().getResources().getInteger(R.integer.multi_smartpicker_num_of_photos);
        }

        @Override
        public int getSpanSize(int position) {
            // E.g. width 1080 and 3 to a row gives 360 each; with 7 to a row each gets 154,
            // leaving 2 spans unused. A row count of zero throws ArithmeticException.
            return span / itemsInRow;
        }
    }
}
