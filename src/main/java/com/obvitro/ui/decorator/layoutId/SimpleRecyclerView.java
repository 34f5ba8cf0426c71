/*
 * Picks the layout resource for a decorated screen. It returns the camera variant when
 * GridDecorator.includeFAB accepts the decorated screen's arguments, and the plain recycler view
 * layout otherwise.
 */
package com.obvitro.ui.decorator.layoutId;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.decorator.Deco;
import com.obvitro.ui.decorator.GridDecorator;

/**
 * Stands for R.layout.screen_recycler_view
 */
public class SimpleRecyclerView extends Deco implements Deco.InstigateGetLayoutId {
    @Override
    public int getLayoutId() {
        if( GridDecorator.includeFAB(getDecorated().getArguments()) ) {
            return R.layout.screen_recycler_view_with_camera;
        }
        return R.layout.screen_recycler_view;
    }
}
