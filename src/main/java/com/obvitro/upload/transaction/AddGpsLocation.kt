/*
 * Adds the device's current GPS position to a draft. prepare asks the app's fused location
 * provider, on the BG thread, for an accurate fix with this object as listener. onLocationChanged
 * stores the fix, checks in an IO coroutine for a stored GPS location under that key, and geocodes
 * only when none exists. It then runs this object as a forced upload transaction. lat and lon
 * start null, so execute does nothing if run before a fix arrives.
 */
package com.obvitro.upload.transaction

import android.location.Location
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.geo.GeocodeProvider
import com.obvitro.extensions.Preparation
import com.obvitro.extensions.executeForUpload
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.ULocation
import com.obvitro.utils.Threading
import com.google.android.gms.location.LocationListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddGpsLocation(takenAt: Long?, draftId: String, preselect: Boolean):
        AddLocation(takenAt, draftId = draftId, preselect = preselect), Preparation, LocationListener {

    override fun onLocationChanged(location: Location) {
        // These fields are set before the coroutine starts, which reads them back with !!; a later
        // fix overwrites them.
        this.lat = location.latitude.toFloat()
        this.lon = location.longitude.toFloat()
        GlobalScope.launch(Dispatchers.IO) {
            var existing = false
            UploadRealm.get().use {
                val key = ULocation.idKey(ULocation.PREFIX_GPS, lat!!, lon!!)
                existing = ULocation.from(key, it!!) != null
            }
            // geocode only when no location with this key is stored yet
            if (!existing) {
                cityCountry = GeocodeProvider.get().get(lat!!.toDouble(), lon!!.toDouble(), 3)
            }

            // Each fix runs the transaction again; a key already stored is reused rather than
            // created twice.
            executeForUpload(realmTransaction = this@AddGpsLocation, force = true)
        }
    }

    override fun prepare() {
        Threading.BG.post {
            val app = App.the()
            app.fusedLocationProvider.forceRequestAccurateLocationStrongRef(this)
        }
    }
}
