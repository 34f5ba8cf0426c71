/*
 * Renders the location-search header (city chip, search field, hint and refresh spinner) from a
 * `LocationStateDecorator._State`, and feeds text typed in the search field back into that
 * decorator's state. Assigning `state` redraws every header view once a view is attached.
 * `onTakeView` opens a debounced text channel that writes a copy of the state carrying the new
 * query, and `onDropView` closes that channel and cancels any pending spinner update. Menu and
 * remove taps post `OnTap.Upload` events on the bus.
 */
package com.obvitro.ui.decorator

import android.content.res.Resources
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import butterknife.BindView
import butterknife.OnClick

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.obvitro.base.App
import com.obvitro.extensions.EditTextBroadcastChannel
import com.obvitro.extensions.consumeDebounced
import com.obvitro.extensions.getTextChanged
import com.obvitro.upload.model.ULocation
import com.obvitro.upload.model.UVenue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocationHeaderDecorator : BindableDeco(), Deco.OnMenuTapDecorator {

    /**
     * Looked up lazily among the sibling decorators; the cast fails if the lookup does not yield a
     * `LocationStateDecorator`.
     */
    val locationStateDecorator by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(LocationStateDecorator::class.java) as LocationStateDecorator
    }

    @BindView(R.id.search_icon) lateinit var searchIcon : ImageView
    @BindView(R.id.search_input) lateinit var searchInput : EditText
    @BindView(R.id.city_container) lateinit var cityContainer : View
    @BindView(R.id.city_icon) lateinit var cityIcon : ImageView
    @BindView(R.id.city_name) lateinit var cityName : TextView

    @BindView(R.id.refresh) lateinit var refresh : androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    @BindView(R.id.input_container) lateinit var inputContainer : View
    @BindView(R.id.dummy) lateinit var dummy : View
    @BindView(R.id.toolbar) lateinit var toolbar : Toolbar

    val r: Resources by lazy { com.cybetor.obvitro.plus.App.the().resources }

    /**
     * Another sibling decorator that is also a `CoroutineScope`; the spinner updates and the text
     * watcher run in it.
     */
    val decoratorScope by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope
    }

    var isRefreshing = false
        set(value) {
            field = value

            // Cancelling the previous job means only the most recent value reaches the spinner.
            refreshJob?.cancel()
            refreshJob = decoratorScope.launch {
                // The short delay defers the view write to a later dispatch, and the catch reports
                // failures such as a `refresh` view not yet bound.
                delay(1)
                try {
                    refresh?.isRefreshing = value
                } catch (th: Throwable) {
                    App.delegate().onSafeCalled(th)
                }
            }
        }

    var state: LocationStateDecorator._State? = null

        set(value) {
            // Null is rejected, so the property is null only before its first assignment.
            if (value == null) throw NullPointerException()

            field = value
            // Without a view only the value is stored; no view is touched.
            decorated.view() ?: return

            refresh.isRefreshing = isRefreshing

            val selectedCity = field?.selectedCity
            cityContainer.visibility = if (selectedCity != null) VISIBLE else GONE

            // A city counts as GPS when its geoname id starts with the GPS prefix; a missing city
            // or id gives false.
            val isGPS = selectedCity?.fsGeonameId?.startsWith(ULocation.PREFIX_GPS) ?: false
            var cityIconRes = if (isGPS) {
                R.drawable.vc_current_location
            } else {
                R.drawable.vc_city_location
            }

            val venue = field?.selectedVenue
            // A venue outside the standard categories swaps in the compose icon, overriding the
            // city or GPS icon.
            if (venue != null && !UVenue.CATEGORIES.contains(venue.category)) {
                cityIconRes = R.drawable.vc_compose_location
            }
            cityIcon.setImageResource(cityIconRes)

            val searchIconRes = if (field?.selectedCity != null) {
                R.drawable.vc_search_venue
            } else {
                R.drawable.vc_search_city
            }

            searchIcon.setImageResource(searchIconRes)

            // Visibility is changed only when `willTerminate` is exactly false; when it is true
            // the container keeps its current visibility.
            if (state?.willTerminate == false) {
                inputContainer.visibility = if (venue == null || UVenue.CATEGORIES.contains(venue.category)) {
                    VISIBLE
                } else {
                    GONE
                }
            }

            var nameOverride : String? = if (isGPS) {
                r.getString(R.string.near_me)
            } else {
                field?.selectedCity?.displayName
            }
            var selectedCity_ = field?.selectedCity?.name

            if (venue != null) {
                // For a neighborhood named "Soho, London", the chip shows "Soho, London" and the
                // hint uses "Soho".
                if (venue.category == UVenue.CATEGORY_NEIGHBORHOOD) {
                    nameOverride  = venue.name
                    selectedCity_ = venue.name.split(",").first()
                } else if (!UVenue.CATEGORIES.contains(venue.category)) {
                    // A custom venue "Cafe" in "Paris, France" shows "Cafe, Paris"; with no
                    // display name it shows "Cafe, ".
                    nameOverride = "${venue.name}, ${field?.selectedCity?.displayName?.split(",")?.firstOrNull() ?: ""}"
                }
            }

            val hint = if (field?.selectedCity == null) {
                r.getString(R.string.search_for_a_city)
            } else {
                // A GPS city with a blank name gets the "near me" hint instead of a hint built
                // from an empty name.
                if (selectedCity?.name.isNullOrBlank() && isGPS) {
                    r.getString(R.string.search_for_a_place_near_me)
                } else {
                    r.getString(R.string.search_for_a_place_in, selectedCity_)
                }
            }
            searchInput.hint = hint

            cityName.text = nameOverride

            // The channel is paused while the field may be cleared and resumed right after.
            searchChannel?.isPaused = true

            // The field is cleared only when the active query is null; a non-null query leaves the
            // typed text in place.
            val query = if (field?.selectedCity == null) field?.cityQuery else field?.venueQuery
            if (query == null) searchInput.text.clear()

            searchChannel?.isPaused = false

        }

    var searchChannel : EditTextBroadcastChannel? = null
    var refreshJob : Job? = null

    override fun onMenuTap(menuItem: MenuItem?): Boolean {
        // Event code 8; returning true marks the menu tap as handled.
        bus?.post(OnTap.Upload(8, null, null, null))
        return true
    }

    @OnClick(R.id.remove)
    fun onRemoveCityTap(view : View) {
        // A custom venue posts code 11, and anything else posts code 9.
        if (state?.selectedVenue != null && !UVenue.CATEGORIES.contains(state?.selectedVenue!!.category)) {
            bus?.post(OnTap.Upload(11, null, null, null))
        } else {
            bus?.post(OnTap.Upload(9, null, null, null))
        }
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        decoratorScope.launch(Dispatchers.IO) {
            try {
                searchChannel = searchInput?.getTextChanged()
                // Text changes are delivered after 800 ms of quiet.
                searchChannel?.consumeDebounced(800) { text ->
                    launch {
                        // Requires `state` to have been assigned before the first debounced text
                        // arrives.
                        val _state = state!!
                        // the query is set and the two entries following the queries are cleared
                        locationStateDecorator.state = if (_state.selectedCity == null) {
                            // Which component receives the text mirrors which query the state
                            // setter reads back.
                            _state.copy(_state.component1(), _state.component2(), _state.component3(), text, _state.component5(), null, null)
                        } else {
                            _state.copy(_state.component1(), _state.component2(), _state.component3(), _state.component4(), text, null, null)
                        }
                    }
                }
            } catch (th: Throwable) {
                App.delegate().onSafeCalled(th)
            }
        }
    }

    override fun onDropView(view: View?) {

        searchChannel?.close()
        // Nulling the reference turns the setter's pause and resume calls into no-ops while no
        // view is attached.
        searchChannel = null

        refreshJob?.cancel()
        refreshJob = null

        super.onDropView(view)
    }
}
