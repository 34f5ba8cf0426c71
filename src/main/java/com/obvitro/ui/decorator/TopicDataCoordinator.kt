/*
 * Supplies topic lists for a search query, first from a cache and then from an autocomplete
 * request. Setting query launches a coroutine that delivers an exact cache hit and stops there.
 * Otherwise it delivers the longest cached prefix's topics filtered by name. For long enough
 * queries it then fetches topics on the IO dispatcher, caches them and delivers again.
 * onDataProvided drops results whose query is no longer current, so answers from older launches
 * are ignored.
 */
package com.obvitro.ui.decorator

import com.obvitro.extensions.suspendedJson
import com.obvitro.mjolnir.ListRequest
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.Topic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.util.Locale

class TopicDataCoordinator : Deco(), Deco.DataCoordinatorInstigator {

  /**
   * Resolved on first use of query, so a CoroutineScope decorator must already be registered by
   * then.
   */
  val decoratorScope: CoroutineScope by lazy {
    (BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope)
  }
  val cache = HashMap<String, List<Topic>>()
  var list: List<Topic> = emptyList()

  var query: String? = null
    set(value) {
      field = value

      decoratorScope.launch {

        // check for quick lookup
        cache[value]?.let {
          onDataProvided(value, it)
          return@launch
        }

        // if that doesn't work lookup something that starts the same
        val filtered =
          cache.findPartialQuery(value)
            .filter {
              // The name match is case-insensitive. Topics cached for "pok" are kept for the query
              // "Poke" only if their names contain "poke".
              it.name?.toLowerCase(Locale.US)?.contains((value ?: "").toLowerCase(Locale.US))
                ?: false
            }
        onDataProvided(value, filtered)

        // auto complete with online data
        value?.length?.let { length ->
          if (length >= TagsSuggestedDecorator.MIN_CHARACTER_COUNT) {

            // prepare request
            val request = ObviTro
              .topics()
              .param("autoComplete", value.trim())

            // move into a thread
            val list: List<Topic>? = async(Dispatchers.IO) {
              try {
                val topics = request.sync()
                topics.rb.declutter
                  .jsonArray(topics.suspendedJson())
                  .let {
                    ListRequest.fromArray(Topic::class.java, it) as List<Topic>
                  }
              }
              catch (t: Throwable) {
                // A failed request yields null. onDataProvided ignores non-list data, so the
                // earlier result stays shown and nothing is cached.
                null
              }
            }.await()

            list?.let {
              // The cache key is the untrimmed query, while the request uses the trimmed one.
              cache[value] = it
            }
            onDataProvided(value, list)
          }
        }
      }
    }

  override fun onDataProvided(source: Any?, data: Any?) {
    if(data is List<*>) {
      // Only results for the current query are kept.
      if (source == query) {
        list = data as List<Topic>
        decorators.onCoordinatedData(list)
      }
    }
  }

  override fun getCoordinatedData(): Any {
    return list
  }

  fun HashMap<String, List<Topic>>.findPartialQuery(value: String?): List<Topic> {
    value ?: kotlin.run {
      return emptyList()
    }

    // The walk tries the whole value, then shorter prefixes down to MIN_CHARACTER_COUNT
    // characters, and returns the first one cached.
    var i = value.length
    if (i>=TagsSuggestedDecorator.MIN_CHARACTER_COUNT) {
      do {
        val partialQuery = value.substring(0, i)
        val list = this[partialQuery]
        if (list!=null) return list
        i--
      }
      while (i > TagsSuggestedDecorator.MIN_CHARACTER_COUNT-1) // prevent endless trash search
    }
    return emptyList()
  }
}
