/*
 * Holds credit text and passes the caller-supplied idStr unchanged to Section.
 */
package com.obvitro.blog

data class SectionCredit(val idStr: String, val text: String) : Section(idStr)
