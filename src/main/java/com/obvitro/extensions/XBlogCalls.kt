@file:JvmName("XBlogCallsKt")

package com.obvitro.extensions

import com.obvitro.sdk.NativeBlog

/*
 * Other call forms of the blog helpers in XBlog.kt, XNativeBlog.kt and XBlogRealm.kt, as their
 * Kotlin callers write them: contentfulSaneId(id), ids.articlesFromStorageWithIds(false), ...
 */

fun contentfulSaneId(id: String): String = id.contentfulSaneId()

/**
 * A null title is passed through to the extension.
 */
fun isWeekOnObviTro(title: String?): Boolean = title.isWeekOnObviTro()

fun blogLinkToSlug(link: String): String? = link.blogLinkToSlug()

/**
 * Reading times are decoded unless the caller passes false.
 */
fun List<String>.articlesFromStorageWithIds(decodeReadingTime: Boolean = true): List<NativeBlog> =
        articlesFromStorageWithIds(this, decodeReadingTime)
