/*
 * Attaches Slidr to the decorated activity with a top-edge configuration when the decorator is
 * bound. The returned SlidrInterface is public, so other code can lock or unlock the gesture.
 */
package com.obvitro.activity;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

/**
 * Allows you to swipe away an activity from the top.
 */
public class SwipeAwayFromTopDecorator extends ActivityDeco {
    public SlidrInterface slidrInterface;

    @Override
    protected void bind() {
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.TOP)
                .build();
        slidrInterface = Slidr.attach(getDecorated(), config);
    }
}
