/*
 * Turns the device location into a Geocode for the location picker. A null location gives a
 * placeholder Geocode whose id marks either missing permission or a missing fix. In the second
 * case it also asks the fused provider for a fix through the listener at the bottom. A real fix is
 * reverse geocoded on the IO dispatcher and posted on the bus as OnTap.Upload action 10, tagged
 * with this decorator's path.
 */
package com.obvitro.ui.decorator

import android.location.Location
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.geo.GeocodeProvider
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.sdk.Coords
import com.obvitro.sdk.Geocode
import com.obvitro.sdk.Geometry
import com.obvitro.upload.model.ULocation
import com.google.android.gms.location.LocationListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mortar.MortarScope
import java.io.Serializable

class LocationProviderDecorator : BindableDeco() {

    val decoratorScope by delegator<CoroutineScope>()
    /**
     * Holds the pending reverse geocode, so a newer fix can cancel it.
     */
    var reverseGeoJob: Job? = null

    /**
     * Set at once for null locations but from the IO coroutine for real fixes, so readers may
     * still see the previous value until that lookup finishes.
     */
    var geocode: Geocode? = null
    var location: Location? = null
        set(value) {
            field = value

            when {
                value == null && !Tools.hasLocationPermission() -> {
                    // no location permissions
                    geocode = Geocode().also {
                        it.fsGeonameId = ULocation.ID_NO_PERMISSION
                    }
                }

                value == null && Tools.hasLocationPermission() -> {
                    // update Fused
                    geocode = Geocode().also {
                        it.fsGeonameId = ULocation.ID_NO_GEO
                    }

                    App.the().fusedLocationProvider.forceRequestAccurateLocation(locationRequest)
                }

                value != null -> {

                    // The lookup started for an older fix is cancelled when a newer fix arrives.
                    reverseGeoJob?.cancel()

                    // If the lookup returns null, geocode keeps its previous value and nothing is
                    // posted.
                    reverseGeoJob = decoratorScope.launch(Dispatchers.IO) {
                        // reverse geocode location
                        GeocodeProvider.get().get(value, 3)?.let { location ->
                            Geocode().also {
                                // The id is built from the GPS prefix and the coordinates narrowed
                                // to Float, while the center keeps full Double precision.
                                it.fsGeonameId = ULocation.idKey(ULocation.PREFIX_GPS, value.latitude.toFloat(), value.longitude.toFloat())
                                it.geometry = Geometry().also {
                                    it.center = Coords().also {
                                        it.lat = value.latitude
                                        it.lng = value.longitude
                                    }
                                }
                                it.countryIso = location.countryCode
                                it.displayName = location.city
                                it.name = location.city
                                geocode = it
                                // Posted on the main dispatcher; LocationStateDecorator compares
                                // the path and ignores Geocodes meant for another path.
                                launch(Dispatchers.Main) {
                                    bus?.post(
                                        OnTap.Upload(10, null, null, null)
                                            .setData(it as Serializable)
                                            .setPath(path)
                                    )
                                }
                            }
                        }
                    }
                }
            }

        }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)

        // Seeds the state from the provider's current location; a null result runs one of the
        // placeholder branches above.
        location = App.the().fusedLocationProvider.getLocation()
    }

    override fun onExitScope() {
        // Unregisters the same listener instance that the null-with-permission branch registered.
        App.the().fusedLocationProvider.removeLocationRequest(locationRequest)

        super.onExitScope()
    }

    private val locationRequest = object : LocationListener {
        override fun onLocationChanged(newLocation: Location?) {
            location = newLocation
        }
    }

}
