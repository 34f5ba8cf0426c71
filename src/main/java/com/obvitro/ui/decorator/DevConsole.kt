/*
 * Property delegate that yields defaultValue while the dev console decorator is disabled.
 * Otherwise the value comes from the decorator parameter named by propertyName, or by the
 * delegated property's name when propertyName is blank. Once a non-null value is cached, later
 * reads ignore the console state.
 */
package com.obvitro.ui.decorator

import kotlin.reflect.KProperty

class DevConsole<T>(val defaultValue: T, val propertyName: String? = null) {

    var cached: T? = null

    inline operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (cached != null)
            return cached!!

        val isCompanion = thisRef?.javaClass?.kotlin?.isCompanion ?: false
        val ret = if (!DevConsoleDecorator.isEnabled) {
            defaultValue
        } else {
            if (propertyName.isNullOrBlank()) {
                DevConsoleDecorator.getParamByName(property.name)!!.value as T
            } else {
                DevConsoleDecorator.getParamByName(propertyName)!!.value as T
            }
        }
        // values read through a companion object are not cached
        if (!isCompanion) {
            cached = ret
        }
        return ret
    }

    fun value(): T {
        if (cached != null)
            return cached!!

        return if (!DevConsoleDecorator.isEnabled) {
            defaultValue
        } else {
            // When the console is enabled, this requires a non-null propertyName, because no
            // delegated property name is available here.
            DevConsoleDecorator.getParamByName(propertyName!!)!!.value as T
        }
    }
}
