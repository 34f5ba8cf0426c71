/*
 * Holds one text block of a blog post with its background colour and quote flag. On construction
 * it collects the blog slugs linked from clickable spans in the text, so callers can read them
 * without scanning the text again.
 */
package com.obvitro.blog

import android.graphics.Color
import android.text.Spannable
import com.cybetor.obvitro.plus.callback.BetterClickableSpan
import com.obvitro.base.App
import com.obvitro.extensions.blogLinkToSlug

data class SectionText(
        val idStr: String,
        val backgroundColor: BackgroundColor,
        val text: CharSequence,
        val isQuote: Boolean) : Section(idStr) {

    sealed class BackgroundColor(val color: Int) {
        object whiteBackground : BackgroundColor(Color.WHITE)
        object grayBackground : BackgroundColor(0x0A000000)
    }

    /**
     * Computed once on construction: only Spannable text is scanned, so plain text gives an empty
     * set, and the HashSet keeps each slug once even when it is linked several times.
     */
    val blogSlugs: Set<String> = run {
        val set = HashSet<String>()
        when (val text = text) {
            is Spannable -> try {
                for (span in text.getSpans(0, text.length, BetterClickableSpan::class.java)) {
                    val entity = span.entity()
                    // Spans whose entity or id is null, or whose id blogLinkToSlug does not turn
                    // into a slug, are skipped.
                    entity?.id?.let { blogLinkToSlug(it)?.let(set::add) }
                }
            } catch (e: Throwable) {
                // A failure is reported, and the set keeps any slugs added before it.
                App.delegate().onSafeCalled(e)
            }
        }
        set
    }
}
