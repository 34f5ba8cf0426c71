/*
 * Lays out a blog feed as a grid in which items can span different widths. getLayoutManager
 * creates one Fixed.GridLayoutManager per view once the decorated view exists; setupRecycler then
 * gives it a BlogSpanSizeLookup and a single spacing decoration. onDropView discards the manager
 * so the next view gets a new one, and setupRecycler needs getLayoutManager to have run first.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.obvitro.blog.SectionGrid;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

public class BlogGridDecorator extends Deco implements Deco.InstigateGetLayoutManager {

    private GridLayoutManager layoutManager;
    private GridSpanSizeLookup.GridSpacingItemDecoration itemDecoration;

    @Override public RecyclerView.LayoutManager getLayoutManager(RecyclerView recyclerView) {
        // Created lazily and then reused; this returns null until the decorated view exists.
        if(decorated.view() != null && layoutManager == null) {
            int width = DeviceInfo.get(recyclerView).widthPixels;
            layoutManager = new Fixed.GridLayoutManager(recyclerView.getContext(), width);
        }
        return layoutManager;
    }

    @Override public void setupRecycler(RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter genericAdapter) {
        recycler.getContext().getResources();
        int width = DeviceInfo.get(recycler).widthPixels;
        // The screen width in pixels is passed as spanCount, which the lookup returns for every
        // item that fills a whole row.
        layoutManager.setSpanSizeLookup(new BlogSpanSizeLookup(width, wrapAdapter, genericAdapter));

        if(itemDecoration == null) {
            itemDecoration = new GridSpanSizeLookup.GridSpacingItemDecoration();
        }

        // Removing before adding keeps a single copy of the decoration when setupRecycler runs
        // again on the same recycler.
        recycler.removeItemDecoration(itemDecoration);
        recycler.addItemDecoration(itemDecoration);
    }

    @Override public void onDropView(View view) {
        super.onDropView(view);
        layoutManager = null;
    }

    public static class BlogSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private int spanCount;
        private WrapAdapter wrapAdapter;
        private GenericAdapter adapter;

        public BlogSpanSizeLookup(int spanCount, WrapAdapter wrapAdapter, GenericAdapter adapter) {
            this.spanCount = spanCount;
            this.wrapAdapter = wrapAdapter;
            this.adapter = adapter;
        }

        /**
         * Headers and non-SectionGrid items take the full spanCount. With 1 header, position 3
         * maps to item 2, and a SectionGrid there returns its own getSpanSize; any lookup error
         * also falls back to spanCount.
         */
        @Override public int getSpanSize(int position) {
            // adjust for the wrapAdapter header counts
            position -= wrapAdapter.getHeaderCount();

            if(position >= 0) {
                try {
                    Object item = adapter.getItem(position);

                    if(item instanceof SectionGrid) {
                        return ((SectionGrid) item).getSpanSize();
                    }
                } catch (Throwable t) {}
            }

            return spanCount;
        }
    }
}
