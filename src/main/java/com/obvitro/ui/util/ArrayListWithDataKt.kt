/*
 * Copies a list into an ArrayListWithData, then sets the given value, so it overrides any copied
 * one.
 */
@file:JvmName("ArrayListWithDataKt")

package com.obvitro.ui.util

fun <E, D> List<E>.asListWithData(data : D) : ArrayListWithData<E, D> {
    return ArrayListWithData<E, D>().apply {
        addAll(this@asListWithData)
        this.data = data
    }
}
