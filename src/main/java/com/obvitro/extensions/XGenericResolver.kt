/*
 * Registers holder classes with a GenericResolver. asLayoutBuilder first looks for a cached
 * LayoutClassBuilder in LibraryResolver. On a miss, it reads the layout ids from the class
 * companion and registers them. registerKHolder then passes the builder's data class and subtype
 * to the resolver.
 */
package com.obvitro.extensions

import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.GenericResolver
import com.obvitro.holdem.LayoutClassBuilder
import com.obvitro.holdem.LibraryResolver
import com.obvitro.router.plugin.DynamicCompanion
import kotlin.reflect.KClass

fun GenericResolver.registerKHolder(clazz: KClass<out GenericHolder<*>>): GenericResolver {
    clazz.java.asLayoutBuilder().let {
        registerDataClass(it.dataClass, it.subType, it as GenericHolder.Builder<GenericHolder<*>, *>)
    }
    return this
}

fun Class<out GenericHolder<*>>.asLayoutBuilder(): LayoutClassBuilder {
    return LibraryResolver.get(this) ?: run {
        // This cast throws ClassCastException when the companion is not a HolderLayoutId.
        val companion = DynamicCompanion.companion(this) as HolderLayoutId
        LibraryResolver.register(this, companion.layoutId, companion.layoutWrapperId)
        return LibraryResolver.get(this)!!
    }
}
