/*
 * Lays recycler items out on a grid whose span count is the screen width in pixels, so span sizes
 * are measured in pixels. getLayoutManager must run before setupRecycler, which attaches the span
 * lookup and publishes it as a service through the context factory; onDropView discards the
 * manager.
 */
package com.obvitro.ui.decorator

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cybetor.obvitro.plus.adapter.Fixed
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.holdem.GenericAdapter
import com.obvitro.recyclerviewtools.adapter.WrapAdapter

class SquareGridDecorator : BindableDeco(), Deco.InstigateGetLayoutManager {

    private var layoutManager: GridLayoutManager? = null

    val contextFactoryDecorator: Deco.InstigateGetContextFactory by lazy { decorators.getFirstDecoratorOfType(Deco.InstigateGetContextFactory::class.java) as Deco.InstigateGetContextFactory }

    override fun getLayoutManager(recycler: RecyclerView): RecyclerView.LayoutManager? {
        // Built once per view; while no decorated view exists this returns null.
        if (decorated.view() != null && layoutManager == null) {
            val span = DeviceInfo[recycler].widthPixels
            layoutManager = Fixed.GridLayoutManager(recycler.context, span)
        }
        return layoutManager
    }

    override fun setupRecycler(recyclerView: RecyclerView, wrapAdapter: WrapAdapter, potatoAdapter: GenericAdapter?) {
        val span = DeviceInfo[recyclerView].widthPixels
        val fixedLookup = MarketSubmitGridDecorator.MarketSubmitSpanSizeLookup(span)
        // Relies on getLayoutManager having already built the manager for this view; the wrap
        // adapter builds the lookup around fixedLookup.
        layoutManager!!.spanSizeLookup = wrapAdapter.createSpanSizeLookup(fixedLookup, span)
        contextFactoryDecorator.contextFactory.registerService(GRID_LOOKUP_SERVICE, fixedLookup)
    }

    override fun onDropView(view: View?) {
        layoutManager = null
        super.onDropView(view)
    }

    companion object {
        /**
         * The service key is the lookup type's canonical class name.
         */
        val GRID_LOOKUP_SERVICE = GridSpanSizeLookup::class.java.canonicalName
    }
}
