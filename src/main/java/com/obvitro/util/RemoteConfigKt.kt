/*
 * Converts a remote config value to the first type that parses, trying Boolean, Long, Double, then
 * String. Each failed conversion throws IllegalArgumentException, which is swallowed so the next
 * type is tried.
 */
@file:JvmName("RemoteConfigKt")

package com.obvitro.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

internal fun FirebaseRemoteConfigValue?.asAny() : Any? {
    // A null receiver gives null.
    if (this == null) return null

    var value : Any? = null

    try {
        value = asBoolean()
    } catch (err : IllegalArgumentException) {}

    if (value == null) {
        try {
            value = asLong()
        } catch (err : IllegalArgumentException) {}
    }

    if (value == null) {
        try {
            value = asDouble()
        } catch (err : IllegalArgumentException) {}
    }

    if (value == null) {
        try {
            value = asString()
        } catch (err : IllegalArgumentException) {}
    }

    return value
}
