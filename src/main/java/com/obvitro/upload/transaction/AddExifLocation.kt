/*
 * Adds a location read from photo metadata to a draft. prepare starts an IO coroutine that checks
 * the upload Realm for a stored EXIF location under the same coordinate key. It reverse-geocodes
 * the coordinates only when none is found and waits the given delay. It then runs this object as a
 * forced upload transaction, so AddLocation.execute can read the cityCountry left here.
 */
package com.obvitro.upload.transaction

import com.cybetor.obvitro.plus.geo.GeocodeProvider
import com.obvitro.extensions.Preparation
import com.obvitro.extensions.executeForUpload
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.ULocation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AddExifLocation(takenAt: Long?, lat: Float, lon: Float, draftId: String, preselect: Boolean):
        AddLocation(takenAt, lat, lon, draftId, preselect), Preparation {

    override fun prepare() {
        prepareWithDelay(0)
    }

    fun prepareWithDelay(delayMs: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            var existing = false
            // use closes the Realm before geocoding, so no instance stays open during the geocode
            // call or the delay.
            UploadRealm.get().use {
                val key = ULocation.idKey(ULocation.PREFIX_EXIF, lat!!, lon!!)
                existing = ULocation.from(key, it!!) != null
            }
            // geocode only when no location with this key is stored yet
            if (!existing) {
                cityCountry = GeocodeProvider.get().get(lat!!.toDouble(), lon!!.toDouble(), 3)
            }

            // The delay postpones only the transaction, not the lookup or geocode; prepare passes
            // 0.
            delay(delayMs)
            executeForUpload(realmTransaction = this@AddExifLocation, force = true)
        }
    }
}
