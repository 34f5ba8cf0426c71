/*
 * Maps null or blank text to View.GONE, otherwise to View.VISIBLE.
 */
@file:JvmName("CarouselHolderKt")

package com.obvitro.holders

import android.view.View

fun String?.toVisibility(): Int = if (this.isNullOrBlank()) {
    View.GONE
} else {
    View.VISIBLE
}
