/*
 * Tags a tracking event with a "screen" parameter, taken from the current page for a Context or
 * from the page decorator attached to a Deco. Both versions return the same event so calls can be
 * chained.
 */
package com.obvitro.extensions

import android.content.Context
import com.cybetor.obvitro.plus.utils.Track
import com.obvitro.traktor.Traktor
import com.obvitro.ui.decorator.BindableDeco
import com.obvitro.ui.decorator.Deco
import com.obvitro.ui.decorator.TrackPageDecorator

fun <T : Traktor.Event> T.screen(context: Context): T {
    param("screen", Track.currentPageFromContext(context))
    return this
}

fun <T : Traktor.Event> T.screen(deco: Deco): T {
    // The Deco must carry a TrackPageDecorator for this cast to succeed; lazy only delays the
    // lookup until the next line.
    val trackDecorator by lazy { BindableDeco._getDecorators(deco).getFirstDecoratorOfType(TrackPageDecorator::class.java) as TrackPageDecorator }
    param("screen", trackDecorator.trackPageName)
    return this
}
