/*
 * Row item with display text and a text fragment, identified by the absolute hash of its id
 * string.
 */
package com.obvitro.holders

import com.obvitro.ui.decorator.ListAdapterDecorator

data class PoweredBy (val id: String, val text: String, val textFragment: String): ListAdapterDecorator.Identifiable {
    override fun id() = Math.abs(id.hashCode()).toLong()
}
