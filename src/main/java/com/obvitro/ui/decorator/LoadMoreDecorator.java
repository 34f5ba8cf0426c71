/*
 * Posts a load-more event on the bus when LoadMoreOnScrollListener calls onLoadMore for the
 * screen's recycler. The listener is attached when the view is taken and removed when it is
 * dropped.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.bus.OnLoadMoreEvent;
import com.obvitro.features.base.R;
import com.obvitro.holdem.GenericPotatoAdapter;
import com.obvitro.recyclerviewtools.LoadMoreOnScrollListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

public class LoadMoreDecorator extends BindableDeco implements LoadMoreOnScrollListener.Listener {
    RecyclerView recyclerView;

    LoadMoreOnScrollListener onScrollListener = new LoadMoreOnScrollListener(this);

    @Override
    public void onTakeView(View view, Bundle savedInstance) {
        super.onTakeView(view, savedInstance);
        recyclerView = view.findViewById(R.id.recycler);
        if (recyclerView != null) recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onDropView(View view) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView = null;
        }
        super.onDropView(view);
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        boolean canLoadMore = true;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof WrapAdapter) {
            WrapAdapter wrapAdapter = (WrapAdapter) adapter;
            if (wrapAdapter.getWrapped() instanceof GenericPotatoAdapter) {
                GenericPotatoAdapter potatoAdapter = (GenericPotatoAdapter) wrapAdapter.getWrapped();
                // Loading is blocked only when the wrapped adapter is a GenericPotatoAdapter that
                // reports itself bootstrapped; any other adapter allows it.
                canLoadMore = !potatoAdapter.isBootstrapped();
            }
        }
        // No event is sent while the bus is null.
        if (canLoadMore && bus != null) bus.post(new OnLoadMoreEvent(recyclerView));
    }
}
