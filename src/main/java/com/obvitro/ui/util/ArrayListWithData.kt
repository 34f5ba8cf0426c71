/*
 * An ArrayList carrying one extra nullable value beside its elements; adding all of another such
 * list also replaces that value with the other list's.
 */
package com.obvitro.ui.util

import java.util.ArrayList

class ArrayListWithData<E, D> : ArrayList<E>() {

    var data : D? = null

    override val size: Int
        get() {
            return super.size
        }

    override fun removeAt(index: Int): E {
        return super.removeAt(index)
    }

    override fun addAll(elements: Collection<E>): Boolean {
        if(elements is ArrayListWithData<*, *>) {
            data = elements.data as D
        }
        return super.addAll(elements)
    }
}
