/*
 * Names the Mortar scope to refresh; the deprecated constructor derives the name from the
 * RecyclerView context's scope, the other takes it directly.
 */
package com.cybetor.obvitro.plus.bus;

import androidx.recyclerview.widget.RecyclerView;

import mortar.MortarScope;

public class OnRefreshEvent {
    public final String scopeName;
    @Deprecated
    public final RecyclerView recyclerView;

    public OnRefreshEvent(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.scopeName = MortarScope.getScope(recyclerView.getContext()).getName();
    }

    public OnRefreshEvent(String scopeName) {
        this.recyclerView = null;
        this.scopeName = scopeName;
    }
}
