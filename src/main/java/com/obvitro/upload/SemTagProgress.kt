/*
 * Progress subclass carrying whether loading is underway and an optional error.
 */
package com.obvitro.upload

import com.obvitro.indexer.utils.Progress

class SemTagProgress(
    val loading: Boolean,
    val error: Throwable? = null
) : Progress()
