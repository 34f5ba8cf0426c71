/*
 * Hosts the filter picker, a list of filter items with one intensity seekbar, inside a parent
 * ColorKitFragment that holds the filter state and renders. Tapping an item, flinging across the
 * image or moving the seekbar writes the selected item's method index and intensity into the
 * parent's filters and then asks the parent to execute effects. The adapter owns the items, the
 * selection and the image path and ratio; those three are saved into the Bundle and read back when
 * the list is rebuilt. The recycler view must be set up before selection, save or fling code runs,
 * because they all dereference the adapter created there.
 */
package com.obvitro.filters.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.R;
import com.obvitro.sdk.Transformation;

public class FiltersFragment extends BaseFragment implements AdapterListener, DiscreteSeekBar.OnPositionChangeListener
{
    public static final String TAG = "com.obvitro.filters.ui.FiltersFragment.TAG";

    public static final String KEY_ITEMS = "com.obvitro.filters.ui.FiltersFragment.KEY_ITEMS";
    public static final String KEY_PATH = "com.obvitro.filters.ui.FiltersFragment.PATH";
    public static final String KEY_RATIO = "com.obvitro.filters.ui.FiltersFragment.RATIO";

    private FilterAdapter recyclerAdapter;
    private DiscreteSeekBar discreteSeekBar;
    private DiscreteSeekBar.Configuration filterIntensityConfiguration;
    private int dividerSize;
    private int highlightHeight;

    @Override
    protected void onInflateMainToolBar(LayoutInflater inflater, @Nullable FrameLayout container, @Nullable Bundle savedInstanceState)
    {
        // The layout is picked by orientation; the seekbar is then wired to this fragment so drags
        // reach onPositionChanged.
        final View rootView = inflater.inflate( isLandscape() ? R.layout.colorkit_discrete_toolbar_use_landscape : R.layout.colorkit_discrete_toolbar, container, true);
        discreteSeekBar = (DiscreteSeekBar) rootView.findViewById(R.id.ck_filters_seekBar);

        // Set seekbar configuration
        DiscreteSeekBar.Configuration configuration = getConfigurationForItem(null);
        // Passing null is harmless: getConfigurationForItem ignores its argument and returns one
        // shared configuration.
        discreteSeekBar.setConfiguration(configuration);
        discreteSeekBar.setPositionChangeListener(this);

        //Limit SeekBar visible size in landscape tablet mode
        if (isLandscape() && getDeviceInfo().isTablet)
            PercentageMargin.setPercentHeight(discreteSeekBar, 0.8f);
    }

    @Override
    protected void onConfirmAction()
    {
        // Confirm keeps the selected item's pending change; with nothing selected there is nothing
        // to keep.
        FilterItem selected = recyclerAdapter.getSelected();
        if (selected == null) return;
        selected.saveLastChange();
    }

    @Override
    protected void onCancelAction()
    {
        FilterItem selected = recyclerAdapter.getSelected();
        if (selected == null) return;
        // After rolling back, the intensity is set again from the item's own value and the
        // selection is replayed with the toast suppressed, so the parent filter and the seekbar
        // show the restored value.
        selected.cancelLastChange();
        selected.setIntensity(selected.getIntensity());
        onItemSelected(selected, false, true);
    }

    /**
     * Horizontal flings over the image step the selection through the list, wrapping at both ends.
     * They are ignored while the toolbar is shown or when the motion is mostly vertical.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (isToolBarShown()) return false;
            if (Math.abs(velocityX) < Math.abs(velocityY)) return false;
            FilterAdapter adapter = recyclerAdapter;
            int index = adapter.getSelectedIndex();
            // A rightward fling (positive velocity) goes back one item. Example: with 12 items and
            // index 0 selected, the index becomes -1 and wraps to 11.
            index += velocityX > 0 ? -1 : 1;
            if (index < 0)
            {
                index = adapter.getItemCount() - 1;
            }
            else if (index >= adapter.getItemCount())
            {
                index = 0;
            }
            FilterItem item = adapter.getItemAt(index);
            if (item != null)
            {
                // The item is selected through the adapter, with the toolbar allowed and the toast
                // shown, then the list scrolls to centre it.
                adapter.onItemSelected(null, item, true, false);
            }
            scrollTo(index);
            return true;
        }
    };

    @Override
    protected void onSetupRecyclerView(final RecyclerView recyclerView, boolean isVertical, @Nullable Bundle savedInstanceState)
    {
        dividerSize = getResources().getDimensionPixelSize(R.dimen.ck_divider_size);
        highlightHeight = getResources().getDimensionPixelSize(R.dimen.ck_highlight_height);
        int highlightTextSize = getResources().getDimensionPixelSize(R.dimen.ck_highlight_text_size);
        int highlightTextLeft = getResources().getDimensionPixelSize(R.dimen.ck_highlight_text_left_margin);
        // Both decorations get the same divider size that the scroll maths uses later, so item
        // offsets computed there match what is drawn.
        recyclerView.addItemDecoration(new DividerItemDecoration(isVertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, dividerSize, new ColorDrawable(Color.TRANSPARENT)));
        recyclerView.addItemDecoration(new HighlightDecoration(isVertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, highlightHeight, dividerSize, highlightTextSize, highlightTextLeft));
        if (!isVertical)
            recyclerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.ck_filter_size) + highlightHeight + dividerSize;

        final ListSections<FilterAdapter.SectionKey, FilterItem> items;
        float ratio = 0;
        String path = null;
        // A fresh start uses the default sections. A restore reads back exactly the three keys
        // written in onSaveInstanceState.
        if (savedInstanceState == null)
        {
            items = FilterAdapter.defaults();
        }
        else
        {
            //noinspection unchecked
            items = (ListSections<FilterAdapter.SectionKey, FilterItem>) savedInstanceState.getSerializable(KEY_ITEMS);
            path = savedInstanceState.getString(KEY_PATH);
            ratio = savedInstanceState.getFloat(KEY_RATIO);
        }
        // The last flag is true when the list is horizontal. Image path and ratio are applied
        // before the items.
        recyclerAdapter = new FilterAdapter(
                getResources().getDimensionPixelSize(R.dimen.ck_filter_size),
                getResources().getDimensionPixelSize(R.dimen.ck_filter_max_other_size),
                getResources().getDimensionPixelSize(R.dimen.ck_filter_min_other_size),
                !isVertical)
                .setImage(path, ratio)
                .setItems(items);

        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // When the view is rebuilt with the toolbar already open, the seekbar configuration is
        // reapplied for the current selection.
        if (isToolBarShown())
        {
            discreteSeekBar.setConfiguration(getConfigurationForItem(recyclerAdapter.getSelected()));
        }
    }

    @Override
    protected boolean onInflateSecondToolBar(LayoutInflater inflater, @Nullable FrameLayout container, @Nullable Bundle savedInstanceState)
    {
        // returning false as we don't want to add second bar
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The items, path and ratio are read directly from the adapter's fields. The keys must
        // stay in step with the reads in onSetupRecyclerView.
        outState.putSerializable(KEY_ITEMS, recyclerAdapter.items);
        outState.putString(KEY_PATH, recyclerAdapter.imagePath);
        outState.putFloat(KEY_RATIO, recyclerAdapter.imageRatio);
        super.onSaveInstanceState(outState);
    }

    public void setImage(String path, float ratio)
    {
        // This also makes this fragment the adapter's listener, so selection callbacks only arrive
        // after setImage has been called.
        recyclerAdapter.setListener(this).setImage(path, ratio);
    }

    @Override
    public void onItemWillBeSelected(Object item)
    {
        FilterAdapter adapter = recyclerAdapter;
        FilterItem selected = adapter.getSelected();

        // If another item is about to replace the selected one, save the selected one's last change
        if (selected != null && !item.equals(selected))
        {
            selected.saveLastChange();
        }
    }

    @Override
    public void onItemSelected(final Object rawItem, final boolean preventToolBarShow, final boolean preventToast)
    {
        // The parent owns the filter state. Without a parent, an item or the parent's filters,
        // nothing is applied.
        FilterItem item = (FilterItem) rawItem;
        ColorKitFragment parent = (ColorKitFragment) getParentFragment();
        if (parent == null) return;

        final FilterAdapter adapter = recyclerAdapter;
        if (item == null || parent.filters == null) return;
        parent.filters.setFilterIndex(item.getMethodIndex());
        parent.filters.setIntensity(item.getIntensity());

        // move seekbar
        if (item.getMethodIndex() != -1)
            discreteSeekBar.setPosition(item.getPosition());

        // parent fragment executes filter
        parent.executeEffects();

        // make toolbar or not
        if (item.getMethodIndex() == -1)
        {
            // Such an item also closes the toolbar. Other items open it automatically only on
            // landscape or tablet devices, and only when the caller allows it.
            if (isToolBarShown())
                hideToolBar();
        }
        else if ((getDeviceInfo().isLandscape || getDeviceInfo().isTablet) && !preventToolBarShow && !isToolBarShown())
        {
            showToolBar();
        }

        // toast
        if (!preventToast)
            toast(adapter.getFilterFullName(item));
    }

    @Override
    public void onItemReselected(Object rawItem)
    {
        FilterItem item = (FilterItem) rawItem;
        // Tapping the selected adjustable item again syncs the seekbar to it and flips the toolbar
        // open or closed.
        if (item.getMethodIndex() != -1)
        {
            discreteSeekBar.setPosition(item.getPosition());
            toggleToolBar();
        }
    }

    protected DiscreteSeekBar.Configuration getConfigurationForItem(Object rawItem)
    {
        // The configuration is built lazily once and shared by every item.
        if (filterIntensityConfiguration == null)
        {
            filterIntensityConfiguration = filterIntensityConfiguration();
        }
        return filterIntensityConfiguration;
    }

    private DiscreteSeekBar.Configuration filterIntensityConfiguration()
    {
        return new DiscreteSeekBar.SimpleConfiguration()
        {
            private Drawable markerDrawable = getResources().getDrawable(R.drawable.ck_filters_seekbar_marker);

            @Override
            public int getNumOfMarkers()
            {
                //Fixed number of markers
                return 10;
            }

            @Override
            public String getTextAt(int position)
            {
                return String.valueOf(position + 1);
            }

            @Override
            public Drawable getDrawableAt(int position)
            {
                //Icon for all the indicators
                return markerDrawable;
            }
        };
    }

    private void scrollTo(int index)
    {
        // Portrait uses the horizontal strip and landscape the vertical list.
        if (isPortrait())
            scrollToHorizontal(index);
        else
            scrollToVertical(index);
    }

    private void scrollToHorizontal(int index)
    {
        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        View pivotItem = recyclerView.getChildAt(0);
        if (pivotItem == null) return;
        // Offsets are measured from the first attached child, stepping one item width plus one
        // divider per position. Example: right edge 100, width 80, divider 4, first visible 2,
        // target 5 gives 100 + 3 × 84 = 352; in a 1000 px list the scroll is 352 − 540 = −188.
        int pivotLeft = pivotItem.getRight();
        int itemIndex = index - first;
        int itemLeft = pivotLeft + itemIndex * (pivotItem.getWidth() + dividerSize);
        int scrollToX = itemLeft - (recyclerView.getWidth() + pivotItem.getWidth()) / 2;
        recyclerView.smoothScrollBy(scrollToX, 0);
    }

    // Number of section changes between the two positions; negative when index1 < index2
    private int groupCountBetween(int index1, int index2)
    {
        ListSections<FilterAdapter.SectionKey, FilterItem> items = recyclerAdapter.items;
        if (index1 == index2) return 0;
        FilterAdapter.SectionKey key;
        boolean negative;
        int size;
        if (index2 < index1)
        {
            // When index2 is smaller the two bounds are swapped so the loop always runs upward,
            // and the result stays positive.
            negative = false;
            size = index1;
            index1 = index2;
            int temp = index2;
            index2 = size;
            size = temp;
        }
        else
        {
            negative = true;
        }
        key = items.getKeyAt(index1);
        size = 0;
        // Counts key changes over the range [index1, index2). Example: keys A A B B C over
        // positions 0 to 4 between 0 and 4 give 2.
        for (int i = index1; i < index2; i++)
        {
            FilterAdapter.SectionKey i_th = items.getKeyAt(i);
            if (!i_th.equals(key))
            {
                size++;
                key = i_th;
            }
        }
        if (negative) size = -size;
        return size;
    }

    private void scrollToVertical(int index)
    {
        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        View pivotItem = recyclerView.getChildAt(0);
        if (pivotItem == null) return;
        int pivotBottom = pivotItem.getBottom();
        int itemIndex = index - first;
        int groupSize = groupCountBetween(index, first);
        // Besides item height plus divider per position, each section boundary crossed adds one
        // divider plus one highlight band, matching the decorations from onSetupRecyclerView.
        int itemBottom = pivotBottom + itemIndex * (pivotItem.getHeight() + dividerSize) + groupSize * (dividerSize + highlightHeight);
        int scrollToY = itemBottom - (recyclerView.getHeight() + pivotItem.getHeight()) / 2;
        recyclerView.smoothScrollBy(0, scrollToY);
    }

    @Override
    public void onPositionChanged(int newPosition)
    {
        ColorKitFragment parent = (ColorKitFragment) getParentFragment();
        if (parent == null || parent.filters == null) return;
        FilterItem selected = recyclerAdapter.getSelected();
        if (selected == null) return;

        // A seekbar position is stored on the selected item, which turns it into an intensity for
        // the parent, and the image is re-rendered.
        selected.setPosition(newPosition);
        parent.filters.setIntensity(selected.getIntensity());

        parent.executeEffects();
    }

    public void applyTransformation(Transformation transformation)
    {
        ColorKitFragment parent = (ColorKitFragment) getParentFragment();
        if (parent == null || parent.filters == null) return;
        // The transformation is converted twice: once to read its position and once to find the
        // list item by its method name. An unknown name leaves everything unchanged.
        OpenEditUtils.Item item = OpenEditUtils.itemFromFilterTransformation(transformation);
        FilterItem filterItem = OpenEditUtils.findFilterItemByMethodName(transformation.name, recyclerAdapter.items);
        if (filterItem == null) return;
        recyclerAdapter.getSelected().setSelected(false);
        filterItem.setPosition(item.position);
        filterItem.setSelected(true);
        parent.filters.setFilterIndex(filterItem.getMethodIndex());
        parent.filters.setIntensity(filterItem.getIntensity());

        // Selection flags are changed directly on the items, so the whole list is rebound to
        // redraw them before the toast and the scroll.
        recyclerAdapter.notifyDataSetChanged();

        toast(recyclerAdapter.getFilterFullName(filterItem));
        scrollTo(recyclerAdapter.getSelectedIndex());
    }
}
