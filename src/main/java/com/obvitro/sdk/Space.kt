/*
 * Marks a spacer row of optional size, whose list id hashes its string id.
 */
package com.obvitro.sdk

import com.obvitro.ui.decorator.ListAdapterDecorator

data class Space(var height: Int? = null, var width: Int? = null, var id: String): ListAdapterDecorator.Identifiable {
    override fun id() = Math.abs(id.hashCode()).toLong()
}
