/*
 * Names the Mortar scope that should load more; the deprecated constructor derives that name from
 * the RecyclerView context's scope, the other reads a given scope.
 */
package com.cybetor.obvitro.plus.bus;

import androidx.recyclerview.widget.RecyclerView;

import mortar.MortarScope;

public class OnLoadMoreEvent {
    public final String scopeName;
    @Deprecated
    final public RecyclerView recyclerView;

    public OnLoadMoreEvent(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.scopeName = MortarScope.getScope(recyclerView.getContext()).getName();
    }

    public OnLoadMoreEvent(MortarScope scope) {
        this.recyclerView = null;
        this.scopeName = scope.getName();
    }
}
