/*
 * Stores a venue's IDs, name and category fields as a Realm object and builds an SDK Venue from
 * them, while the companion groups fixed category IDs into two lists.
 */
package com.obvitro.upload.model

import com.obvitro.sdk.Venue
import io.realm.RealmObject

/**
 * Realm model classes must be open in Kotlin and keep a no-argument constructor, so fields have
 * defaults and are mutable.
 */
open class UVenue() : RealmObject() {
    var venueId: String? = null
    var venueServiceName: String? = null
    var name: String? = null
    var categoryName: String? = null
    var categoryIcon: String? = null
    var category: String? = null

    companion object {
        val CATEGORY_STATES_MUNICIPALITES = "530e33ccbcbc57f1066bbfe4"
        val CATEGORY_COUNTRY = "530e33ccbcbc57f1066bbff7"
        val CATEGORY_CITY = "50aa9e094b90af0d42d5de0d"
        val CATEGORY_NEIGHBORHOOD = "4f2a25ac4b909258e854f55f"

        val CATEGORIES = listOf(
                CATEGORY_STATES_MUNICIPALITES,
                CATEGORY_COUNTRY,
                CATEGORY_CITY,
                CATEGORY_NEIGHBORHOOD
        )

        /**
         * Holds three of the four IDs in CATEGORIES and leaves out CATEGORY_NEIGHBORHOOD.
         */
        val UNSUPPORTED_BY_BACKEND = listOf(
                CATEGORY_STATES_MUNICIPALITES,
                CATEGORY_COUNTRY,
                CATEGORY_CITY
        )
    }

    /**
     * Builds a new Venue on each call, mapping venueId to serviceId; venueServiceName is not
     * copied.
     */
    fun toVenue(): Venue {
        val v = Venue()
        v.serviceId = venueId
        v.category = category
        v.categoryName = categoryName
        v.categoryIcon = categoryIcon
        v.name = name
        return v
    }
}
