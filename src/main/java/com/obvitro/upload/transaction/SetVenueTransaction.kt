/*
 * Replaces a draft's selected venue and location in one Realm transaction. A given venue is copied
 * into a new UVenue, a given city reuses the ULocation with its geoname id or creates one, and a
 * null for either clears that selection.
 */
package com.obvitro.upload.transaction

import com.obvitro.sdk.Geocode
import com.obvitro.sdk.Venue
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.ULocation
import com.obvitro.upload.model.UVenue

import io.realm.Realm

class SetVenueTransaction(
        val venue: Venue?,
        val city: Geocode?,
        val isManual: Boolean,
        val draftId: String) : Realm.Transaction {
  override fun execute(realm: Realm) {
    val draft = UDraft.from(draftId, realm)

    if (venue != null) {
      val uVenue = realm.createObject(UVenue::class.java)
      uVenue.venueId = venue.serviceId
      uVenue.venueServiceName = venue.venueServiceName
      uVenue.name = venue.name
      uVenue.categoryIcon = venue.categoryIcon
      uVenue.categoryName = venue.categoryName
      uVenue.category = venue.category
      draft?.selectedVenue = uVenue
    } else {
      draft?.selectedVenue = null
    }

    if (city != null) {
      val city_id = city.fsGeonameId
      var uLoc = ULocation.from(city_id, realm)
      if (uLoc == null) {
        // The geoname id is the key at creation, and applyFrom fills the other fields only for a
        // new location, so an existing one keeps its stored fields.
        uLoc = realm.createObject(ULocation::class.java, city.fsGeonameId)!!
        uLoc.applyFrom(city)
      }
      draft?.selectedLocation = uLoc
    } else {
      draft?.selectedLocation = null
    }
  }
}
