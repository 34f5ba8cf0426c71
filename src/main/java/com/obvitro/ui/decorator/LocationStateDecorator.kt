package com.obvitro.ui.decorator

import kotlinx.coroutines.Deferred

/**
 * Find the longest matching cached results for the current input query string
 * @param fullQuery current input query
 * @param keySolver A lambda that allows the caller to transform cache key to something that can be used for retrieval
 */
fun <T> Map<String, Deferred<List<T>?>>.findPartialCache(fullQuery: String, keySolver: (String) -> String = {it}): Deferred<List<T>?>? {
    // try progressively shorter prefixes of the query, down to 3 characters
    return (fullQuery.length downTo 3).firstNotNullOfOrNull {
        // Tries the full query first, so the longest cached prefix wins.
        this[keySolver(fullQuery.slice(0 until it))]
    }
}

/**
 * A cancelled Deferred also counts here, since its completion exception is a cancellation.
 */
fun Deferred<*>.isCompletedExceptionally(): Boolean =
    isCompleted && getCompletionExceptionOrNull() != null
