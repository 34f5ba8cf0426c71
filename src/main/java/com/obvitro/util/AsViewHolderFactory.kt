/*
 * Turns a holder class into a HolderViewFactory, using an empty Bundle and no context factory by
 * default.
 */
@file:JvmName("HolderViewFactoryKt")

package com.obvitro.util

import android.os.Bundle
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import kotlin.reflect.KClass

fun KClass<out GenericHolder<*>>.asViewHolderFactory(
    bundle : Bundle = Bundle(),
    contextFactory : GenericContextFactory? = null
): HolderViewFactory {
    return HolderViewFactory(this.java,bundle,contextFactory)
}
