/*
 * Keeps a Realm record of a place, keyed by a string id that starts with the "exif" or "gps"
 * prefix; two fixed GPS ids mark a denied permission and a missing location. `idKey` builds ids
 * from coordinates, and `from` looks a record up by id in the given Realm. `applyFrom` copies a
 * Geocode's name, country and centre into the record, and `toGeocode` turns it back into a
 * Geocode, passing the id as fsGeonameId.
 */
package com.obvitro.upload.model

import com.obvitro.sdk.Coords
import com.obvitro.sdk.Geocode
import com.obvitro.sdk.Geometry
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.DecimalFormat

open class ULocation : RealmObject() {

    companion object {
        val PREFIX_EXIF = "exif"
        val PREFIX_GPS = "gps"
        val ID_NO_PERMISSION = "$PREFIX_GPS:no_permission" // location permission was denied
        val ID_NO_GEO = "$PREFIX_GPS:no_geo" // location info was not found

        fun from(id: String, realm: Realm): ULocation? {
            // `findFirst` yields null when no record has this id.
            return realm.where(ULocation::class.java).equalTo("id", id).findFirst()
        }

        fun idKey(prefix: String, lat: Float, lon: Float): String {
            // at most 3 decimal places
            val df = DecimalFormat("0.###")
            // For example, ("gps", 48.85661f, 2.35222f) gives "gps:lat48.857;lon:2.352"; trailing
            // zeros are dropped, and the decimal separator follows the default locale.
            return "$prefix:lat${df.format(lat)};lon:${df.format(lon)}"
        }
    }

    @PrimaryKey
    var id: String? = null

    var city: String? = null

    var cc: String? = null

    var latitude: Float? = null

    var longitude: Float? = null

    var displayName: String? = null

    /** Indicates if the location was picked by the user */
    var isManual: Boolean = false

    /** timestamp about when this was selected */
    var selectedAt: Long = 0

    fun applyFrom(geocode: Geocode) {
        isManual = isManual
        city = geocode.name
        cc = geocode.countryIso
        displayName = geocode.displayName
        // If the geocode has no geometry or centre, latitude and longitude become null.
        latitude = geocode.geometry?.center?.lat?.toFloat()
        longitude = geocode.geometry?.center?.lng?.toFloat()
    }

    fun toGeocode(): Geocode? {
        return try {
            Geocode().apply {
                name = this@ULocation.city
                displayName = this@ULocation.displayName
                countryIso = cc
                geometry = Geometry().apply {
                    center = Coords().apply {
                        // A null latitude or longitude throws here and is caught below, so the
                        // caller gets null instead of a partly filled Geocode.
                        lat = latitude!!.toDouble()
                        lng = longitude!!.toDouble()
                    }
                }
                fsGeonameId = this@ULocation.id
            }
        } catch (e: Throwable) {
            // catch everything
            null
        }
    }
}
