/*
 * Describes a developer setting with a name, description, current and default value, and a type
 * tag. from reads the stored value from SharedPreferences into a copy, and persistTo writes the
 * current value back through an editor. Both dispatch on the type constants.
 */
package com.obvitro.sdk

import android.content.SharedPreferences

import com.obvitro.extensions.toID
import com.obvitro.ui.decorator.ListAdapterDecorator

import java.io.Serializable

data class DevParam(
    val name: String,
    val description: String,
    val value: Any?,
    val defaultValue: Any?,
    val type: String
) : ListAdapterDecorator.Identifiable, Serializable {
    override fun id(): Long = name.toID()

    /**
     * Returns null for unknown types; a missing key falls back to defaultValue.
     */
    fun from(preferences: SharedPreferences): DevParam? {
        return when (type) {
            TYPE_STRING -> copy(value = preferences.getString(name, defaultValue.toString()))
            TYPE_LONG ->
                if (defaultValue is Int)
                    copy(value = preferences.getLong(name, defaultValue.toLong()))
                else
                    copy(value = preferences.getLong(name, defaultValue as Long))
            TYPE_BOOLEAN -> copy(value = preferences.getBoolean(name, defaultValue as Boolean))
            TYPE_DOUBLE ->
                if (defaultValue is Number)
                    // Doubles are kept as floats, so precision is lost: 0.1 reads back as
                    // 0.10000000149011612.
                    copy(value = preferences.getFloat(name, defaultValue.toFloat()).toDouble())
                else
                    error("value is not a number")
            else -> null
        }
    }

    /**
     * Only queues the put; committing or applying the editor is left to the caller.
     */
    fun persistTo(editor: SharedPreferences.Editor?) {
        if (editor == null) return
        when (type) {
            TYPE_STRING -> editor.putString(name, value as String)
            TYPE_LONG -> editor.putLong(name, value as Long)
            TYPE_BOOLEAN -> editor.putBoolean(name, value as Boolean)
            TYPE_DOUBLE -> editor.putFloat(name, (value as Double).toFloat())
            else -> Unit
        }
    }

    companion object {
        const val TYPE_STRING = "String"
        const val TYPE_LONG = "Long"
        const val TYPE_BOOLEAN = "Boolean"
        const val TYPE_DOUBLE = "Double"
    }
}
