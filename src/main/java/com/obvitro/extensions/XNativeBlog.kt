/*
 * Converts blog data and links. toBlogPost copies fields and builds a web URL from the id.
 * titlePretty adds a week.year line to the weekly roundup title. blogLinkToSlug pulls the slug
 * from either a web URL or an app deep link. Each link form has a private matcher and an
 * extractor, and the extractor runs only after its matcher accepts the string.
 */
package com.obvitro.extensions

import android.net.Uri
import com.obvitro.base.App
import com.obvitro.sdk.BlogPost
import com.obvitro.sdk.NativeBlog
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun NativeBlog?.toBlogPost(): BlogPost? {
    this ?: return null
    val result = BlogPost()
    result.category = this.category
    result.title = this.title
    result.file_id = this.fileId
    result.thumbUrl = this.imageUrl
    result.url = "https://www.photoshare.example/blog/$id"
    return result
}

fun NativeBlog?.titlePretty(): String {
    this ?: return ""

    if(title.isWeekOnObviTro() && publishedAtEpoch > 0) {
        val date = Date(publishedAtEpoch)
        // "yy" gives a two-digit year, e.g. 2021 becomes 21.
        var yearFormat  = SimpleDateFormat("yy")
        var parsedYear  = yearFormat.format(date)

        val cal = Calendar.getInstance(Locale.UK)
        cal.setTime(date)
        // The week number is shifted back by one, so week 15 is labelled 14.
        var week = cal.get(Calendar.WEEK_OF_YEAR) - 1

        // Week 1 becomes 0, so the label uses the previous year's last week number, such as 52 or
        // 53, and that year's digits.
        if(week < 1) {
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1)
            week = cal.getActualMaximum(Calendar.WEEK_OF_YEAR)
            parsedYear = yearFormat.format(cal.time)
        }

        // Produces the title, a newline, then week.year, e.g. 14.21.
        return "$title\n$week.$parsedYear"
    }

    return title
}

fun String?.isWeekOnObviTro(): Boolean {
    if(this == null) return false
    // The match ignores case and surrounding whitespace.
    return this.toLowerCase(Locale.US).trim() == "the week on photoshare"
}

private fun String.isBlogLink() : Boolean {
    try {
        URL(this).apply {
            if(this.host.endsWith("photoshare.example")) {
                // "/blog/slug" splits into "", "blog" and "slug". A shorter path throws an index
                // error, which is caught here and gives false.
                val pathSplits = path.split("/")
                if(pathSplits[1] == "blog" &&
                    !pathSplits[2].startsWith("wp-") &&
                    pathSplits[2] != "tag") {
                    return true
                }
            }
        }
    } catch (t: Throwable) {
    }
    return false
}

private fun String.toBlogSlug(): String {
    try {
        URL(this).apply {
            if(this.host.endsWith("photoshare.example")) {
                val pathSplits = path.split("/")
                // Only the host is checked here, so this relies on isBlogLink having accepted the
                // string.
                return pathSplits[2]
            } else {
                throw IllegalStateException("${this@toBlogSlug} is not a blog link")
            }
        }
    } catch (t: Throwable) {
        // Any failure, including the throw above, is rethrown as IllegalStateException.
        throw IllegalStateException("${this} is not a blog link")
    }
}

/**
 * Given a blog link like:
 * https://<host>/blog/<slug>
 * Return the slug.
 *
 * Or given a blog deep link like:
 * <scheme>://open/blog/<slug>
 * Return the slug.
 *
 * Returns null for any other link.
 */
fun String.blogLinkToSlug() : String? {
    // The web form is tried before the deep link form.
    if(isBlogLink()) {
        return toBlogSlug()
    } else if(isBlogDeepLink()) {
        return toBlogSlug2()
    }
    return null
}

private fun String.isBlogDeepLink(): Boolean {
    try {
        Uri.parse(this).apply {
            // More than one segment is required, so toBlogSlug2 can read index 1.
            if(scheme == "photoshare" && authority == "open"
                && this.pathSegments.size > 1
                && this.pathSegments[0] == "blog") {
                return true
            }
        }
    } catch (t: Throwable) {
        App.delegate().onSafeCalled(t)
    }
    return false
}

private fun String.toBlogSlug2(): String {
    try {
        Uri.parse(this).apply {
            return this.pathSegments[1]
        }
    } catch (t: Throwable) {
        throw IllegalStateException("${this} is not a blog deep link")
    }
}
