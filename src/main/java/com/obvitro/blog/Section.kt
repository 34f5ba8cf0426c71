/*
 * Base list item whose numeric id is the absolute hash of a string key.
 */
package com.obvitro.blog

import com.obvitro.ui.decorator.ListAdapterDecorator
import kotlin.math.abs

sealed class Section(idStr: String) : ListAdapterDecorator.Identifiable {
    val id: Long = abs(idStr.hashCode()).toLong()
    override fun id(): Long = id
}
