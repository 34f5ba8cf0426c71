/*
 * Describes an empty-state list row that can be serialized and is keyed by a hashed string id.
 */
package com.obvitro.sdk

import com.obvitro.ui.decorator.ListAdapterDecorator

import java.io.Serializable

data class Empty(val id: String, val title: String?, val subtitle: String?): ListAdapterDecorator.Identifiable, Serializable {
    /**
     * Equal id strings yield equal long ids; title and subtitle don't affect it.
     */
    override fun id() = Math.abs(id.hashCode()).toLong()

    companion object {
        val ID_NO_CITY_FOUND = "no-city-found"
        val ID_UNKNOWN_ERROR = "unknown-error"
        val ID_NO_GPS_SIGNAL = "no-gps-signal"
        val ID_NO_VENUE_FOUND = "no-venue-found"
    }
}
