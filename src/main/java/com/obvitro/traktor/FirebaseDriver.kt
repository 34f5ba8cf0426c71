package com.obvitro.traktor

import android.os.Bundle
import com.cybetor.obvitro.plus.App
import com.google.firebase.analytics.FirebaseAnalytics
import com.obvitro.extensions.safe

class FirebaseDriver : Traktor.Driver {
    /**
     * Returns true if the driver consumed this event. False if it didn't.
     */
    override fun onEventUndefined(event: Traktor.Event?) = false

    /**
     * Returns true if the driver consumed this event. False if it didn't.
     */
    override fun onMissingParam(event: Traktor.Event?, requiredParam: String?) = false

    /**
     * Returns true if the driver consumed this event. False if it didn't.
     */
    override fun onAcceptedValuesUndefined(event: Traktor.Event?, paramName: String?) = false

    /**
     * Returns true if the driver consumed this event. False if it didn't.
     */
    override fun onRedispatch(event: Traktor.Event?) = false

    /**
     * Returns true if the driver consumed this event. False if it didn't.
     */
    override fun onIllegalValue(event: Traktor.Event?, key: String?, value: Any?, acceptedValues: List<Any>?) = false

    /**
     * After an event passed all checks, this is called.
     * It is best to fire the event at its platform now
     */
    override fun onDispatch(event: Traktor.Event?) {
        // A null or defective event is not logged at all.
        event ?: return
        if (event.isDefective) return

        // Only String, Int, Double, Float, Boolean and Long values are copied; a value of any
        // other type is left out of the bundle.
        val params = Bundle()
        event.params.forEach { (key, value) ->
            when (value) {
                is String -> params.putString(key, value)
                is Int -> params.putInt(key, value)
                is Double -> params.putDouble(key, value)
                is Float -> params.putFloat(key, value)
                is Boolean -> params.putBoolean(key, value)
                is Long -> params.putLong(key, value)
            }
        }

        // Failures while getting the analytics instance or logging are contained by safe so
        // dispatch never throws.
        safe {
            val analytics = FirebaseAnalytics.getInstance(App.the())
            analytics?.logEvent(event.name, params)
        }
    }
}
