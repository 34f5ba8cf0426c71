/*
 * Runs the adjustments panel: a list of adjustment items and a discrete seek bar that edits the
 * selected one. Selecting an item points the shared scale configuration at it, pushes the item's
 * enabled flag and value to the parent ColorKitFragment's adjustments, calls executeEffects and
 * opens the toolbar. Moving the bar does the same for the selected item. Confirm calls
 * saveLastChange on the item and cancel calls cancelLastChange, then both clear the selection.
 * Items whose control type is "None" flip between 0 and 1 instead of using the bar, and the item
 * list survives recreation under KEY_ITEMS.
 */
package com.obvitro.filters.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.sdk.Transformation;

import java.util.ArrayList;

public class AdjustmentsFragment extends BaseFragment implements AdapterListener, DiscreteSeekBar.OnPositionChangeListener {

    public static final String TAG = "com.obvitro.filters.ui.AdjustmentsFragment.TAG";

    public static final String KEY_ITEMS = "com.obvitro.filters.ui.AdjustmentsFragment.KEY_ITEMS";


    AdjustmentsAdapter adapter;
    /**
     * Created lazily by getConfigurationForItem and then reused for every item; onItemReselected
     * checks its item to see whether the bar was ever configured.
     */
    public AdjustmentScaleConfiguration adjustmentScaleConfiguration;

    private DiscreteSeekBar discreteSeekBar;

    @Override
    protected void onInflateMainToolBar(LayoutInflater inflater, @Nullable FrameLayout container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so the seek bar is looked
        // up inside the container.
        View v = inflater.inflate(isLandscape() ? R.layout.colorkit_discrete_toolbar_use_landscape : R.layout.colorkit_discrete_toolbar, container, true);
        discreteSeekBar = (DiscreteSeekBar) v.findViewById(R.id.ck_filters_seekBar);

        // No item is selected yet, so the bar starts with the shared configuration holding a null
        // item.
        DiscreteSeekBar.Configuration configuration = getConfigurationForItem(null);
        discreteSeekBar.setConfiguration(configuration);
        discreteSeekBar.setPositionChangeListener(this);
        if (isLandscape()) {
            // Only tablets in landscape get the bar height set to 80 percent.
            if (getDeviceInfo().isTablet) {
                PercentageMargin.setPercentHeight(discreteSeekBar, 0.8f);
            }
        }
    }

    @Override
    protected boolean onInflateSecondToolBar(LayoutInflater inflater, @Nullable FrameLayout container, @Nullable Bundle savedInstanceState) {
        // Returning false tells BaseFragment to use the single-toolbar show and hide animations.
        return false;
    }

    /**
     * One configuration object serves all items, so each call retargets the configuration the bar
     * already holds, and null clears its item. The argument must be an AdjustmentItem or null
     * because of the cast.
     */
    protected DiscreteSeekBar.Configuration getConfigurationForItem(Object item) {
        if(adjustmentScaleConfiguration == null){
            adjustmentScaleConfiguration = new AdjustmentScaleConfiguration(getActivity());
        }
        adjustmentScaleConfiguration.setItem((AdjustmentItem) item);
        return adjustmentScaleConfiguration;
    }

    @Override
    protected void onCancelAction() { AdjustmentItem item = adapter.getSelected();
        if (item == null) {
            return;
        }

        // cancel the last change and re-apply the item
        item.cancelLastChange();
        // hideToast is true, so re-applying pushes the restored value to the parent and moves the
        // bar without showing the item's name.
        onItemSelected(item, false, true);

        // With no selection, onPositionChanged ignores further bar moves until an item is picked
        // again.
        adapter.unselectAll();
    }

    @Override
    protected void onConfirmAction() {
        AdjustmentItem item = adapter.getSelected();
        // With nothing selected, confirm changes nothing.
        if (item == null) {
            return;
        }
        item.saveLastChange();

        adapter.unselectAll();
    }

    @Override
    protected void onSetupRecyclerView(RecyclerView recyclerView, boolean useLandscape, @Nullable Bundle savedInstanceState) {

        int dividerSize = getResources().getDimensionPixelSize(R.dimen.ck_divider_size);
        // Transparent spacing whose axis follows the list: vertical in landscape, horizontal in
        // portrait, the same as BaseFragment's layout manager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                useLandscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL,
                dividerSize,
                new ColorDrawable(Color.TRANSPARENT)
        );
        recyclerView.addItemDecoration(dividerItemDecoration);


        if (!useLandscape) {
            // In portrait the list is one row, so its height is fixed to one item height.
            recyclerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.ck_adjustment_item_height);
        }


        // parse items in bundle or default
        ArrayList<AdjustmentItem> items;
        if (savedInstanceState == null) {
            items = AdjustmentsAdapter.defaults(getActivity());
        } else {
            // The list written by onSaveInstanceState under KEY_ITEMS.
            items = (ArrayList<AdjustmentItem>) savedInstanceState.getSerializable(KEY_ITEMS);
        }
        // On tablets the item length along the scroll axis may grow to fill the screen; on phones
        // the item dimensions come back unchanged.
        Point size = stretchItemsIfNecessary(
                getResources().getDimensionPixelSize(R.dimen.ck_adjustment_item_width),
                getResources().getDimensionPixelSize(R.dimen.ck_adjustment_item_height),
                items.size(),
                dividerSize,
                dividerItemDecoration
        );
        adapter = new AdjustmentsAdapter(size.x, size.y, !useLandscape)
                .setItems(items)
                .setListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // BaseFragment.onCreateView can reopen the toolbar from saved state. The bar was
        // configured with a null item during inflation, so it is retargeted here to the restored
        // selection.
        if (isToolBarShown()) {
            discreteSeekBar.setConfiguration(getConfigurationForItem(adapter.getSelected()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super, and read back by onSetupRecyclerView on recreation.
        outState.putSerializable(KEY_ITEMS, adapter.items);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemWillBeSelected(Object item) {
        // Switching to a different item first calls saveLastChange on the old one, so moving away
        // acts as a confirm for it.
        AdjustmentItem before = adapter.getSelected();
        if (before != null) {
            if (!item.equals(before)) {
                before.saveLastChange();
            }
        }
        AdjustmentItem adjustmentItem = (AdjustmentItem) item;
        // A "None" item flips its position before selection, for example 0 to 1, or 1 to 0.
        if (adjustmentItem != null && "None".equals(adjustmentItem.getControlType())) {
            adjustmentItem.setPosition(adjustmentItem.getPosition() == 0 ? 1 : 0);
        }
    }

    @Override
    public void onItemSelected(Object item, boolean animate, boolean hideToast) {
        // The bar is retargeted first, so the setPosition call below uses the new item's
        // configuration.
        discreteSeekBar.setConfiguration(getConfigurationForItem(item));

        AdjustmentItem adjustmentItem = (AdjustmentItem) item;
        ColorKitFragment parent = (ColorKitFragment) getParentFragment();
        // Without a parent or its adjustments, the method returns early with no update, no bar
        // move and no toast; only the bar's configuration has changed.
        if (parent != null && parent.adjustments != null) {
            parent.adjustments.setEnabled(adjustmentItem.getName(), adjustmentItem.changed());
            parent.adjustments.setValue(adjustmentItem.getName(), adjustmentItem.getValue());
            discreteSeekBar.setPosition(adjustmentItem.getPosition());
            parent.executeEffects();

            // "auto-enhance" is applied at once and deselected with the toolbar closed; every
            // other item opens the toolbar.
            if ("auto-enhance".equals(adjustmentItem.getName())) {
                if (isToolBarShown()) {
                    hideToolBar();
                }
                adapter.unselectAll();
            } else if (!isToolBarShown()) {
                showToolBar();
            }
        } else {
            return;
        }

        if (!hideToast) {
            toast(getResources().getString(adjustmentItem.str_id()));
        }
    }

    @Override
    public void onItemReselected(Object item) {
        //call back when user click on already selected item
        if (adjustmentScaleConfiguration == null || adjustmentScaleConfiguration.getItem() == null) {
            // The bar is configured only if no item was ever set. Otherwise it keeps its current
            // configuration.
            discreteSeekBar.setConfiguration(getConfigurationForItem(item));
        }
        AdjustmentItem adjustmentItem = (AdjustmentItem) item;
        discreteSeekBar.setPosition(adjustmentItem.getPosition());

        // Reselecting a "None" item sets its value to 1.0 when its position is 0, or to 0
        // otherwise, then redraws the list and updates the parent. Other items toggle the toolbar
        // and clear the selection.
        if ("None".equals(adjustmentItem.getControlType())) {
            adjustmentItem.setValue(adjustmentItem.getPosition() == 0 ? 1.0f : 0);
            adapter.notifyDataSetChanged();
            ColorKitFragment parent = (ColorKitFragment) getParentFragment();
            if (parent != null && parent.adjustments != null) {
                parent.adjustments.setEnabled(adjustmentItem.getName(), adjustmentItem.changed());
                parent.adjustments.setValue(adjustmentItem.getName(), adjustmentItem.getValue());
                parent.executeEffects();
            }
        } else {
            toggleToolBar();
            adapter.unselectAll();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        ColorKitFragment parent = (ColorKitFragment) getParentFragment();
        // The parent is checked before the selection, so bar moves without a parent change no
        // item.
        if (parent == null || parent.adjustments == null) {
            return;
        }

        AdjustmentItem item = adapter.getSelected();
        if (item == null) {
            return;
        }
        // getValue and changed are read after setPosition, so the parent receives the state that
        // follows the new position.
        item.setPosition(position);
        parent.adjustments.setEnabled(item.getName(), item.changed());
        parent.adjustments.setValue(item.getName(), item.getValue());
        parent.executeEffects();

        // Redraws every cell so the list reflects the changed item.
        adapter.notifyDataSetChanged();
    }

    public void applyTransformation(Transformation transformation) {
        ColorKitFragment parent = (ColorKitFragment) getParentFragment();
        if (parent == null || parent.filters == null) {
            return;
        }
        // The conversion uses fresh defaults and a new configuration built on the application
        // context, not this fragment's shared configuration or its current item values.
        ArrayList<AdjustmentItem> defaults = AdjustmentsAdapter.defaults(App.the());
        OpenEditUtils.Item openEditAdjustment =
                OpenEditUtils.itemFromAdjustmentTransformation(transformation, defaults, new AdjustmentScaleConfiguration(App.the()));
        // The matching item is looked up in the live list. If none matches, nothing changes and no
        // toast is shown.
        AdjustmentItem adjustment = OpenEditUtils.findAdjustmentItemByTransformation(transformation, adapter.items);
        if (adjustment == null) {
            return;
        }

        adjustment.setValue(openEditAdjustment.valueF);
        // Both the value and the last value are set to the converted value. Unlike the other
        // paths, executeEffects is not called here.
        adjustment.setLastValue(openEditAdjustment.valueF);

        parent.adjustments.setEnabled(adjustment.getName(), adjustment.changed());
        parent.adjustments.setValue(adjustment.getName(), adjustment.getValue());

        adapter.notifyDataSetChanged();

        toast(getResources().getString(adjustment.str_id()));
    }
}
