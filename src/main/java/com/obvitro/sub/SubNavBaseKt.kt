/*
 * Top-level Navigate.Builder helpers plus small URL and user-id utilities, compiled into the class
 * SubNavBaseKt. Conditional builder steps wrap a flag and a Bundle callback in a
 * Navigate.Condition. Back navigation configures the target presenter to swap the toolbar up
 * decorator for a back decorator.
 */
@file:JvmName("SubNavBaseKt")

package com.obvitro.sub

import android.net.Uri
import android.os.Bundle

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.navi.Navigate
import com.obvitro.ui.decorator.ToolbarBackDecorator
import com.obvitro.ui.decorator.ToolbarUpDecorator
import com.obvitro.ui.decorator.add
import com.obvitro.ui.decorator.configurePresenter
import com.obvitro.ui.decorator.remove

/**
 * Shared by the deprecated backNavigation: removes ToolbarUpDecorator, then adds
 * ToolbarBackDecorator in the bundle's presenter configuration.
 */
private val backNavigation = { bundle : Bundle ->
    bundle.configurePresenter({
        remove(ToolbarUpDecorator::class)
        add(ToolbarBackDecorator::class)
    })
}
/**
 * Ids that AccountUtils.isSelf recognises become the literal "me", and all other ids are returned
 * unchanged.
 */
fun normalizeUserId(id: String): String {
    return if (AccountUtils.isSelf(id)) "me" else id
}

/**
 * performAction becomes the Condition's then body and receives whatever Bundle Navigate passes to
 * it.
 */
fun Navigate.Builder.given(condition: Boolean, performAction: (Bundle) -> Unit) : Navigate.Builder {
    return `when`(object: Navigate.Condition(condition) {
        override fun then(bundle: Bundle) {
            performAction(bundle)
        }
    })
}

fun Navigate.Builder.withBackNavigation() : Navigate.Builder = withBackNavigation(true)

fun setInAppFlag(originalUrl: String, value: Boolean): String {
    if (originalUrl.contains("inApp")) {
        return originalUrl.replace("inApp=${!value}", "inApp=${value}")
    }
    return Uri.parse(originalUrl)
            .buildUpon()
            .appendQueryParameter("inApp", value.toString())
            .build().toString()
}

/**
 * Returns a Condition that applies the shared backNavigation lambda to the bundle.
 */
@Deprecated("use withBackNavigation")
fun backNavigation(value: Boolean) : Navigate.Condition {
     return object : Navigate.Condition(value) {
        override fun then(bundle: Bundle) {
            backNavigation.invoke(bundle)
        }
    }
}
