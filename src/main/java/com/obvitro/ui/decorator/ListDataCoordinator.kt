/*
 * Takes list data, runs it through the registered transformations in order, hands the result to
 * the grid for layout and to the other decorators, and keeps both input and output. Keeping them
 * lets a reattached view be laid out again and lets the whole pipeline be rerun on demand.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View
import com.obvitro.storage.Storage

class ListDataCoordinator: Deco(), Deco.DataCoordinatorInstigator {

    interface Transformation {
        fun transform(listIn: List<*>): List<*>
    }

    internal var grid: GridDecorator? = null
    var lastIn: List<*>? = null
    /**
     * Applied in insertion order, each one receiving the previous one's output.
     */
    val transformations = ArrayList<Transformation>()
    var lastOut: List<*>? = null
    var isEmpty: Boolean = false

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        grid = decorators.getFirstDecoratorOfType(GridDecorator::class.java)
        // Re-lays out the cached output for the new view without transforming again.
        if (lastOut != null && grid != null) {
            grid!!.recalculate(lastOut!!)
        }
    }

    override fun onDataProvided(source: Any?, data: Any?) {
        try {
            if (data is Storage<*>.List) {
                // True only for an empty list whose "exhausted" meta is true; missing meta counts
                // as false.
                isEmpty = data.size == 0 && (data.getMeta<Boolean>("exhausted") as? Boolean ?: false)
            }
            if (data is List<*>) {
                lastIn = data

                // Works on a copy so transformations never touch the incoming list.
                var out: List<*> = ArrayList(data)
                for (transformation in transformations) {
                    out = transformation.transform(out)
                }
                if(grid!=null) {
                    grid!!.recalculate(out)
                }
                lastOut = out
                decorators.onCoordinatedData(out)

            }
        } catch (oops: Throwable) {
        }
    }

    override fun getCoordinatedData(): Any? {
        return lastOut
    }

    /**
     * Reruns the pipeline on the last input, for example after transformations change; with no
     * input yet nothing happens, since null is not a List.
     */
    fun postCoordination() {
        onDataProvided(this, lastIn)
    }
}
