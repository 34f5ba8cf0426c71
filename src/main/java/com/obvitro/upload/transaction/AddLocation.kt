/*
 * Realm transaction that links a location to a draft after a subclass has filled lat, lon and
 * cityCountry. execute finds the draft and copies takenAt when given. It then reuses the ULocation
 * stored under a prefixed coordinate key or creates one from cityCountry. Whether the object is an
 * AddExifLocation picks the key prefix and whether exifLocation is set. preselect defaults to
 * whether location permission was granted when the object was built.
 */
package com.obvitro.upload.transaction

import com.cybetor.obvitro.plus.geo.GeocodeProvider
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.extensions.toCountryName
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.ULocation
import io.realm.Realm

open class AddLocation(val takenAt: Long?, var lat: Float? = null, var lon: Float? = null, val draftId: String, val preselect: Boolean = Tools.hasLocationPermission()): Realm.Transaction {
    var cityCountry: GeocodeProvider.CityCountry? = null

    override fun execute(realm: Realm?) {
        // Missing coordinates or a missing draft end the transaction with nothing changed.
        val lat = lat ?: return
        val lon = lon ?: return

        val draft = UDraft.from(draftId, realm!!) ?: return
        // A null takenAt keeps the draft's current value.
        draft.takenAt = takenAt ?: draft.takenAt

        val location = if (this is AddExifLocation) {
            val locKey = ULocation.idKey(ULocation.PREFIX_EXIF, lat, lon)
            // With no stored location and no geocode result, location stays null and the draft is
            // left unlinked.
            ULocation.from(locKey, realm) ?: cityCountry?.let { cityCountry ->
                realm.createObject(ULocation::class.java, locKey).apply {
                    isManual = false
                    // Joins the city and the country name derived from the country code with a
                    // comma and a space.
                    displayName = "${cityCountry.city}, ${cityCountry.countryCode.toCountryName()}"
                    city = cityCountry.city
                    cc = cityCountry.countryCode
                    latitude = lat
                    longitude = lon
                }
            }
        } else {
            // Every other subclass, AddGpsLocation included, uses the GPS prefix.
            val locKey = ULocation.idKey(ULocation.PREFIX_GPS, lat, lon)
            ULocation.from(locKey, realm) ?: cityCountry?.let { cityCountry ->
                realm.createObject(ULocation::class.java, locKey).apply {
                    isManual = false
                    displayName = "${cityCountry.city}, ${cityCountry.countryCode.toCountryName()}"
                    city = cityCountry.city
                    cc = cityCountry.countryCode
                    latitude = lat
                    longitude = lon
                }
            }
        }

        if (location != null) {
            if(this is AddExifLocation) draft.exifLocation = location
            // Sets both fields to the same ULocation, whether it was found or just created.
            if (preselect) {
                draft.selectedLocation = location
                draft.preselectedLocation = location
            }
        }
    }
}
