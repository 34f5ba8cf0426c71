package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;

import mortar.MortarScope;

/**
 * Pull to refresh on the screen's refresh layout (R.id.refresh): a pull posts an OnRefreshEvent
 * for this screen on the scope's bus, and the spinner follows the front progress reported by the
 * data provider.
 */
public class PullToRefreshDecorator extends BindableDeco implements SwipeRefreshLayout.OnRefreshListener, Deco.ProgressFrontDecorator {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private String scopeName;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The scope name lets onRefresh post an event even when the screen has no recycler.
        scopeName = scope.getName();
    }

    @Override
    public void onTakeView(View view, Bundle bundle) {
        super.onTakeView(view, bundle);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refresh);
        if (refreshLayout != null) refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDropView(View view) {
        if (refreshLayout != null) {
            // The listener and the spinner are cleared before the layout is let go, so a dropped
            // view no longer calls back into this decorator or keeps spinning.
            refreshLayout.setOnRefreshListener(null);
            refreshLayout.setRefreshing(false);
            refreshLayout = null;
        }
        recyclerView = null;
        super.onDropView(view);
    }

    /**
     * Also called directly to refresh the screen as if the user had pulled.
     */
    @Override
    public void onRefresh() {
        // Without a bus, nothing is posted and the spinner is not started, so it cannot be left
        // spinning with no request behind it.
        if (bus == null) return;
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        // the recycler form fills both the view and its scope name, so either kind of listener
        // recognises the event
        bus.post(recyclerView != null ? new OnRefreshEvent(recyclerView) : new OnRefreshEvent(scopeName));
    }

    @Override
    public void onProgressFront(Object data, boolean loading) {
        // Without a refresh layout, progress reports are ignored.
        if (refreshLayout != null) refreshLayout.setRefreshing(loading);
    }
}
