/*
 * Asks for fine location permission with the card id attached; once it is granted, the success
 * handler forces an accurate location request whose callback publishes a feed reload action to the
 * list named by the current activity. GotPermission does the same after refreshing tracking
 * dimensions and soft-dismissing the card.
 */
package com.obvitro.ui.decorator

import android.Manifest
import android.location.Location

import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.storage.BlockItemStorage
import com.cybetor.obvitro.plus.utils.Track
import com.obvitro.activity.DecoratedActivity
import com.obvitro.storage.Storage
import com.obvitro.ui.util.PermissionControl
import com.google.android.gms.location.LocationListener

class RequestLocationPermissionDecorator : CallToActionDecorator() {

    override fun act() {
        PermissionControl.with(activity as DecoratedActivity)
                .arg("cardId", cardId)
                .require(Manifest.permission.ACCESS_FINE_LOCATION)
                .success(GotPermission2::class.java)
                .check()
    }

    class GotPermission : PermissionControl.Actionable {
        override fun run(permissionControl: PermissionControl?) {
            Track.refreshCustomDimensions()
            // Both the card id and the list name must be present; if either is missing nothing is
            // dismissed or requested.
            val cardId = permissionControl?.arg("cardId") as String? ?: return
            val listName = permissionControl?.activity?.listName() ?: return

            DiscoverDataCoordinator.softDismiss(cardId)

            // Force location request
            App.the().fusedLocationProvider.forceRequestAccurateLocationStrongRef(object : LocationListener {
                override fun onLocationChanged(location: Location?) {
                    safeCall {
                        // The reload is published to whatever subscribes to that list's storage,
                        // which is looked up again on each callback.
                        BlockItemStorage.getInstance().obtainList(listName).publish(
                                Storage.Subscription.Action("actionReloadFeed"))
                    }
                }
            })
        }
    }

    class GotPermission2 : PermissionControl.Actionable {
        override fun run(permissionControl: PermissionControl?) {

            // Without an activity or list name the handler returns before requesting a location.
            val listName = permissionControl?.activity?.listName() ?: return

            // Force location request
            App.the().fusedLocationProvider.forceRequestAccurateLocationStrongRef(object : LocationListener {
                override fun onLocationChanged(location: Location?) {
                    safeCall {
                        BlockItemStorage.getInstance()
                                .obtainList(listName)
                                .publish(Storage.Subscription.Action("actionReloadFeed"))
                    }
                }
            })
        }
    }
}
