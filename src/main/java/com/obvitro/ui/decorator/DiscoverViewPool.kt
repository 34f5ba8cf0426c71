/*
 * Decorator that creates two RecycledViewPools when its view is taken and registers them as
 * services under CAROUSEL_POOL and GRID_POOL, so holders on the page can share recycled views;
 * onDropView clears the pools and releases them.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DiscoverViewPool : Deco() {

    companion object {
        const val CAROUSEL_POOL = "carouselPool"
        const val GRID_POOL = "gridPool"
    }

    private var carouselPool: RecyclerView.RecycledViewPool? = null
    private var gridPool: RecyclerView.RecycledViewPool? = null

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        carouselPool = RecyclerView.RecycledViewPool()
        gridPool = RecyclerView.RecycledViewPool()
        decorators.contextFactory.registerService(CAROUSEL_POOL, carouselPool)
        decorators.contextFactory.registerService(GRID_POOL, gridPool)
    }

    override fun onDropView(view: View?) {
        // Clearing discards the cached holders, whose views refer to the dropped view's context.
        carouselPool?.clear()
        carouselPool = null
        gridPool?.clear()
        gridPool = null
    }
}
