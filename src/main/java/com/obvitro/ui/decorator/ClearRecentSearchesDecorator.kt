package com.obvitro.ui.decorator

import android.content.SharedPreferences
import com.obvitro.extensions.articlesFromStorage
import com.obvitro.extensions.prefs
import com.obvitro.extensions.trim
import com.obvitro.extensions.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClearRecentSearchesDecorator : CallToActionDecorator() {

	val id by ctaParam<String>("id")

	override fun act() {
		// Dismissing and clearing only happen when this is the in-situ origin.
		if (!inSituOrigin()) return
		cardId?.let {
			DiscoverDataCoordinator.softDismiss(it)
		}
		val type = id
		// Storage writes run off the main thread; errors are swallowed by safeCall.
		GlobalScope.launch(Dispatchers.IO) {
			safeCall {
				when (type) {
					"albums" -> clearRecentAlbums()
					"users" -> clearRecentUsers()
					"unreadArticles" -> unread_since = System.currentTimeMillis()
				}
			}
		}
	}

	companion object Companion_2 {

		val prefs: SharedPreferences = "recent_searches_ids".prefs()

		/**
		 * User add stuff to search results. We record the result id as recent
		 *
		 * ids are stored in SharedPreferences, separated by comma
		 */
		fun addUserId(id: String?) = addId("users", id)

		fun userIds() = getIds("users")

		fun addAlbumId(id: String?) = addId("albums", id)

		fun albumIds() = getIds("albums")

		fun clearIds(type: String) = prefs.use { putString(type, "") }

		/**
		 * Order is newest first, so trim keeps at most 20 entries; blank pieces from an empty
		 * string are dropped.
		 */
		private fun getIds(type: String) = prefs.getString(type, "")!!
			.split(",")
			.filter { it.isNotBlank() }
			.trim(20)

		/**
		 * A null id is ignored.
		 */
		private fun addId(type: String, id: String?) {
			if (id == null) return
			GlobalScope.launch(Dispatchers.IO) {
				val list = getIds(type).toMutableList()
				// Removing first keeps each id once and moves a repeated id to the front.
				list.remove(id)
				list.add(0, id)
				prefs.use { putString(type, list.joinToString(",")) }
			}
		}

		var unread_since: Long
			get() = prefs.getLong("unread_since", 0L)
			set(value) = prefs.use { putLong("unread_since", value) }

		/**
		 * Ids of the articles opened after [unread_since] that were not read yet, at most 20
		 */
		fun unreadArticles(): List<String> = safeCall {
			articlesFromStorage {
				equalTo("readCount", 0)
				and()
				greaterThan("openAt", unread_since)
			}.map { blog -> blog.id }.trim(20)
		} ?: emptyList()
	}
}
