/*
 * Drives a location picker in which every assignment to state is recorded, pushed to the list,
 * coordinator and header decorators, and then used to decide which search to run. With no city it
 * searches cities for the trimmed city query. With a city it looks up a neighborhood venue once
 * and searches venues near the city center, then writes the result back to state. Taps, permission
 * grants and location fixes arrive over the bus and replace the state, and a confirmed choice is
 * saved to the draft before the activity closes. Successful city and venue lookups are cached as
 * Deferreds.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.activity.DecoratedActivity
import com.obvitro.extensions.executeForUpload
import com.obvitro.extensions.suspendedJson
import com.obvitro.mjolnir.ListRequest
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.ObvitroApiV2
import com.obvitro.sdk.Geocode
import com.obvitro.sdk.Venue
import com.obvitro.ui.util.PermissionControl
import com.obvitro.upload.model.ULocation
import com.obvitro.upload.model.UVenue
import com.obvitro.upload.transaction.RecentSearchesTransaction
import com.obvitro.upload.transaction.SetVenueTransaction
import com.obvitro.utils.Threading
import com.squareup.otto.Subscribe
import java.io.Serializable
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mortar.MortarScope

class LocationStateDecorator : DraftBindableDeco() {

    /**
     * Sibling decorators are looked up lazily by type on first access, and each cast throws if the
     * lookup returns null or another type.
     */
    val dataCoordinator: LocationDataCoordinator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(LocationDataCoordinator::class.java) as LocationDataCoordinator }
    val listAdapterDecorator: ListAdapterDecorator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(ListAdapterDecorator::class.java) as ListAdapterDecorator }
    val locationHeaderDecorator: LocationHeaderDecorator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(LocationHeaderDecorator::class.java) as LocationHeaderDecorator }
    val locationProviderDecorator: LocationProviderDecorator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(LocationProviderDecorator::class.java) as LocationProviderDecorator }
    val decoratorScope: CoroutineScope by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope }

    /**
     * Receives every assigned state, including null and repeated ones, and is only appended to in
     * this class.
     */
    val history = arrayListOf<_State?>()
    /**
     * Keyed by the lower-cased query; only successful lookups are stored, so a failed query is
     * retried next time.
     */
    val citiesCache = ConcurrentHashMap<String, Deferred<List<Geocode>>>()

    val venuesCache = ConcurrentHashMap<String, Deferred<List<Venue>>>()

    var state: _State? = null
        set(value) {
            val query = value?.cityQuery?.trim()
            val venueQuery = value?.venueQuery?.trim()

            // The check uses the trimmed query, so a venue query of only spaces trims to empty and
            // is allowed without a city.
            if (!TextUtils.isEmpty(venueQuery) && value?.selectedCity == null) throw IllegalStateException("you can't search for venues without selecting city first")

            history.add(value)
            field = value

            // A new state cancels the previous load and clears any refresh indicator that load
            // left on.
            currentJob?.cancel()
            locationHeaderDecorator.isRefreshing = false

            currentJob = decoratorScope.launch() {
                // Dispatch happens before any loading, so other decorators see even a state whose
                // results are not yet loaded.
                dispatchStateToOthers(value)

                val value = value ?: return@launch

                // Result of this pass; it stays null when nothing was loaded, which ends the cycle
                // instead of reassigning state.
                var state: _State? = null

                run {
                    if (value.selectedCity == null && !TextUtils.isEmpty(query)) {
                        if (query != null && query.length >= 1 && value.list == null && value.error == null) {
                            // citySearch returns only a completed Deferred, so getCompleted and
                            // getCompletionExceptionOrNull do not throw here.
                            val cityRequest: Deferred<List<Geocode>> = citySearch(query)

                            state = value.copy(
                                    error = cityRequest.getCompletionExceptionOrNull(),
                                    list = if (!cityRequest.isCompletedExceptionally) cityRequest.getCompleted() else null
                                )
                        }
                    }

                    if (value.selectedCity == null) return@run
                    if (!TextUtils.isEmpty(venueQuery) && (venueQuery?.length ?: -1) < 1) return@run

                    if (value.list == null && value.error == null) {
                        val geometry = value.selectedCity.geometry
                        // A city without geometry ends the job without producing a new state.
                        if (geometry == null) return@launch

                        val lat = geometry!!.center.lat
                        val lng = geometry!!.center.lng
                        var withExtraJob: Deferred<List<Venue>>? = null

                        if (value.neighborhood == null) {

                            // Name used as the neighborhood query: a GPS-derived city uses its
                            // name, any other city the first part of displayName, so "Springfield,
                            // Illinois" gives "Springfield".
                            val name = if (value.selectedCity.fsGeonameId.startsWith(ULocation.PREFIX_GPS)) {
                                value.selectedCity.name
                            } else {
                                value.selectedCity.displayName.split(",").first()
                            }

                            val request = ObviTro.path("/v2/venues/search")
                                .latlng(lat.toString(), lng.toString())
                                .param("categoryId", UVenue.CATEGORY_STATES_MUNICIPALITES)
                                .with(AccountUtils.compactAccount())
                                .params(ObvitroApiV2.cityCountry(lat, lng))
                                .param("query", name)
                                .jsonpath("suggestions.venues.items")

                            // Passing a new SupervisorJob detaches this Deferred from the launched
                            // job: a failure stays inside the Deferred instead of cancelling the
                            // pass, and cancelling currentJob does not cancel it.
                            withExtraJob = async(Dispatchers.IO + SupervisorJob()) {
                                val client = request.sync()
                                val declutter = client.rb.declutter
                                ListRequest.fromArray(Venue::class.java, declutter.jsonArray(client.suspendedJson())) as List<Venue>
                            }
                            withExtraJob.start()
                        }

                        // Suspends until the venue lookup finishes or a cached result is found,
                        // while the neighborhood request runs at the same time.
                        val venuesRequest: Deferred<List<Venue>> = venuesSearch(lat, lng, venueQuery)

                        withExtraJob?.join()
                        venuesRequest.join()

                        // A failed neighborhood lookup takes precedence over the venue results, so
                        // the state carries that error and no list.
                        if (value.neighborhood == null && withExtraJob!!.isCompletedExceptionally) {
                            state = value.copy(error = withExtraJob!!.getCompletionExceptionOrNull(), list = null)
                            return@run
                        }

                        var newState: _State = value.copy()
                        if (newState.neighborhood == null) {
                            val selectFrom = withExtraJob!!.getCompleted()
                            // The first result in one of the accepted categories becomes the
                            // neighborhood; if none exists, a new venue is created with the
                            // municipality category and a random UUID service id.
                            var selection = selectFrom?.firstOrNull { UVenue.CATEGORIES.contains(it.category) }
                            if (selection == null) {
                                selection = Venue().also {
                                    it.category = UVenue.CATEGORY_STATES_MUNICIPALITES
                                    it.serviceId = UUID.randomUUID().toString()
                                }
                            }
                            // Either way the neighborhood is renamed to the city's full
                            // displayName, and it becomes the selected venue only if none was
                            // chosen yet.
                            selection.name = value.selectedCity.displayName
                            newState = newState.copy(neighborhood = selection)
                            if (newState.selectedVenue == null) newState = newState.copy(selectedVenue = selection)
                        }

                        // A failed venue search gives a null list together with its error.
                        val list = if (!venuesRequest.isCompletedExceptionally) venuesRequest.getCompleted() else null

                        state = newState.copy(
                            error = venuesRequest.getCompletionExceptionOrNull(),
                            list = list
                        )
                    }

                }

                // Reassigning runs the setter again; because list or error is now set, that pass
                // only dispatches and then stops.
                state?.let { this@LocationStateDecorator.state = it }
            }
        }

    /**
     * All three steps run inside one try, so a failure such as a sibling lookup throwing skips the
     * later steps but never reaches the state job.
     */
    fun dispatchStateToOthers(value: _State?) {
        try {
            listAdapterDecorator.contextFactory?.registerService(KEY_STATE, value)

            dataCoordinator.onDataProvided(this, value)

            locationHeaderDecorator.state = value
        } catch (ignore: Throwable) {}
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)

        // The non-null assertion throws if the path argument is missing. A prefill path starts
        // from the draft's EXIF location, and any other path restores the draft's saved city and
        // venue; either assignment starts the first load.
        if ((decorated.getArguments().getString("NavIntent.key.path")!! .contains("prefill=true"))) {
            state = if (draft?.exifLocation != null) {
                _State(selectedCity = draft?.exifLocation?.toGeocode())
            } else _State()
        } else {
            state = _State(selectedCity = draft?.selectedLocation?.toGeocode(),
                selectedVenue = draft?.selectedVenue?.toVenue()
            )
        }
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // Repeats the dispatch on the UI thread after the view is taken, then hides the keyboard
        // when a city is chosen and the venue is unset or one of the neighborhood categories.
        Threading.UI.post {
            dispatchStateToOthers(state)

            if (state?.selectedCity != null && (state?.selectedVenue == null || UVenue.CATEGORIES.contains(state?.selectedVenue?.category))) {
                Threading.UI.post { Tools.hideKeyboard(locationHeaderDecorator.searchInput) }
            }
        }
    }

    @Subscribe fun onPermissionGranted(permissionGranted: PermissionGranted) {
        // With permission granted, a null location makes the provider set its geocode to the
        // no-fix placeholder and request a fix; that placeholder is the city until action 10
        // replaces it.
        locationProviderDecorator.location = null
        state = state!!.copy(
            selectedCity = locationProviderDecorator.geocode,
            cityQuery = null,
            venueQuery = null,
            error = null,
            list = null
        )
    }

    @Subscribe fun onListTap(tap: OnTap.Upload) {
        // Shared confirm path: marks the state as terminating, saves venue and city to the draft
        // (throwing if the draft or its id is null), then finishes the activity after 300 ms and
        // ignores any failure.
        val commonTail: (_State) -> Unit = commonTail@{
            state = it.copy(willTerminate = true)
            executeForUpload(SetVenueTransaction(
                it.selectedVenue,
                it.selectedCity,
                true,
                draft!!.id!!
            ))
            decoratorScope.launch() {
                delay(300L)
                try {decorated.activity().finish()} catch (ignore: Throwable) {}
            }
        }

        when(tap.action) {
            6 -> {
                val city = tap.data as Geocode?
                if (city != null) {
                    // Tapping the no-permission placeholder requests fine and coarse location; the
                    // success event is received by onPermissionGranted.
                    if (city.fsGeonameId == ULocation.ID_NO_PERMISSION) {
                        PermissionControl.with(decorated.activity() as DecoratedActivity)
                            .require("android.permission.ACCESS_FINE_LOCATION")
                            .require("android.permission.ACCESS_COARSE_LOCATION")
                            .eventSuccess(PermissionGranted())
                            .check()
                    } else {
                        // Clearing list and error makes the setter load venues for the new city.
                        state = state!!.copy(selectedCity = city, error = null, list = null)
                        executeForUpload(RecentSearchesTransaction(city))
                        Tools.hideKeyboard(locationHeaderDecorator.searchInput)
                        locationHeaderDecorator.dummy.requestFocus()
                    }
                }
            }
            8 -> {
                commonTail(state!!)
            }
            7 -> {
                commonTail(state!!.copy(selectedVenue = tap.data as Venue))
            }
            9 -> {
                // Resets to an empty state, so nothing loads until a query arrives.
                state = _State()
            }
            10 -> {
                // Sent by LocationProviderDecorator; it replaces the city only while the city is a
                // no-fix or no-permission placeholder, and otherwise the same state is reassigned,
                // which only re-dispatches it.
                if (tap.path == this.path) {
                    val query = tap.data as Geocode
                    state = state!!.copy().let {
                        if (it.selectedCity?.fsGeonameId == ULocation.ID_NO_GEO || it.selectedCity?.fsGeonameId == ULocation.ID_NO_PERMISSION) {
                            it.copy(selectedCity = query, error = null, list = null)
                        } else {
                            it
                        }
                    }
                }
            }
            11 -> {
                // Falls back to the neighborhood as the venue and clears the venue query and
                // results, so venues reload for the city.
                state = state!!.copy(selectedVenue = state!!.neighborhood, venueQuery = null, error = null, list = null)
            }
        }
    }

    /**
     * Written only by the state setter; the next state assignment cancels this job.
     */
    private var currentJob: Job? = null

    /**
     * Given to PermissionControl as its success event and received by onPermissionGranted.
     */
    class PermissionGranted : Serializable {}

    /**
     * Immutable picker state; list holds Geocodes while a city is being chosen and Venues after
     * that, and only the confirm path sets willTerminate.
     */
    data class _State(val selectedCity: Geocode? = null,
                      val selectedVenue: Venue? = null,
                      val neighborhood: Venue? = null,
                      val cityQuery: String? = null,
                      val venueQuery: String? = null,
                      val error: Throwable? = null,
                      val list: List<Any>? = null,
                      val willTerminate: Boolean = false
    )

    companion object {
        val KEY_STATE = "location_state"

        /**
         * For example, venueKey(40.5, -3.7, "Cafe") gives "40.5:-3.7:cafe", and a null query gives
         * "40.5:-3.7:".
         */
        fun venueKey(lat: Double, lng: Double, venueQuery: String?) : String {
            return "$lat:$lng:${venueQuery?:""}".toLowerCase(Locale.US)
        }
    }

    /**
     * Returns a cached Deferred at once; otherwise it runs the request on IO, shows the refresh
     * indicator while waiting, and caches the completed Deferred only on success, so "Paris" and
     * "paris" share one entry.
     */
    suspend fun citySearch(cityQuery: String): Deferred<List<Geocode>> = coroutineScope {
        val key = cityQuery.toLowerCase(Locale.US)
        citiesCache[key]?.let {
            return@coroutineScope it
        }

        val request = ObviTro.venuesGeocode(key)

        val loading: Deferred<List<Geocode>> = async(Dispatchers.IO + SupervisorJob()) {
            val client = request.sync()
            val declutter = client.rb.declutter
            ListRequest.fromArray(Geocode::class.java, declutter.jsonArray(client.suspendedJson())) as List<Geocode>
        }

        locationHeaderDecorator.isRefreshing = true
        loading.join()
        locationHeaderDecorator.isRefreshing = false

        if (!loading.isCompletedExceptionally) {
            citiesCache[key] = loading
        }

        return@coroutineScope loading
    }

    /**
     * Same flow as citySearch but keyed by venueKey, so the same query at different coordinates is
     * cached separately.
     */
    suspend fun venuesSearch(lat: Double, lng: Double, venueQuery: String?): Deferred<List<Venue>> = coroutineScope {
        val key = venueKey(lat, lng, venueQuery)

        venuesCache[key]?.let {
            return@coroutineScope it
        }

        val request = ObviTro.path("/v2/venues/search")
            .latlng(lat.toString(), lng.toString())
            .with(AccountUtils.compactAccount())
            .params(ObvitroApiV2.cityCountry(lat, lng))
            .param("query", venueQuery)
            .jsonpath("suggestions.venues.items")

        val loading: Deferred<List<Venue>> = async(Dispatchers.IO + SupervisorJob()) {
            val client = request.sync()
            val declutter = client.rb.declutter
            ListRequest.fromArray(Venue::class.java, declutter.jsonArray(client.suspendedJson())) as List<Venue>
        }

        locationHeaderDecorator.isRefreshing = true
        loading.join()
        locationHeaderDecorator.isRefreshing = false

        if (!loading.isCompletedExceptionally) {
            venuesCache[key] = loading
        }

        return@coroutineScope loading
    }
}

/**
 * Find the longest matching cached results for the current input query string
 * @param fullQuery current input query
 * @param keySolver A lambda that allows the caller to transform cache key to something that can be used for retrieval
 */
fun <T> Map<String, Deferred<List<T>?>>.findPartialCache(fullQuery: String, keySolver: (String) -> String = {it}): Deferred<List<T>?>? {
    // try progressively shorter prefixes of the query, down to 3 characters
    return (fullQuery.length downTo 3).firstNotNullOfOrNull {
        // A query shorter than three characters gives an empty range and so returns null.
        this[keySolver(fullQuery.slice(0 until it))]
    }
}

/**
 * False while the Deferred is still running; true after a failure or a cancellation, since a
 * cancelled Deferred completes with a CancellationException.
 */
val Deferred<*>.isCompletedExceptionally: Boolean
    get() = isCompleted && getCompletionExceptionOrNull() != null
