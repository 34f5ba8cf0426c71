/*
 * Picks the first screen at launch and builds the bundle that opens it. An account holder whose
 * onboarding is not yet consumed goes to the photo picker or the sell flow, chosen by the
 * onboarding setting, with a tracking event. Other account holders go home, and users with no
 * account go to onboarding. defaultBundle stores the chosen path under NavIntent.key.path, which
 * isHome reads back.
 */
package com.cybetor.obvitro.plus

import com.cybetor.obvitro.plus.navi.Navigate
import com.obvitro.extensions.param
import com.obvitro.traktor.Traktor

/**
 * Main route definition for the app
 */
class Start : MainActivity() {

    companion object {

        /**
         * Dont track this on the instrumentation side
         */
        const val KEY_DONT_TRACK_ENTRY = "Start.key.KEY_DONT_TRACK_ENTRY"

        /**
         * Only an explicit false takes the onboarding routes; null and true both send account
         * holders home.
         */
        var onboardingConsumed: Boolean? = null // null can be thought of as unused also
    }

    /**
     * Lazy, so the tracking event below is dispatched at most once per instance.
     */
    val destination: String by lazy {
        val hasAccount = AccountUtils.hasAccount()
        when {
            hasAccount && onboardingConsumed == false -> {
                when (com.obvitro.base.App.delegate().onboarding) {
                    "photo_picker" -> {
                        Traktor.photo_picker_interceptor_view
                                .with().screen().value("signup")
                                .dispatch()
                        "upload/start".param("source", "onboarding")
                    }
                    else -> {
                        Traktor.market_info_view
                                .with().screen().value("signup")
                                .dispatch()
                        "market/sell/start".param("source", "onboarding")
                    }
                }
            }
            hasAccount -> "home"
            else -> "onboarding"
        }
    }

    override fun defaultBundle() =
            Navigate
                    .from(App.the())
                    .to(destination)
                    .build()
                    .route()
                    .also {
                        it.putString("NavIntent.key.path", destination)
                    }

    override fun isHome() = "home" == extras.getString("NavIntent.key.path")
}
