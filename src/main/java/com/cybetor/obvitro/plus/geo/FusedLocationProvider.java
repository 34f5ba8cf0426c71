/*
 * Keeps a current device location and notifies waiting listeners. When Play Services is available,
 * the constructor builds and connects a GoogleApiClient. Once connected, it reads the last fix and
 * asks for one high-accuracy update; each delivered fix is stored, possibly passed to
 * GeocodeProvider and sent to the registered listeners, and then a low-power passive request is
 * started. Without Play Services, the constructor picks one best last-known fix from the enabled
 * LocationManager providers, and the public request methods do nothing. Both listener sets are
 * cleared after each delivery, so a caller must register again to hear of the next fix.
 */
package com.cybetor.obvitro.plus.geo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.storage.WeakEqualReference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class FusedLocationProvider
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Null when Play Services is unavailable; only the Play Services path uses it.
     */
    private GoogleApiClient locationClient;

    private LocationRequest accurateRequest;
    private LocationRequest passiveRequest;
    /**
     * Latest fix; stays null if no source supplied one.
     */
    private Location location;

    /**
     * removeLocationRequest removes an entry by building a new wrapper around the same listener,
     * so removal relies on the wrapper's equality.
     */
    private CopyOnWriteArraySet<WeakEqualReference<com.google.android.gms.location.LocationListener>> weakListeners =
            new CopyOnWriteArraySet<>();
    /**
     * Holds listeners by strong reference until the next fix is delivered.
     */
    private CopyOnWriteArraySet<com.google.android.gms.location.LocationListener> strongListeners =
            new CopyOnWriteArraySet<>();


    /**
     * Set by getLocationRequest; true means the single accurate request was the last one built, so
     * the next delivery switches to passive mode.
     */
    private boolean isAccurate = false;


    private static final long SECOND = 1000L;
    private static final long MINUTE = SECOND * 60L;
    private static final long HOUR = MINUTE * 60L;

    public final boolean isGooglePlayAvailable;

    public FusedLocationProvider(Context context) {
        // Checked once at construction; the request methods below skip all work when it is false.
        isGooglePlayAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;

        if (isGooglePlayAvailable) {
            locationClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            locationClient.connect();
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            ArrayList<Location> locations = new ArrayList<>();

            // Only enabled providers are asked, and an exception from one provider, such as a
            // missing-permission SecurityException, is caught so the others still count.
            for (String provider : locationManager.getProviders(true)) {
                try {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l != null) {
                        locations.add(l);
                    }
                } catch (Throwable th) {
                    // no permission?
                }
            }

            Location best = null;
            for (Location current : locations) {
                if (best == null) {
                    best = current;
                } else {
                    // look which sources gives the most accurate data
                    float relativeAccuracy = best.getAccuracy() / current.getAccuracy();
                    // Whole minutes by integer division, positive when current is newer; e.g. a
                    // fix 150 s newer gives 2.
                    long timeFixDifference = (current.getTime() - best.getTime()) / MINUTE;

                    // Fixes within 3 minutes of each other. For example, 20 m against a best of 30
                    // m gives 1.5, which is over 1.3, so current replaces best.
                    boolean accuracyFirst = timeFixDifference >= -3 && timeFixDifference <= 3;
                    // Current is 4 to 14 minutes older. It is taken only if the best's radius is
                    // over 5 times its own.
                    boolean moneyShot = timeFixDifference > -15 && timeFixDifference < -3;

                    if (accuracyFirst) {
                        if (relativeAccuracy > 1.3f) {
                            best = current;
                        }
                    } else if (moneyShot) {
                        if (relativeAccuracy > 5f) {
                            best = current;
                        }
                    } else if (timeFixDifference > 3) {
                        if (relativeAccuracy > .8f) {
                            best = current;
                        }
                    }
                }
            }
            // Remains null when no provider returned a fix.
            location = best;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        try {
            // The callback can arrive after the client has disconnected, so nothing is requested
            // then.
            if (!locationClient.isConnected()) {
                return;
            }
            // Seeds the field with the cached fix, which may be null, before the fresh update
            // arrives.
            location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
            requestLocation();
        } catch (Throwable th) {
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.w(this, "Disconnected from Google Play Services");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(this, "Connection Failed with Google Play Services: " + connectionResult);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            this.location = location;
            Log.d(this, "onLocationChanged: " + location.toString());

            // The geocode hand-off depends on Debounce.d with the same key and window that
            // requestAccurateLocation passes, so calls there affect whether this fix is put.
            if (!Debounce.d("FusedLocationProviderNoSuggestion", 30_000L)) {
                GeocodeProvider.get().put(location);
            }

            for (WeakEqualReference<com.google.android.gms.location.LocationListener> weakListener : weakListeners) {
                try {
                    // Any throwable from one listener is caught and logged so the rest still
                    // receive the fix.
                    weakListener.get().onLocationChanged(location);
                } catch (Throwable th) {
                    android.util.Log.d("FusedLocationProvider", "failed to notify the listener...", th);
                }
            }
            // Weak listeners are one-shot; they are dropped after each delivery.
            weakListeners.clear();

            for (com.google.android.gms.location.LocationListener strongListener : strongListeners) {
                try {
                    strongListener.onLocationChanged(location);
                } catch (Throwable th) {
                    android.util.Log.d("FusedLocationProvider", "failed to notify the listener...", th);
                }
            }
            strongListeners.clear();
        }
        // Runs even when the fix is null. getLocationRequest(false) also resets isAccurate, so the
        // switch to passive happens once per accurate request.
        if (isAccurate) {
            requestLocationUpdates(locationClient, getLocationRequest(false), this);
        }
    }

    public Location getLocation() {
        return location;
    }

    public void requestAccurateLocation(com.google.android.gms.location.LocationListener listener) {
        if (isGooglePlayAvailable) {
            weakListeners.add(new WeakEqualReference<com.google.android.gms.location.LocationListener>(listener));
            // Unlike the two force variants, this one calls Debounce.d with the geocode key before
            // requesting.
            Debounce.d("FusedLocationProviderNoSuggestion", 30_000L);
            requestLocation();
        }
    }

    public void forceRequestAccurateLocation(com.google.android.gms.location.LocationListener listener) {
        if (isGooglePlayAvailable) {
            weakListeners.add(new WeakEqualReference<com.google.android.gms.location.LocationListener>(listener));
            requestLocation();
        }
    }

    /**
     * The listener is held strongly, so it stays alive until the next fix even if the caller drops
     * it.
     */
    public void forceRequestAccurateLocationStrongRef(com.google.android.gms.location.LocationListener listener) {
        if (isGooglePlayAvailable) {
            strongListeners.add(listener);
            requestLocation();
        }
    }

    /**
     * Only the weak set is searched; a strong listener cannot be removed before delivery.
     */
    public void removeLocationRequest(com.google.android.gms.location.LocationListener listener) {
        try {
            weakListeners.remove(new WeakEqualReference<com.google.android.gms.location.LocationListener>(listener));
        } catch (Throwable th) {
        }
    }

    private LocationRequest getLocationRequest(boolean isAccurate) {
        // Side effect that onLocationChanged reads to decide whether to fall back to the passive
        // request.
        this.isAccurate = isAccurate;

        if (isAccurate) {
            // Each request is built lazily on first use and then reused.
            if (accurateRequest == null) {
                accurateRequest = LocationRequest.create();
                accurateRequest.setInterval(5 * SECOND);
                accurateRequest.setFastestInterval(SECOND);
                accurateRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The request ends after a single fix, which is why onLocationChanged schedules
                // the passive request next.
                accurateRequest.setNumUpdates(1);
            }
            return accurateRequest;
        } else {
            if (passiveRequest == null) {
                passiveRequest = LocationRequest.create();
                // The no-power priority only receives fixes that other clients cause, at most
                // every 2 minutes and after 40 m of movement, and the request expires after 4
                // hours.
                passiveRequest.setInterval(5 * MINUTE);
                passiveRequest.setFastestInterval(2 * MINUTE);
                passiveRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
                passiveRequest.setSmallestDisplacement(40); //Distance in meters
                passiveRequest.setExpirationDuration(4 * HOUR);
            }
            return passiveRequest;
        }
    }

    public void requestLocation() {
        // Does nothing until connected; onConnected calls it again once the connection is up.
        if (!locationClient.isConnected()) {
            return;
        }
        Log.d(this, "Requesting 1 off accurate location");

        // Remove all location updates - in case some are active
        LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);

        // Request a single accurate location update
        requestLocationUpdates(locationClient, getLocationRequest(true), this);
    }

    private static void requestLocationUpdates(GoogleApiClient locationClient, LocationRequest locationRequest,
                                               LocationListener listener) {
        try {
            // Either fine or coarse permission is enough; with neither, the request is skipped
            // without logging.
            if (ActivityCompat.checkSelfPermission(App.the(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(App.the(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Any failure from the request is caught and logged rather than thrown to the caller.
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, listener);
        } catch (Throwable th) {
            Log.e(FusedLocationProvider.class, "requestLocationUpdates", th);
        }
    }
}
