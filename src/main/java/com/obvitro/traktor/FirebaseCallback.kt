/*
 * Forwards changed user properties to Firebase Analytics, limited to a fixed allow-list, and sets
 * the analytics user id from the current account's id, which is null when there is no account.
 */
package com.obvitro.traktor

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.App
import com.google.firebase.analytics.FirebaseAnalytics
import com.obvitro.extensions.safe
import com.obvitro.ui.decorator.safeResult

class FirebaseCallback : UserProperties.Callback {

    companion object {
        fun refreshUserId() = safe {
            val id = AccountUtils.account()?.id
            FirebaseAnalytics
                    .getInstance(App.the())
                    .setUserId(id)
        }

        private val userProperties = listOf("device_class", "install_type", "launch_type", "market_status", "ab_new_home")
    }

    override fun onCommitError(error: RuntimeException?) {
    }

    override fun onCommit(changed: Boolean, newParams: HashMap<String, Any>?, oldParams: HashMap<String, Any>?) {
        // Nothing is sent unless the commit reports a change and both maps are present.
        if (changed && newParams != null && oldParams != null) {
            val toUpdate = safeResult { FirebaseAnalytics.getInstance(App.the()) }
            toUpdate?.also { firebaseAnalytics ->
                val all = sortedSetOf<String>()
                all.addAll(newParams.keys)
                all.addAll(oldParams.keys)

                for (k in all) {
                    // Keys are the union of both maps, so a key dropped from newParams gives null
                    // here and is still sent for that property.
                    val value = newParams[k]?.toString()
                    if (userProperties.contains(k))
                        firebaseAnalytics.setUserProperty(k, value)
                }
            }
        }
    }

}
