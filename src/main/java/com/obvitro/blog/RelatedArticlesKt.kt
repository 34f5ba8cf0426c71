/*
 * Post-processes candidate article lists: removes repeated ids, orders by ascending read count,
 * cuts to a limit and reloads the kept ids from storage.
 */
@file:JvmName("RelatedArticlesKt")

package com.obvitro.blog

import com.obvitro.extensions.articlesFromStorageWithIds
import com.obvitro.sdk.NativeBlog

internal fun ArrayList<NativeBlog>.dedupe(): ArrayList<NativeBlog> {
    val ids = hashSetOf<String>()
    val deduped = arrayListOf<NativeBlog>()
    forEach {
        // HashSet.add returns false for an id already seen, so the first occurrence and the
        // original order survive.
        if (ids.add(it.id)) {
            deduped += it
        }
    }
    clear()
    this += deduped
    return this
}

internal fun ArrayList<NativeBlog>.tidyUp(limit: Int, mode: Int?): Pair<List<NativeBlog>, Int> {
    // should be tidy and wrap decode reading time
    val finalList = subList(0, minOf(limit, size)).decodeReadingTime()
    return finalList to (mode ?: RelatedArticles.MODE_OTHER)
}

internal fun List<NativeBlog>.groupByReadCount(): List<NativeBlog> {
    val grouped = arrayListOf<NativeBlog>()
    val byReadCount = groupBy { it.readCount }
    // Read counts 3, 0, 3 yield the 0 article first, then both 3s in input order.
    byReadCount.keys.sortedBy { it }.forEach { key ->
        grouped.addAll(byReadCount[key]!!)
    }

    return grouped
}

private fun List<NativeBlog>.decodeReadingTime() = map { it.id }.articlesFromStorageWithIds()

internal fun <T> List<T>.containsSome(list: List<T>?): Boolean {
    if (list == null) return false
    list.forEach {
        if (contains(it)) return true
    }
    return false
}
