/*
 * Supplies a grid layout for the mission list, with a full row measured as the screen width in
 * pixels, and a span lookup that lets each MGrid item claim its own share of that width.
 * getLayoutManager builds the manager lazily once a view exists, and setupRecycler must come after
 * it to attach the lookup and the spacing decoration. onDropView discards the manager, so the next
 * view gets a new one. The lookup is also registered as a context service so other code can read
 * span sizes.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

public class MissionGridDecorator extends Deco implements Deco.InstigateGetLayoutManager {

    private GridLayoutManager layoutManager;
    private GridSpanSizeLookup.GridSpacingItemDecoration itemDecoration;

    @Override
    public RecyclerView.LayoutManager getLayoutManager(RecyclerView recyclerView) {
        // Returns null when no view exists and no manager was built before.
        if (decorated.view() != null && layoutManager == null) {
            int size = DeviceInfo.get(recyclerView).widthPixels;
            layoutManager = new Fixed.GridLayoutManager(recyclerView.getContext(), size);
        }

        return layoutManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter adapter) {
        int size = DeviceInfo.get(recycler).widthPixels;

        MissionSpanSizeLookup lookup = new MissionSpanSizeLookup(size, wrapAdapter, adapter);

        // layoutManager must already have been built by getLayoutManager.
        layoutManager.setSpanSizeLookup(lookup);

        if (itemDecoration == null)
            itemDecoration = new GridSpanSizeLookup.GridSpacingItemDecoration();
        // Removing first keeps repeated setup calls from stacking the same spacing decoration
        // twice.
        recycler.removeItemDecoration(itemDecoration);
        recycler.addItemDecoration(itemDecoration);

        InstigateGetContextFactory instigateGetContextFactory = (InstigateGetContextFactory) decorators.getFirstDecoratorOfType(Deco.InstigateGetContextFactory.class);
        instigateGetContextFactory.getContextFactory().registerService(GridSpanSizeLookup.GRID_LOOKUP_SERVICE, lookup);
    }

    @Override
    public void onDropView(View view) {
        super.onDropView(view);
        layoutManager = null;
    }

    public static class MissionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private int spanCount;
        private WrapAdapter wrapAdapter;
        private GenericAdapter adapter;

        public MissionSpanSizeLookup(int spanCount, WrapAdapter wrapAdapter, GenericAdapter adapter) {
            this.spanCount = spanCount;
            this.wrapAdapter = wrapAdapter;
            this.adapter = adapter;
        }

        @Override
        public int getSpanSize(int position) {
            // Header rows from wrapAdapter come first, so positions are shifted to index the inner
            // adapter; for example, with one header, position 3 reads item 2, and position 0 gets
            // the full width.
            int adaptedPosition = position - wrapAdapter.getHeaderCount();
            if( adaptedPosition < 0 ){
                return spanCount;
            }

            try {
                Object item = adapter.getItem(adaptedPosition);
                if (item instanceof MissionDataCoordinator.MGrid) {
                    return ((MissionDataCoordinator.MGrid) item).spanSize;
                }

            } catch (Throwable t) {

            }


            // Non-MGrid items, and any failed lookup, take the full row.
            return spanCount;
        }
    }
}
