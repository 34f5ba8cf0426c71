/*
 * Supplies search results to a discover page. fetchItems posts the current query, or recent
 * searches when the query is blank, and tags the list with a state that picks an empty view.
 * setQuery and refresh events restart the front fetch, and both share the searchQuery field with
 * fetchItems.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnRefreshEvent
import com.cybetor.obvitro.plus.widgets.Advice
import com.obvitro.base.App
import com.obvitro.extensions.contentJson
import com.obvitro.extensions.suspendedJson
import com.obvitro.mjolnir.ListRequest
import com.obvitro.sdk.BlockItem
import com.obvitro.sdk.Empty
import com.obvitro.ui.util.asListWithData
import com.squareup.otto.Subscribe
import kotlinx.coroutines.launch
import mortar.MortarScope
import android.content.res.Resources

class SearchPageProvider : DiscoverPageProvider() {

    private var searchQuery: String = ""
    private val resources: Resources = App.the().resources

    override fun onEnterScope(scope: MortarScope) {
        // Set before super.onEnterScope so the base class already sees storage disabled during
        // scope entry; the following setQuery starts the first fetch.
        useStorage = false
        super.onEnterScope(scope)
        setQuery(searchQuery)
    }

    override suspend fun fetchItems(): List<BlockItem> {
        // Read once, so the request and the result state use the same query even if setQuery
        // changes the field meanwhile.
        val query = searchQuery
        val params = HashMap<String, Any>().apply {
            putAll(App.delegate().userProperties)
            if (query.isNotBlank()) {
                put ("searchQuery", query)
            } else {
                put ("recentSearches", App.delegate().recentSearches)
            }
        }

        var items: List<BlockItem>
        var error: Throwable?

        try {
            val client = baseRequest.copy().contentJson(params).sync()
            val declutter = client.rb.declutter
            val json = client.suspendedJson()
            items = ListRequest.fromArray(
                    BlockItem::class.java,
                    declutter.jsonArray(json)
            ) as List<BlockItem>
            error = null
        } catch (ex: Throwable) {
            items = emptyList()
            error = ex
        }

        // The error case is checked first, so it wins over the no-results message; a blank query
        // with no items is reported as OK.
        return items.asListWithData(when {
            error != null && items.isEmpty() -> {
                DiscoverDataCoordinator.ListState.NoResults(Empty(Empty.ID_UNKNOWN_ERROR,
                        resources.getString(R.string.exception_something),
                        Advice.decodeException(error, true)
                ))
            }
            query.isNotBlank() && items.isEmpty() -> {
                DiscoverDataCoordinator.ListState.NoResults(Empty(Empty.ID_NO_VENUE_FOUND,
                        resources.getString(R.string.no_results, query),
                        resources.getString(R.string.no_results_description)
                ))
            }
            else -> DiscoverDataCoordinator.ListState.OK
        })
    }

    @Subscribe
    override fun onRefreshEvent(event: OnRefreshEvent) {
        setQuery(searchQuery)
    }

    fun setQuery(query: String) {
        frontJob?.cancel()
        decorators.onProgressFront(this, false)
        frontJob = null
        // One or two characters clear the list without fetching and leave searchQuery unchanged:
        // "ab" pushes an empty list, while "" or "abc" is stored and fetched.
        if (query.length in 1..2) {
            decoratorScope.launch { pushItems(emptyList()) }
            return
        }
        searchQuery = query
        fetchFront()
    }

}
