package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

/**
 * Sets up the screen's recycler (R.id.recycler): the layout manager and the adapter come from
 * their instigators (a plain vertical list when no decorator supplies a layout manager), the
 * adapter is wrapped for headers and footers, and then every decorator gets setupRecycler.
 * Dropping the view sends onDropRecycler and detaches the adapter.
 */
public class RecyclerViewDecorator extends Deco {

    private RecyclerView recyclerView;

    @Override
    public void onTakeView(View view, Bundle payload) {
        recyclerView = view.findViewById(R.id.recycler);
        if (recyclerView == null) return;

        RecyclerView.LayoutManager layoutManager = getDecorators().getLayoutManager(recyclerView);
        // When no decorator supplies a layout manager, the list is plain and vertical.
        if (layoutManager == null) layoutManager = new Fixed.LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.Adapter adapter = getDecorators().getAdapter(recyclerView.getContext());
        // Without an adapter, the recycler keeps only its layout manager, and no decorator gets
        // setupRecycler.
        if (adapter == null) return;

        // An adapter that is already a WrapAdapter is used as it is, so it is never wrapped twice.
        WrapAdapter wrapAdapter = adapter instanceof WrapAdapter ? (WrapAdapter) adapter : new Fixed.WrapAdapter(adapter);
        // This is null when the wrapped adapter is no GenericAdapter, so setupRecycler
        // implementations must accept a null form.
        GenericAdapter genericAdapter = wrapAdapter.getWrapped() instanceof GenericAdapter ? (GenericAdapter) wrapAdapter.getWrapped() : null;

        getDecorators().setupRecycler(recyclerView, wrapAdapter, genericAdapter);
        // Decorators see the wrap adapter in setupRecycler before the recycler gets it.
        recyclerView.setAdapter(wrapAdapter);
    }

    @Override
    public void onDropView(View view) {
        if (recyclerView == null) return;
        // Decorators are told before the adapter is detached, while the recycler still holds its
        // items, for example so a scroll position can still be read.
        getDecorators().onDropRecycler();
        recyclerView.setAdapter(null);
        recyclerView = null;
    }
}
