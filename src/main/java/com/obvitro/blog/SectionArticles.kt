/*
 * List section pairing a headline with a replaceable article list.
 */
package com.obvitro.blog

import com.obvitro.sdk.NativeBlog

data class SectionArticles(val idStr: String, var articles: List<NativeBlog>, val headline: String): Section(idStr)
