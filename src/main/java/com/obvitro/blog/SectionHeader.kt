/*
 * Holds a header title with optional image, author, category, reading time and post, all
 * defaulting to null; only the title reaches Section.
 */
package com.obvitro.blog

import com.obvitro.sdk.BlogPost
import com.obvitro.sdk.Photo

data class SectionHeader(val title:String, val imageUrl:String? = null, val fileId:String? = null, val photo:Photo? = null,
                         val author: String? = null, val category: String? = null, val readingTime: Int? = null,
                         val blogPost: BlogPost? = null) : Section(title)
