@file:JvmName("XScopesKt")

package com.obvitro.extensions

import android.content.Context
import android.os.Bundle
import com.obvitro.base.App
import com.obvitro.ui.decorator.Presenter
import mortar.MortarScope

/*
 * Function forms of the scope and presenter properties in XActivityKt.kt and XBundleKt.kt, for
 * Kotlin callers that write context.getScope() and the like.
 */

fun Context.getScope(): MortarScope = scope

fun Context.getScopeName(): String = scopeName

fun Bundle.getLastScopeName(): String? = lastScopeName

fun Bundle.getLastPresenter(): Presenter? = lastPresenter

/**
 * The presenter this context (an activity, or a context of a screen's scope) serves; null when it
 * has none or the lookup fails (the failure is reported).
 */
fun Context.getPresenter(): Presenter? = try {
    // A context that serves no presenter gives null. Anything thrown is reported and treated as no
    // presenter.
    getSystemService(Presenter.PRESENTER_SERVICE) as Presenter?
} catch (t: Throwable) {
    App.delegate().onSafeCalled(t)
    null
}

/**
 * As [getPresenter], typed as the caller asks: activity.getPresenter<Presenter>().
 */
@JvmName("getPresenterAs")
fun <T : Presenter> Context?.getPresenter(): T? {
    // This cast is not checked, so a presenter of another type fails where the caller uses it, not
    // here.
    @Suppress("UNCHECKED_CAST")
    return this?.getPresenter() as T?
}

/**
 * The presenter that the scope serves; null when it serves none.
 */
@JvmName("getPresenterAs")
fun <T : Presenter> MortarScope?.getPresenter(): T? {
    // Checked first, so a scope without a presenter gives null before getService is asked.
    if (this == null || !hasService(Presenter.PRESENTER_SERVICE)) return null
    return getService<T>(Presenter.PRESENTER_SERVICE)
}

/**
 * As the typed form, for callers that name no type: scope.getPresenter()?.decorators.
 */
fun MortarScope.getPresenter(): Presenter? = getPresenter<Presenter>()
