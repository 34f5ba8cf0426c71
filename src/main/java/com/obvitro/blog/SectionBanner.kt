/*
 * Holds a banner's text and colors, passing Section the text prefixed with "banner:".
 */
package com.obvitro.blog

data class SectionBanner(val text: String, val bgColor: Int, val textColor: Int) : Section("banner:$text")
