/*
 * Holder-side lookups for the pools that DiscoverViewPool registers, read from the holder's
 * context by service name; a null service yields null.
 */
package com.obvitro.ui.decorator

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.obvitro.holdem.GenericHolder

/**
 * Lint is suppressed because these names are not platform service constants.
 */
@SuppressLint("WrongConstant")
fun GenericHolder<*>.gridPool(): RecyclerView.RecycledViewPool? =
        context.getSystemService(DiscoverViewPool.GRID_POOL) as RecyclerView.RecycledViewPool?

@SuppressLint("WrongConstant")
fun GenericHolder<*>.carouselPool(): RecyclerView.RecycledViewPool? =
        context.getSystemService(DiscoverViewPool.CAROUSEL_POOL) as RecyclerView.RecycledViewPool?
