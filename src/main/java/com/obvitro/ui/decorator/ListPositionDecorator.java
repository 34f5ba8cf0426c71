/*
 * Carries a scroll position between screens over the event bus, matched by the name that a
 * ListName decorator reports. On back press, a recycler list or pager posts a Position; a grid
 * screen registered on the bus scrolls to that item if it is off screen. On first load, a list or
 * pager also jumps to a position taken from its arguments. All entry points return at once on API
 * 21 and above.
 */
package com.obvitro.ui.decorator;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvitro.base.App;
import com.obvitro.bus.BusService;
import com.obvitro.features.base.R;
import com.obvitro.recyclerviewtools.RecyclerViewTools;
import com.obvitro.ui.util.ListName;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class ListPositionDecorator extends Deco {

    // constants
    private static final int TYPE_RECYCLER_LIST = 1;
    private static final int TYPE_RECYCLER_GRID = 2;
    private static final int TYPE_PAGER = 3;

    private static final String KEY_STATE_SAVED = "ListPositionDecorator.key.stateSaved";

    private Bus bus;

    RecyclerView recycler;
    ViewPager pager;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBarLayout;

    // methods

    private int getType() {
        // Without a bus the type is -1, which disables every bus-dependent path. A recycler takes
        // precedence over a pager when both are present.
        if(bus == null) return -1;
        if (recycler != null)
            return GridDecorator.isGrid(getDecorated().getArguments()) ? TYPE_RECYCLER_GRID : TYPE_RECYCLER_LIST;
        else if (pager != null)
            return TYPE_PAGER;

        return -1;
    }

    private String getListId() {
        return ((ListName)getDecorators().getFirstDecoratorOfType(ListName.class)).getListName();
    }

    private boolean isDisabled() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        if(isDisabled()) return;

        recycler = view.findViewById(R.id.recycler);
        pager = view.findViewById(R.id.pager);
        collapsingToolbarLayout = view.findViewById(R.id.collapsing);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        bus = BusService.get(App.the());
        // Only grid screens subscribe, so only they receive Position events; lists and pagers only
        // post them.
        if(bus != null && getType() == TYPE_RECYCLER_GRID) bus.register(this);
    }

    @Override
    protected void onLoad(Bundle savedInstance) {
        if(isDisabled()) return;

        // first time life is made?
        if(getType() == TYPE_RECYCLER_LIST && (savedInstance == null || !savedInstance.containsKey(KEY_STATE_SAVED))) {
            // Applied only on a first load, not when savedInstance carries the flag that onSave
            // writes. getInt yields 0 for a missing key, and 0 never triggers a jump.
            int intentPosition = getDecorated().getArguments().getInt("NavIntent.key.position");
            if(intentPosition > 0) {
                RecyclerViewTools.scrollToPositionWithOffset(recycler, intentPosition, 0);
            }
        } else if(getType() == TYPE_PAGER && (savedInstance == null || !savedInstance.containsKey(KEY_STATE_SAVED))) {
            int intentPosition = getDecorated().getArguments().getInt("NavIntent.key.position");
            // The pager move is delegated to a ViewPagerDecorator and is skipped if the screen has
            // none.
            ViewPagerDecorator vpd = (ViewPagerDecorator) getDecorators().getFirstDecoratorOfType(ViewPagerDecorator.class);
            if(intentPosition > 0 && vpd != null) {
                vpd.setCurrentSelected(intentPosition);
            }
        }
    }

    @Override
    protected void onSave(Bundle savedInstance) {
        if(isDisabled()) return;

        // marks the state as saved so the initial position is not applied again on restore
        savedInstance.putBoolean(KEY_STATE_SAVED, true);
    }

    @Override
    public void onDropView(View view) {
        if(isDisabled()) return;

        if(bus != null && getType() == TYPE_RECYCLER_GRID) bus.unregister(this);
        bus = null;
        recycler = null;
        pager = null;
        collapsingToolbarLayout = null;
        appBarLayout = null;
    }

    @Override
    public boolean onBackPressed() {
        if(isDisabled()) return false;

        switch (getType()) {
            case TYPE_RECYCLER_LIST:
                // Posting never consumes the back press; this method always returns false.
                bus.post(new Position(getListId(), recycler));
                break;
            case TYPE_PAGER:
                bus.post(new Position(getListId(), pager));
                break;
        }
        return false;
    }

    @Subscribe
    public void onNewPosition(Position position) {
        if(isDisabled()) return;

        // Only a grid screen whose list name matches the sender's reacts.
        if (getType() != TYPE_RECYCLER_GRID || !position.id.equals(getListId()))
            return; // not this list

        int first = 0, last = 0;
        try {
            // first and last are the adapter positions of the first and last attached children; if
            // that lookup throws, both stay 0.
            first = recycler.getChildAdapterPosition(recycler.getChildAt(0));
            last = recycler.getChildAdapterPosition(recycler.getChildAt(recycler.getChildCount() - 1));
        } catch (Exception ex) {
            // ignore
        }

        // Scrolls only when the target is outside that range. For example, with items 10 to 19
        // shown, a position of 15 leaves the grid still, while 25 scrolls it and collapses the app
        // bar without animation.
        if(position.position < first || position.position > last) {
            RecyclerViewTools.scrollToPositionWithOffset(recycler, position.position, position.offset);
            if(appBarLayout != null) appBarLayout.setExpanded(false, false);
        }

        if(collapsingToolbarLayout != null) {
            new CoordinatorLayoutInstigator.SloppyChris(collapsingToolbarLayout);
        }
    }

    // data

    public static class Position {
        final int position, offset;
        final String id;

        Position(String id, RecyclerView recycler) {
            this.id = id;
            int position = 0, offset = 0;
            try {
                // Samples the middle attached child and an offset of a quarter of the height. With
                // 7 children and an 800-pixel height this takes child 3 and an offset of 200; any
                // exception leaves both at 0.
                position = recycler.getChildAdapterPosition(recycler.getChildAt((recycler.getChildCount() - 1) / 2));
                offset = recycler.getHeight() / 4;
            } catch (Exception ex) {
                // ignore
            }

            this.position = position;
            this.offset = offset;
        }

        Position(String id, ViewPager pager) {
            this.id = id;
            this.offset = 0;
            this.position = pager.getCurrentItem();
        }
    }
}
