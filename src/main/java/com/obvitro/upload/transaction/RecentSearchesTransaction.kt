/*
 * Realm write that records a geocode as a recently selected location, creating its ULocation keyed
 * by fsGeonameId on first use and refreshing selectedAt on every call.
 */
package com.obvitro.upload.transaction

import com.obvitro.sdk.Geocode
import com.obvitro.upload.model.ULocation
import io.realm.Realm
import io.realm.Realm.Transaction

class RecentSearchesTransaction(val geocode: Geocode): Transaction {
    override fun execute(realm: Realm?) {
        // do not create FS locations without geometry
        if (geocode.geometry == null || geocode.fsGeonameId.startsWith(ULocation.PREFIX_GPS)) {
            return
        }

        var location = ULocation.from(geocode.fsGeonameId, realm!!)

        if (location == null) {
            location = realm.createObject(ULocation::class.java, geocode.fsGeonameId)

            // Geocode fields are copied only into a new row; an existing row keeps its stored
            // data.
            location!!.applyFrom(geocode)
        }

        location.selectedAt = System.currentTimeMillis()
    }
}
