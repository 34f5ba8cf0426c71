/*
 * Turns a list screen into a photo grid. It supplies a GridLayoutManager sized from the screen
 * width, plus a GridSpanSizeLookup that sets span sizes and item spacing; the lookup is also
 * registered as a context service. The static apply and cease methods rewrite a navigation Bundle
 * to add this decorator or swap it for a column layout, and isGrid and includeFAB read back the
 * flags they store.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.obvitro.activity.ThemeDecorator;
import com.obvitro.base.App;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.extensions.XNumberKt;
import com.obvitro.features.base.R;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericPotatoAdapter;
import com.obvitro.holders.GridPhotoHolder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.plugin.DecoratorsPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridDecorator extends Deco implements Deco.InstigateGetLayoutManager {

    /**
     * Bundle keys are prefixed with the canonical class name so they don't collide with other
     * argument keys.
     */
    private static final String IS_GRID = GridDecorator.class.getCanonicalName() + ".isGrid";

    private static final String INCLUDE_FAB = GridDecorator.class.getCanonicalName() + ".includeFAB";

    GridSpanSizeLookup spanSizeLookup;
    GridSpanSizeLookup.GridSpacingItemDecoration itemDecoration;

    private GridLayoutManager layoutManager;
    /**
     * Screen types for which cease strips the translucent status bar style.
     */
    private static final List<String> removeTranslucentStatusBarStr = Arrays.asList("userPhotos", "lightboxes", "albumPhotos");

    @Override
    public RecyclerView.LayoutManager getLayoutManager(RecyclerView recycler) {

        if (decorated.view() != null) {
            if (layoutManager == null) {
                DeviceInfo deviceInfo = DeviceInfo.get(recycler);
                layoutManager = new Fixed.GridLayoutManager(recycler.getContext(), deviceInfo.widthPixels);
            }
        }

        return layoutManager;
    }

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter adapter) {
        Context context = recycler.getContext();
        int cardGap = context.getResources().getDimensionPixelSize(R.dimen.grid_padding);
        int width = DeviceInfo.get(recycler).widthPixels;
        float baseHeight = App.the().getResources().getDimension(R.dimen.grid_base_height) - XNumberKt.getDp(1);
        spanSizeLookup = new GridSpanSizeLookup(width, baseHeight, cardGap, cardGap);
        if (adapter instanceof GenericPotatoAdapter) {
            ((GenericPotatoAdapter) adapter).addListener(spanSizeLookup);
        }
        layoutManager.setSpanSizeLookup(wrapAdapter.createSpanSizeLookup(spanSizeLookup, width));
        if (itemDecoration == null) {
            itemDecoration = new GridSpanSizeLookup.GridSpacingItemDecoration();
        }
        recycler.removeItemDecoration(itemDecoration);
        recycler.addItemDecoration(itemDecoration);

        ((Deco.InstigateGetContextFactory) decorators.getFirstDecoratorOfType(Deco.InstigateGetContextFactory.class))
                .getContextFactory().registerService(GridSpanSizeLookup.GRID_LOOKUP_SERVICE, spanSizeLookup);
    }

    /**
     * The data is expected to be a List. Any failure, including a null lookup before setup or
     * after drop, is ignored.
     */
    public void recalculate(Object data) {
        try {
            spanSizeLookup.recalculate((List) data);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDropView(View view) {
        super.onDropView(view);
        spanSizeLookup = null;
        layoutManager = null;
    }

    /**
     * Marks the bundle as grid, swaps ColumnsDecorator for this decorator, stores the builder
     * back, and sets the grid photo holder as the view holder class.
     */
    public static void apply(Bundle into) {
        into.putBoolean(IS_GRID, true);

        Presenter.Builder builder = DecoratorsPlugin.getPresenterBuilder(into);
        builder.removeDecorator(ColumnsDecorator.class);
        builder.addDecorator(GridDecorator.class);
        DecoratorsPlugin.setPresenterBuilder(into, builder);

        into.putSerializable("NavigationIntent.key.viewHolder", GridPhotoHolder.class);
    }

    /**
     * The FAB flag is true except for the "mission" screen type.
     */
    public static void cease(Bundle into) {
        into.putBoolean(IS_GRID, false);
        into.putBoolean(INCLUDE_FAB, true);

        if ("mission".equals(into.getString("NavIntent.key.typeString", null))) {
            into.putBoolean(INCLUDE_FAB, false);
        }

        // for some screen types, drop the translucent status bar style
        String screenType = into.getString("NavIntent.key.typeString");
        if(removeTranslucentStatusBarStr.contains(screenType)) {
            ArrayList<Integer> styleIds = into.getIntegerArrayList(ThemeDecorator.KEY_STYLE_IDS);
            if(styleIds != null){
                for(Integer item : styleIds){
                    if(item == R.style.ObviTro_Extras_TranslucentStatusBar){
                        // Passing an Integer object removes by value, not by index. The loop then
                        // breaks, so only the first match is removed and the list isn't walked
                        // again after it changes.
                        styleIds.remove(item);
                        break;
                    }
                }
                into.putIntegerArrayList(ThemeDecorator.KEY_STYLE_IDS, styleIds);
            }
        }

        Presenter.Builder builder = DecoratorsPlugin.getPresenterBuilder(into);
        builder.removeDecorator(GridDecorator.class);
        builder.removeDecorator(ToolbarUpDecorator.class);

        // The app delegate gets the builder after the grid and up decorators are removed but
        // before the toolbar and column decorators are added.
        App.delegate().onGridCease(builder, into);

        builder.addDecorator(ToolbarInstigator.class);
        builder.addDecorator(ToolbarBackDecorator.class);
        builder.addDecorator(ColumnsDecorator.class);

        // Tablets get staggered columns. The top margin is stored as a dimension resource id, not
        // as pixels.
        if (DeviceInfo.get(App.the()).isTablet) {
            ColumnsDecorator.setStaggered(into);
            into.putInt("ColumnsDecorator.KEY_TOP_MARGIN", R.dimen.grid_top_padding);
        }
        DecoratorsPlugin.setPresenterBuilder(into, builder);
    }

    /**
     * Both flags read false when the key is absent.
     */
    public static boolean isGrid(Bundle bundle) {
        return bundle.getBoolean(IS_GRID, false);
    }

    public static boolean includeFAB(Bundle bundle) {
        return bundle.getBoolean(INCLUDE_FAB, false);
    }
}
