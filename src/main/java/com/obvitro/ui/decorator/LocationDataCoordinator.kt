/*
 * Builds the list of items a location picker shows, from the latest state object pushed in through
 * onDataProvided. On entering a scope it opens a live Realm query of stored locations, newest
 * selectedAt first, which feeds the recent-search entries. getCoordinatedData chooses an error
 * placeholder, a venue list when a city is selected, or a city list otherwise. When no list has
 * arrived yet and the query has at least three characters, both lists fall back to filtering a
 * cache entry for a partly matching query, and any non-empty list ends with an attribution item.
 */
package com.obvitro.ui.decorator

import android.content.res.Resources
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.widgets.Advice
import com.obvitro.holders.PoweredBy
import com.obvitro.sdk.Empty
import com.obvitro.sdk.Geocode
import com.obvitro.sdk.Section
import com.obvitro.upload.model.ULocation
import io.realm.RealmResults
import io.realm.Sort
import mortar.MortarScope
import java.util.Locale

/**
 * Turns the location search state into the list items shown for cities and venues.
 */
class LocationDataCoordinator : DraftBindableDeco(), Deco.DataCoordinatorInstigator {
    /**
     * Stays null until onEnterScope runs, and getRecentSearches returns an empty list until then.
     */
    var recentSearchesQuery: RealmResults<ULocation>? = null
    /**
     * Latest state received, and null until the first onDataProvided, so getCoordinatedData
     * returns an empty list before that.
     */
    var state: LocationStateDecorator._State? = null

    /**
     * Resolved on first use, so the decorator must already be registered by then, and the cast
     * throws if the lookup finds none.
     */
    val locationProvider: LocationProviderDecorator by lazy {
        decorators.getFirstDecoratorOfType(LocationProviderDecorator::class.java) as LocationProviderDecorator
    }
    val locationState: LocationStateDecorator by lazy {
        decorators.getFirstDecoratorOfType(LocationStateDecorator::class.java) as LocationStateDecorator
    }

    val poweredByFsq = PoweredBy("pwd_by_fsq", "Powered by Foursquare", "Foursquare")

    val r: Resources by lazy { App.the().resources }

    /**
     * Keeps entries with an id and a non-blank city, drops ids with the exif or gps prefix, and
     * keeps the first entry per city. Since the query is sorted newest first, each city appears
     * once, at its latest selection. Entries whose toGeocode gives null are skipped.
     */
    fun getRecentSearches(): ArrayList<Geocode> {
        val recentResult = arrayListOf<Geocode>()
        recentSearchesQuery?.apply {
            filter {
                it.id != null && !it.city.isNullOrBlank()
            }.filter {
                // skip locations taken from the photo's exif data or from gps
                !it.id!!.startsWith(ULocation.PREFIX_EXIF) && !it.id!!.startsWith(ULocation.PREFIX_GPS)
            }.distinctBy { it.city }.forEach {
                it.toGeocode()?.apply {
                    recentResult.add(this)
                }
            }
        }
        return recentResult
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        recentSearchesQuery = uRealm?.where(ULocation::class.java)?.sort("selectedAt", Sort.DESCENDING)?.findAll()
        // load the live results right away
        recentSearchesQuery?.load()
    }

    /**
     * Any other data type is ignored, while a new state is stored and the rebuilt list is pushed
     * to the other decorators at once.
     */
    override fun onDataProvided(source: Any?, data: Any?) {
        if (data is LocationStateDecorator._State) {
            state = data
            decorators.onCoordinatedData(coordinatedData)
        }
    }

    /**
     * An error takes precedence over everything, even over a selected city.
     */
    override fun getCoordinatedData(): Any {
        return state?.run {
            when {
                error != null -> emptyStateForError(error)
                selectedCity != null -> listForVenues(this)
                else -> listForCities(this)
            }
        } ?: emptyList<Any>()
    }

    fun emptyStateForError(t: Throwable): List<Any> =
            listOf(Empty(Empty.ID_UNKNOWN_ERROR, r.getString(R.string.exception_something), Advice.decodeException(t, true)))

    /**
     * The result holds the neighborhood (only when the venue query is blank), then the received
     * list, then cached matches, then the attribution item.
     */
    fun listForVenues(state: LocationStateDecorator._State) : List<Any> {
        val city = state.selectedCity!!
        // A city without a geo id yields only the no-signal placeholder.
        if (city.fsGeonameId == ULocation.ID_NO_GEO) {
            return listOf(Empty(Empty.ID_NO_GPS_SIGNAL, r.getString(R.string.no_gps_title), r.getString(R.string.no_gps_subtitle)))
        }
        val venuesList = arrayListOf<Any>()
        if (state.venueQuery.isNullOrBlank() && state.neighborhood != null) {
            venuesList.add(state.neighborhood)
        }
        state.list?.apply {
            venuesList.addAll(this)
            if (isEmpty() && !state.venueQuery.isNullOrBlank()) {
                // the query found no venue, show the empty state instead
                return listOf(Empty(Empty.ID_NO_VENUE_FOUND,
                        r.getString(R.string.no_place_named_x_in_city_found, state.venueQuery, city.name),
                        r.getString(R.string.no_place_named_x_in_city_found_subtitle)))
            }
        }

        // A null query counts as length -1, so it never qualifies. For example, "caf" uses the
        // cache fallback while "ca" does not.
        if (state.error == null && state.list == null && (state.venueQuery?.length ?: -1) >= 3) {
            // narrow down cached results of a similar query
            val results = state.selectedCity?.geometry?.center?.let {
                // The key lambda combines the city centre coordinates with each candidate query
                // prefix handed in by the cache.
                locationState.venuesCache.findPartialCache(state.venueQuery!!) {
                    LocationStateDecorator.venueKey(state.selectedCity!!.geometry.center.lat,
                            state.selectedCity!!.geometry.center.lng, it) }?.getCompleted()
                        ?.filter { it.name?.toLowerCase(Locale.US)?.contains(state.venueQuery!!) == true }
            }
            results?.apply {
                venuesList.addAll(this)
            }
        }

        if (venuesList.isNotEmpty()) {
            venuesList.add(poweredByFsq)
        }

        return venuesList
    }

    fun listForCities(state: LocationStateDecorator._State) : List<Any> {
        val citiesList = arrayListOf<Any>()
        state.list?.apply {
            citiesList.addAll(this)
            if (isEmpty() && !state.cityQuery.isNullOrBlank()) {
                // the query found no city, show the empty state instead
                return listOf(Empty(Empty.ID_NO_CITY_FOUND,
                        r.getString(R.string.no_city_named_x_found, state.cityQuery),
                        r.getString(R.string.no_city_named_x_found_subtitle)))
            }
        }

        // A blank query or one shorter than three characters, such as "Pa", adds the suggestion
        // block after any received list.
        if (state.cityQuery.isNullOrBlank() || state.cityQuery!!.length < 3) {
            // without a usable query offer the current location, the exif location and recent searches
            if (App.the().fusedLocationProvider.isGooglePlayAvailable || App.the().fusedLocationProvider.location != null) {
                locationProvider.geocode?.apply {
                    citiesList.add(this)
                }
            }
            draft?.exifLocation?.toGeocode()?.also { citiesList.add(it) }
            val recentSearches = getRecentSearches()
            if (recentSearches.isNotEmpty()) {
                // The header is added only when at least one recent search exists.
                citiesList.add(Section("recent_searches", R.string.recent_searches))
                citiesList.addAll(recentSearches)
            }
        }

        if (state.error == null && state.list == null && (state.cityQuery?.length ?: -1) >= 3) {
            // narrow down cached results of a similar query
            val results = locationState.citiesCache.findPartialCache(state.cityQuery!!)?.getCompleted()?.filter { it.name.toLowerCase(Locale.US).contains(state.cityQuery!!) }
            results?.apply {
                citiesList.addAll(this)
            }
        }

        // The attribution is appended only after other items, so an empty list stays empty.
        if (citiesList.isNotEmpty()) {
            citiesList.add(poweredByFsq)
        }

        return citiesList
    }
}
