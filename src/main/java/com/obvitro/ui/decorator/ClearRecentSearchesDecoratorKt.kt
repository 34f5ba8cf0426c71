package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.storage.AlbumStorage
import com.cybetor.obvitro.plus.storage.UserStorage
import com.obvitro.extensions.clearSync

/**
 * Clear (wipe out) all recorded albums searched
 */
fun clearRecentAlbums() {
	// The stored ids and the cached suggestion list are both cleared so neither can bring back old
	// entries.
	ClearRecentSearchesDecorator.clearIds("albums")
	AlbumStorage.getInstance().obtainList("searchSuggestionListAlbum").clearSync()
}

/**
 * Clear (wipe out) all recorded user searched
 */
fun clearRecentUsers() {
	ClearRecentSearchesDecorator.clearIds("users")
	UserStorage.getInstance().obtainList("searchSuggestionListUser").clearSync()
}
