/*
 * Fetches the Presenter registered as a system service on the activity; a throwing lookup is
 * reported and yields null.
 */
package com.obvitro.extensions

import com.obvitro.base.App
import com.obvitro.mortar.MortarActivity
import com.obvitro.ui.decorator.Presenter

val MortarActivity.presenter : Presenter?
    get() = (try {
        getSystemService(Presenter.PRESENTER_SERVICE)
    } catch (t: Throwable) {
        App.delegate().onSafeCalled(t)
        null
    }) as Presenter?
