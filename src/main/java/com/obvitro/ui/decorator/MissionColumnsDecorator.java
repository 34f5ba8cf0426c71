/*
 * Sets up a RecyclerView of mission cards as one column or a grid, using a column count read from
 * a resource that the fragment's arguments may choose. getLayoutManager and setupRecycler both
 * read that config through syncConfig. getLayoutManager creates a grid manager when there is more
 * than one column, and setupRecycler then gives it a span size lookup, installs a
 * SpacingDecorator, sets recycler padding and registers the computed card Size under
 * MissionHolder.SIZE. onDropView removes the decoration and resets the shared state so the next
 * view rereads the config, and configFor copies route options into the arguments bundle.
 */
package com.obvitro.ui.decorator;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericListAdapter;
import com.obvitro.holders.MissionHolder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;
import com.obvitro.sdk.Section;

import java.util.Map;

public class MissionColumnsDecorator extends Deco implements Deco.InstigateGetLayoutManager {
    /**
     * These argument keys hold resource ids, not values; absent keys fall back to the app default
     * resources in syncConfig.
     */
    private static final String KEY_COLUMN_COUNT_RES_ID = "ColumnsDecorator.KEY_COLUMN_COUNT_RES_ID";
    private static final String KEY_COLUMN_PADDING_RES_ID = "ColumnsDecorator.KEY_COLUMN_PADDING_RES_ID";
    private static final String KEY_EXTERNAL_PADDING_RES_ID = "ColumnsDecorator.KEY_EXTERNAL_PADDING_RES_ID";
    private static final String KEY_IS_STAGGERED = "ColumnsDecorator.KEY_IS_STAGGERED";

    /**
     * Card dimensions in pixels, computed in setupRecycler; ratio is height over width, so a 432
     * px wide, 216 px high card gives 0.5, and a zero width gives a float infinity or NaN rather
     * than an exception.
     */
    public static class Size {
        public int width;
        public int height;

        public float ratio() {
            return (float) height / (float) width;
        }
    }

    private int columnCount = 0;
    private int columnPadding = 0;
    private int externalPadding = 0;
    private GridLayoutManager layoutManager;
    private SpacingDecorator spacingDecorator;

    Resources r() {
        return App.the().getResources();
    }

    /**
     * Column config is read once and reset when the view is dropped.
     */
    private boolean syncOK;

    /**
     * The body runs only on the first call after construction or onDropView, so getLayoutManager
     * and setupRecycler can both call it without rereading the resources.
     */
    void syncConfig() {
        if (!syncOK) {
            syncOK = true;

            Bundle args = decorated.getArguments();

            // column configuration
            // this is either set via bundle or uses app defaults
            // priority: bundle->app default
            int columnCountResId = args.getInt(KEY_COLUMN_COUNT_RES_ID, R.integer.card_columns);
            int columnPaddingResId = args.getInt(KEY_COLUMN_PADDING_RES_ID, R.dimen.card_padding);
            int externalPaddingResId =
                    args.getInt(KEY_EXTERNAL_PADDING_RES_ID, R.dimen.card_external_padding);

            // will be used in {@link #getLayoutManager(RecyclerView)}
            columnCount = App.the().getResources().getInteger(columnCountResId);
            columnPadding = App.the().getResources().getDimensionPixelSize(columnPaddingResId);
            // A single column gets no external padding, whatever the resource says.
            if (columnCount == 1) {
                externalPadding = 0;
            } else {
                externalPadding = App.the().getResources().getDimensionPixelSize(externalPaddingResId);
            }

        }
    }

    /**
     * Converts the dimension resource id stored under key to pixels; -1 marks an absent key and
     * yields 0.
     */
    private int bundleToMargin(Bundle args, String key) {
        int resID = args.getInt(key, -1);
        return resID != -1 ? r().getDimensionPixelSize(resID) : 0;
    }

    @Override
    public void onDropView(View dropped) {
        if (spacingDecorator != null) {
            // The decoration is removed from the recycler inside the dropped view, if it has one,
            // so that recycler no longer carries it once the reference is cleared.
            RecyclerView recyclerView = (RecyclerView) dropped.findViewById(R.id.recycler);
            if(recyclerView != null){
                recyclerView.removeItemDecoration(spacingDecorator);
            }
        }
        layoutManager = null;
        spacingDecorator = null;
        // Makes syncConfig read the arguments again for the next view.
        syncOK = false;
    }

    @Override
    public void setupRecycler(final RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter dataAdapter) {
        // Relies on getLayoutManager having run first for this view, since only then is
        // layoutManager set and the span size lookup applied.
        syncConfig();
        Resources res = recycler.getResources();

        // defaults
        Size size = new Size();
        size.height = res.getDimensionPixelSize(R.dimen.missions_card_height);

        GridLayoutManager.SpanSizeLookup ssl = null;

        if (columnCount > 1) {
            // Multi-column spacing is fixed at 24dp here, overriding the padding values syncConfig
            // read, and externalPadding is made equal to it.
            columnPadding = Tools.dp2px(24);
            externalPadding = columnPadding;

            if (layoutManager != null) {
                // The lookup from the wrap adapter is wrapped in a section-aware one only when the
                // type argument is "missions"; any failure reading that argument leaves the plain
                // lookup in place.
                ssl = wrapAdapter.createSpanSizeLookup(columnCount);
                try {
                    String type = getDecorated().getArguments().getString("NavIntent.key.typeString");
                    if (type.equals("missions")) {
                        ssl = new MissionsDataCoordinator.SectionSpanSizeLookup(ssl, columnCount, wrapAdapter);
                    }
                } catch (Throwable e) {
                }
                layoutManager.setSpanSizeLookup(ssl);
            }

            // Card width is what remains of the screen after columnCount + 1 gaps, shared among
            // the columns. Example: 1080 px wide, 2 columns, 72 px padding gives 1080 - 3 * 72 =
            // 864, so each card is 432 px.
            int width = DeviceInfo.get(recycler).widthPixels - (columnCount + 1) * columnPadding;
            size.width = width / columnCount;

        } else {
            columnPadding = Tools.dp2px(8);

            // One card fills the width minus a gap on each side, e.g. 1080 - 2 * 24 = 1032 when
            // 8dp is 24 px.
            size.width = DeviceInfo.get(recycler).widthPixels - columnPadding*2;
        }

        if (columnCount == 1) {
            // The decorator is built once per view and keeps the padding and lookup of its first
            // setup; removing it before adding keeps a repeated setup from installing it twice.
            if (spacingDecorator == null)
                spacingDecorator = new SpacingDecorator(
                        columnPadding,
                        0,
                        columnPadding,
                        columnPadding,
                        columnCount,
                        wrapAdapter,
                        ssl
                );
            recycler.removeItemDecoration(spacingDecorator);
            recycler.addItemDecoration(spacingDecorator);
        } else {
            // Each item gets half the padding on either side, so neighbouring cards end up a full
            // columnPadding apart.
            if (spacingDecorator == null)
                spacingDecorator = new SpacingDecorator(
                        columnPadding / 2,
                        0,
                        columnPadding / 2,
                        columnPadding,
                        columnCount,
                        wrapAdapter,
                        ssl
                );
            recycler.removeItemDecoration(spacingDecorator);
            recycler.addItemDecoration(spacingDecorator);
            // The recycler padding tops the half gap of the outer items up to externalPadding;
            // with both at 72 px as above, the sides get 72 - 36 = 36 px and the bottom 72 - 72 =
            // 0.
            recycler.setPadding(
                    externalPadding - columnPadding / 2,
                    0,
                    externalPadding - columnPadding / 2,
                    externalPadding - columnPadding
                    );
        }

        // Lets items draw into the padding area instead of being cut off at it.
        recycler.setClipToPadding(false);

        // Makes the card size available to code that asks the context factory for
        // MissionHolder.SIZE; it is registered again on every setup.
        getDecorators().getContextFactory().registerService(MissionHolder.SIZE, size);
    }

    public static void setStaggered(Bundle bundle) {
        bundle.putBoolean(KEY_IS_STAGGERED, true);
    }

    /**
     * Applies one route entry to the arguments: returns false when the map has enable set to
     * false, otherwise true, and a non-map route leaves args untouched. columnCount is a resource
     * name resolved to an id, which syncConfig later reads as the column count.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext ctx, Object route, Bundle args) {
        if (route instanceof Map) {
            Map m = (Map) route;

            // enable/disable
            if (!RouterLoader.optBoolean(m, "enable", true)) return false;

            // staggered
            if (RouterLoader.optBoolean(m, "staggered", false)) {
                setStaggered(args);
            }

            // column count
            String columnCountStr = (String) m.get("columnCount");
            if (!TextUtils.isEmpty(columnCountStr)) {
                int columnCountStrResId = RouterLoader.getResIDByName(App.the(), columnCountStr);
                args.putInt(KEY_COLUMN_COUNT_RES_ID, columnCountStrResId);
            }
        }
        return true;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(RecyclerView recycler) {
        // Clearing the stored manager first means setupRecycler only applies a span lookup to a
        // manager made for the current config.
        syncConfig();
        layoutManager = null;

        // For a single column no manager is returned and layoutManager stays null, so
        // setupRecycler skips the span lookup.
        if (columnCount == 1) return null;

        // The new grid manager is kept for setupRecycler as well as returned.
        return layoutManager = new Fixed.GridLayoutManager(recycler.getContext(), columnCount, GridLayoutManager.VERTICAL, false);
    }

    /**
     * Applies item spacing; rows directly above a Section get no vertical spacing
     * and Sections themselves get none at all.
     */
    public static class SpacingDecorator extends RecyclerView.ItemDecoration {

        private final int spaceLeft;
        private final int spaceTop;
        private final int spaceRight;
        private final int spaceBottom;
        private final int spanCount;
        private final WrapAdapter wrapAdapter;
        private final GenericListAdapter adapter;
        private final GridLayoutManager.SpanSizeLookup ssl;

        public SpacingDecorator(int spaceLeft, int spaceTop, int spaceRight, int spaceBottom,
                                int spanCount, WrapAdapter wrapAdapter, GridLayoutManager.SpanSizeLookup ssl) {
            this.spaceLeft = spaceLeft;
            this.spaceRight = spaceRight;
            this.spaceTop = spaceTop;
            this.spaceBottom = spaceBottom;
            this.spanCount = spanCount;
            this.wrapAdapter = wrapAdapter;
            // The wrapped adapter must be a GenericListAdapter, or the cast fails when the
            // decorator is built.
            this.adapter = (GenericListAdapter) wrapAdapter.getWrapped();
            this.ssl = ssl;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // position counts header rows; localPos is the index into the wrapped data, negative
            // for headers and for a view with no adapter position.
            int position = parent.getChildAdapterPosition(view);
            int localPos = position - wrapAdapter.getHeaderCount();

            // remove padding from Section and the bottom padding
            // of the row right before a Section
            if (localPos >= 0) {
                // Reading past the end of the data or through the lookup may throw; anything
                // thrown is ignored and the item falls through to the normal spacing below.
                try {
                    if (adapter.getItem(localPos) instanceof Section) {
                        outRect.set(0, 0, 0, 0);
                        return;
                    } else {
                        boolean followedBySection = false;
                        if (ssl != null) {
                            // A row counts as followed by a Section when one of the next spanCount
                            // items is a Section whose span group index is exactly one higher.
                            // Example: two spans, item at position 5 in group 2 and a full-width
                            // Section at position 6 in group 3, so item 5 loses its bottom
                            // spacing.
                            int groupIndex = ssl.getSpanGroupIndex(position, spanCount);
                            for (int i = 1; i < spanCount + 1; i++) {
                                Object o = adapter.getItem(localPos + i);
                                int groupIndex2 = ssl.getSpanGroupIndex(position + i, spanCount);
                                if (o instanceof Section
                                        && groupIndex + 1 == groupIndex2
                                        ) {
                                    followedBySection = true;
                                    break;
                                }
                            }
                        } else {
                            // Without a lookup each item is its own row, so only the very next
                            // item is checked.
                            followedBySection = adapter.getItem(localPos + 1) instanceof Section;
                        }

                        if (followedBySection) {
                            // Side spacing stays but top and bottom are dropped, so the Section
                            // sits directly under the row.
                            outRect.set(spaceLeft, 0, spaceRight, 0);
                            return;
                        }
                    }
                } catch (Throwable t) {
                }
            }

            // do not set paddings for header & footer
            if (localPos < 0 || localPos >= adapter.getItemCount()) return;

            // apply paddings
            outRect.set(spaceLeft, spaceTop, spaceRight, spaceBottom);
        }
    }
}
