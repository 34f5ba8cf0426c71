package com.obvitro.filters.ui;

public interface AdapterListener {
    void onItemSelected(Object item, boolean notify, boolean animate);
    void onItemReselected(Object item);

    /**
     * This will be called before {@link #onItemSelected(Object, boolean, boolean)}
     */
    void onItemWillBeSelected(Object item);
}
