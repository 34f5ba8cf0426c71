package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup
import java.io.Serializable

/**
 * Coordinates the photos of the device's camera roll: the latest list of [RGrid] provided by a
 * roll provider is what the screen's decorators get as coordinated data.
 */
class RollDataCoordinator : Deco(), Deco.DataCoordinatorInstigator {

    /**
     * One photo of the camera roll. [gridData] and [spanSize] are the cell's size, set once the
     * grid has laid the list out.
     */
    class RGrid(
        @JvmField val id: Long,
        @JvmField val filepath: String,
        @JvmField val width: Int,
        @JvmField val height: Int,
        @JvmField val groupId: String?,
        @JvmField var source: String
    ) : Serializable {
        /**
         * Transient: gridData is null after deserialization until the grid lays the list out
         * again, while spanSize is kept.
         */
        @JvmField
        @Transient
        var gridData: GridSpanSizeLookup.GridData? = null

        @JvmField
        var spanSize: Int = 0
    }

    private var coordinated: List<RGrid>? = null

    override fun onDataProvided(source: Any?, data: Any?) {
        if (data !is List<*>) return
        // Elements other than RGrid are dropped; data that is not a list is ignored and the
        // previous list stays.
        coordinated = data.filterIsInstance<RGrid>()
        decorators.onCoordinatedData(coordinated)
    }

    override fun getCoordinatedData(): Any? = coordinated

    companion object {
        /**
         * Measures an [RGrid] for the waterfall grid; a photo without known dimensions counts as
         * a square.
         */
        val rollRuler: GridSpanSizeLookup.Ruler = object : GridSpanSizeLookup.Ruler {
            // The ruler gives only the ratio: 4000 × 3000 stays 4000 × 3000, and 0 × 3000 becomes
            // 1 × 1. Anything but an RGrid throws ClassCastException.
            override fun getWidth(`object`: Any?): Int = (`object` as RGrid).let { if (it.width > 0 && it.height > 0) it.width else 1 }
            override fun getHeight(`object`: Any?): Int = (`object` as RGrid).let { if (it.width > 0 && it.height > 0) it.height else 1 }
        }
    }
}
