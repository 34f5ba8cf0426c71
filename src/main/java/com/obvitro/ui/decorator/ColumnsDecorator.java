/*
 * Sets up a RecyclerView's columns and spacing from a fragment's argument Bundle. configFor and
 * the static setters write resource ids and flags into that Bundle ahead of time. syncConfig reads
 * them once into fields, resolving the ids to a count and pixel sizes. getLayoutManager chooses a
 * layout manager from the column count, and setupRecycler then adds span lookups, item decorations
 * and padding. onDropView removes the spacing decoration and clears cached state, so the next view
 * reads the configuration afresh.
 */
package com.obvitro.ui.decorator;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.adapter.SimpleSeparatorDecorator;
import com.obvitro.base.App;
import com.obvitro.features.base.R;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.ItemOffsetDecoration;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;

import java.util.Map;

public class ColumnsDecorator extends Deco implements Deco.InstigateGetLayoutManager {
    private static final String KEY_IS_STAGGERED = "ColumnsDecorator.KEY_IS_STAGGERED";
    /**
     * Apart from the two boolean flags, these keys store resource ids, not values.
     */
    private static final String KEY_COLUMN_COUNT_RES_ID = "ColumnsDecorator.KEY_COLUMN_COUNT_RES_ID";
    private static final String KEY_COLUMN_PADDING_RES_ID = "ColumnsDecorator.KEY_COLUMN_PADDING_RES_ID";
    private static final String KEY_EXTERNAL_PADDING_RES_ID = "ColumnsDecorator.KEY_EXTERNAL_PADDING_RES_ID";
    private static final String KEY_DISABLE_HEADER_SPACING = "ColumnsDecorator.KEY_DISABLE_HEADER_SPACING";
    public static final String KEY_TOP_MARGIN = "ColumnsDecorator.KEY_TOP_MARGIN";
    private static final String KEY_LEFT_MARGIN = "ColumnsDecorator.KEY_LEFT_MARGIN";
    private static final String KEY_RIGHT_MARGIN = "ColumnsDecorator.KEY_RIGHT_MARGIN";

    private int columnCount = 0;
    private int columnPadding = 0;
    private int externalPadding = 0;
    private boolean isStaggered = false;
    private boolean disableHeaderSpacing = false;
    /** in pixels */
    private int topMargin=-1;
    private int leftMargin=0;
    private int rightMargin=0;


    /**
     * Makes syncConfig run once per view; onDropView clears it.
     */
    private boolean syncOK;

    /**
     * Set only for a plain multi-column grid, and setupRecycler attaches the span lookup only when
     * it is present.
     */
    private GridLayoutManager layoutManager;
    private SimpleSeparatorDecorator spacingDecorator;

    Resources r() {
        return App.the().getResources();
    }

    void syncConfig() {
        if (syncOK) return;
        syncOK = true;

        // The arguments Bundle must be non-null, because every read below uses it.
        Bundle bundle = decorated.getArguments();

        // Any id not present in the Bundle falls back to the shared card resources.
        int columnCountRes = bundle.getInt(KEY_COLUMN_COUNT_RES_ID, R.integer.card_columns);
        int columnPaddingRes = bundle.getInt(KEY_COLUMN_PADDING_RES_ID, R.dimen.card_padding);
        int externalPaddingRes = bundle.getInt(KEY_EXTERNAL_PADDING_RES_ID, R.dimen.card_external_padding);

        columnCount = App.the().getResources().getInteger(columnCountRes);
        columnPadding = App.the().getResources().getDimensionPixelSize(columnPaddingRes);

        // A single column gets no external padding, whatever the resource says.
        if (columnCount == 1) {
            externalPadding = 0;
        } else {
            externalPadding = App.the().getResources().getDimensionPixelSize(externalPaddingRes);
        }

        isStaggered = bundle.getBoolean(KEY_IS_STAGGERED, false);
        disableHeaderSpacing = bundle.getBoolean(KEY_DISABLE_HEADER_SPACING, false);

        topMargin = bundleToMargin(bundle, KEY_TOP_MARGIN);
        leftMargin = bundleToMargin(bundle, KEY_LEFT_MARGIN);
        rightMargin = bundleToMargin(bundle, KEY_RIGHT_MARGIN);
    }

    /**
     * -1 marks an absent key. For example, with no KEY_LEFT_MARGIN the margin is 0 pixels.
     */
    private int bundleToMargin(Bundle bundle, String key) {
        int resId = bundle.getInt(key, -1);
        return resId!=-1 ? r().getDimensionPixelSize(resId) : 0;
    }

    private ItemOffsetDecoration itemOffsetDecoration;

    @Override
    public void onDropView(View view) {
        // The decoration is removed explicitly because it stays attached to the RecyclerView after
        // the view is dropped.
        if (spacingDecorator != null) {
            RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
            if (recycler != null) {
                recycler.removeItemDecoration(spacingDecorator);
            }
        }


        layoutManager = null;
        spacingDecorator = null;
        // Clearing this makes the next setupRecycler or getLayoutManager call re-read the Bundle.
        syncOK = false;
    }

    /** hook up items span sizes */
    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter adapter) {
        // Loads the configuration even if getLayoutManager has not run first.
        syncConfig();
        if (columnCount > 1 && layoutManager != null) {
            GridLayoutManager.SpanSizeLookup spanSize = wrapAdapter.createSpanSizeLookup(columnCount);
            try {
                // For the "missions" type the lookup is wrapped. If the argument is absent, the
                // call throws and the catch keeps the plain lookup.
                if (getDecorated().getArguments().getString("NavIntent.key.typeString").equals("missions")) {
                    spanSize = new MissionsDataCoordinator.SectionSpanSizeLookup(spanSize, columnCount, wrapAdapter);
                }
            } catch (Throwable x) {
                //ignore
            }
            layoutManager.setSpanSizeLookup(spanSize);
        }

        if (getDecorators().hasDecorator(SearchDiscoverDecorator.class)) {
            // Any earlier instance is removed so that repeated setup does not stack offsets.
            if (itemOffsetDecoration != null) recycler.removeItemDecoration(itemOffsetDecoration);
            // Example: a columnPadding of 16 px gives 8 px half padding.
            int halfPadding = columnPadding / 2;
            itemOffsetDecoration = new ItemOffsetDecoration(
                    externalPadding, columnPadding, externalPadding, externalPadding,
                    halfPadding, 0, halfPadding, columnPadding,
                    true);
            recycler.addItemDecoration(itemOffsetDecoration);
            recycler.setPadding(0,0,0,0);
        } else {
            int headerHeight = 0;
            if (getDecorators().hasDecorator(SearchDiscoverDecorator.class)) {
                headerHeight = SearchDiscoverDecorator.searchbarHeight();
            }

            if (columnCount == 1) {
                if (spacingDecorator == null) spacingDecorator = new SimpleSeparatorDecorator(0, 0, 0, columnPadding, disableHeaderSpacing);
                int topPadding = topMargin>0 ? headerHeight + topMargin : headerHeight;
                // The decoration is removed and then added so that repeated calls leave exactly
                // one instance attached.
                recycler.removeItemDecoration(spacingDecorator);
                recycler.addItemDecoration(spacingDecorator);
                recycler.setPadding(leftMargin, topPadding, rightMargin, 0);
            } else {
                if (spacingDecorator == null) spacingDecorator = new SimpleSeparatorDecorator(columnPadding / 2, 0, columnPadding / 2, columnPadding, disableHeaderSpacing);
                recycler.removeItemDecoration(spacingDecorator);
                recycler.addItemDecoration(spacingDecorator);
                // Top padding prefers the header height, then a non-negative topMargin, and
                // finally externalPadding.
                int topPadding = headerHeight != 0 ? headerHeight : ( topMargin >= 0 ? topMargin : externalPadding );
                // Example: with externalPadding 24, columnPadding 16 and no margins, the left and
                // right padding are 24 - 8 = 16 and the bottom padding is 24 - 16 = 8.
                recycler.setPadding(externalPadding - columnPadding / 2 + leftMargin, topPadding, externalPadding - columnPadding / 2 + rightMargin, externalPadding - columnPadding);
            }
            // Turning off clip-to-padding lets items scroll through the padding area instead of
            // being cut off at its edge.
            recycler.setClipToPadding(false);
        }
    }

    public static void setStaggered(Bundle bundle) {
        bundle.putBoolean(KEY_IS_STAGGERED, true);
    }

    public static void setDisableHeaderSpacing(Bundle bundle) {
        bundle.putBoolean(KEY_DISABLE_HEADER_SPACING, true);
    }
    
    /**
     * Stores a dimension resource id; syncConfig converts it to pixels later.
     */
    public static void setTopMargin(Bundle bundle, @DimenRes int topMargin) {
        bundle.putInt(KEY_TOP_MARGIN, topMargin);
    }
    
    /**
     * margin is the Bundle key itself, so callers choose which margin they set.
     */
    public static void setMargin(Bundle bundle, String margin, @DimenRes int marginResId) {
        bundle.putInt(margin, marginResId);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(RecyclerView recycler) {
        syncConfig();
        // Cleared first so that a grid from an earlier call is not reused for a span lookup when
        // the new manager is staggered or absent.
        layoutManager = null;
        if (columnCount == 1) {
            return null;
        } else if (isStaggered) {
            // A staggered manager is not stored, so setupRecycler adds no span lookup for it.
            return new Fixed.StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        } else {
            return layoutManager = new Fixed.GridLayoutManager(recycler.getContext(), columnCount, GridLayoutManager.VERTICAL, false);
        }
    }

    /**
     * Returns false only when the map sets "enable" to false, leaving the Bundle untouched. A
     * param that is not a Map sets nothing and returns true.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object param, Bundle params) {
        if (param instanceof Map) {
            Map iMap = (Map) param;
            boolean enable = RouterLoader.optBoolean(iMap, "enable", true);
            if (enable == false) {
                return false;
            }

            if (RouterLoader.optBoolean(iMap, "staggered", false)) {
                setStaggered(params);
            }

            if (RouterLoader.optBoolean(iMap, "disableHeaderSpacing", false)) {
                setDisableHeaderSpacing(params);
            }

            marginToBundle(iMap, params, "topMargin", KEY_TOP_MARGIN);
            marginToBundle(iMap, params, "leftMargin", KEY_LEFT_MARGIN);
            marginToBundle(iMap, params, "rightMargin", KEY_RIGHT_MARGIN);

            // The column count is given as a resource name and resolved to an integer resource id;
            // an empty or missing name keeps the default.
            String columnCount = (String) iMap.get("columnCount");
            if (!TextUtils.isEmpty(columnCount)) {
                params.putInt(KEY_COLUMN_COUNT_RES_ID, RouterLoader.getResIDByName(App.the(), columnCount));
            }
        }
        return true;
    }

    /**
     * Resolves a dimension resource name to its id and stores it under bundleKey. An empty or
     * missing entry stores nothing, so bundleToMargin later yields 0.
     */
    private static void marginToBundle(Map iMap, Bundle params, String intentKey, String bundleKey) {
        String topMargin = (String) iMap.get(intentKey);
        if (!TextUtils.isEmpty(topMargin)) {
            setMargin(params, bundleKey, RouterLoader.getResIDByName(App.the(), topMargin));
        }
    }

}
