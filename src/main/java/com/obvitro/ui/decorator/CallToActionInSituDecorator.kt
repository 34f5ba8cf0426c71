/*
 * Copies a call-to-action list from the route config into the navigation bundle as strings.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin

/**
 * CTA - Call to Action
 */
class CallToActionInSituDecorator : Deco() {

    companion object : KDecoratorsPlugin.ConfigFor {
        override fun configFor(
            context: AbstractRouter<Bundle, Bundle>.RouteContext?,
            config: Any?,
            bundle: Bundle?
        ): Boolean {
            // Returns false and writes nothing unless there is a bundle and a non-empty ArrayList;
            // each element is stored through toString, so two ids become two strings.
            if (bundle == null || config !is java.util.ArrayList<*> || config.isEmpty()) return false
            bundle.putStringArrayList(
                "NavigationIntent.key.CTA_IN_SITU",
                java.util.ArrayList(config.map { it.toString() })
            )
            return true
        }
    }

}
