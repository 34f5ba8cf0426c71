/*
 * Wraps Firebase Remote Config as a singleton holding feature and experiment flags. fetch applies
 * local defaults and marks ongoing when the last fetch is older than the 12-hour window. On
 * success it activates the fetched values, posts OnRemoteConfigChanged on the global bus and sends
 * experiment values to Amplitude as user properties. Typed getters fall back to defaultsMap when
 * Firebase is unavailable or throws.
 */
package com.obvitro.util

import android.annotation.SuppressLint
import android.util.Log
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.cybetor.obvitro.plus.App as PlusApp
import com.obvitro.base.App
import com.obvitro.events.OnRemoteConfigChanged
import com.obvitro.traktor.AmplitudeCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit

object RemoteConfig {

    private val tag = "RemoteConfig"
    const val key_navigation_diff = "navigation_diff"
    private const val key_ab_onboarding = "ab_onboarding"
    private const val key_ab_multipicker = "ab_grid_picker"
    private const val key_default_discover_page = "default_discover_page"
    private const val key_ab_post_upload_screen = "ab_post_upload_screen"
    private const val key_ab_tags_count = "ab_tags_count"
    private const val key_ab_carousel_single_upload = "ab_carousel_single_upload"
    private const val key_ab_folder_suggestions = "ab_folder_suggestions"

    /**
     * Carried in the OnRemoteConfigChanged event and cleared by both fetch listeners.
     */
    var ongoing = false

    /**
     * Null when getInstance throws; the error is reported and every later access skips Firebase.
     */
    @SuppressLint("StaticFieldLeak")
    private val firebaseRemoteConfig: FirebaseRemoteConfig? = try {
        FirebaseRemoteConfig.getInstance()
    } catch (err: Throwable) {
        App.delegate().onSafeCalled(err)
        null
    }


    /**
     * These are also registered as Firebase defaults. -1L marks a numeric experiment as unset, and
     * updateAmplitude does not send it.
     */
    private val defaultsMap = mapOf(
            key_default_discover_page to "discover",
            key_ab_tags_count to -1L,
            key_ab_folder_suggestions to -1L,
            key_ab_carousel_single_upload to -1L
    )

    // Returns the result as a task
    fun fetch() = try {
        // The whole body is one try expression, so fetch yields the Task from the listener chain,
        // or null when a call throws.
        Log.v(tag, "fetching remote config...")

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        firebaseRemoteConfig?.setConfigSettings(configSettings)
        firebaseRemoteConfig?.setDefaults(defaultsMap)

        // Fetched values are cached for up to 12 hours
        val cacheExpiration = TimeUnit.HOURS.toSeconds(12)
        val info = firebaseRemoteConfig?.info
        val lastFetch = info?.fetchTimeMillis ?: 0L
        // Example: a last fetch 13 hours ago gives diffS 46800, above the 43200-second window, so
        // ongoing is set. With no prior fetch, lastFetch is 0 and ongoing is set too.
        val diffS = (System.currentTimeMillis() - lastFetch) / 1000
        if (diffS > cacheExpiration) {
            ongoing = true
        }

        Log.v(tag, "lastFetch=${info?.fetchTimeMillis}; diffS=${diffS}; lastStatus=${info?.lastFetchStatus}; ongoing = $ongoing")

        firebaseRemoteConfig?.fetch(cacheExpiration)
                ?.addOnCompleteListener {
                    if (it.isSuccessful) {
                        // Fetched values stay inactive until this call, so they are applied before
                        // the event is posted.
                        firebaseRemoteConfig.activateFetched()
                        try {
                            PlusApp.the().getGlobalBus().post(OnRemoteConfigChanged(ongoing))
                        } catch (err: Throwable) {
                            App.delegate().onSafeCalled(err)
                        }
                        updateAmplitude()
                    }
                    // The complete listener runs whether or not the fetch succeeded, so ongoing is
                    // cleared either way.
                    ongoing = false
                }
                ?.addOnFailureListener {
                    Log.w(tag, "failed fetching remote config", it)
                    try {
                        // Subscribers are also notified of a failed fetch and keep reading the
                        // current values.
                        PlusApp.the().getGlobalBus().post(OnRemoteConfigChanged(ongoing))
                    } catch (err: Throwable) {
                        App.delegate().onSafeCalled(err)
                    }
                    ongoing = false
                }
    } catch (err: Throwable) {
        App.delegate().onSafeCalled(err)
        null
    }

    val default_discover_page: String
        get() = getString(key_default_discover_page)

    val ab_post_upload_screen: String?
        get() = optString(key_ab_post_upload_screen)

    val ab_tags_count: Long?
        get() = optLong(key_ab_tags_count)

    val ab_carousel_single_upload: Long?
        get() = optLong(key_ab_carousel_single_upload)

    val ab_folder_suggestions: Long?
        get() = optLong(key_ab_folder_suggestions)

    val navigation_diff: String
        get() = optString(key_navigation_diff) ?: ""

    val ab_onboarding: String
        get() = optString(key_ab_onboarding) ?: ""

    /**
     * Example: a blank ab_grid_picker value has no default, so getString throws, optString gives
     * null and this returns square.
     */
    val ab_multipicker: String
        get() = optString(key_ab_multipicker) ?: "square"

    /**
     * Blank or missing remote values fall back to defaultsMap. The cast throws when the key has no
     * String default, and optString turns that into null.
     */
    private fun getString(key: String): String {
        var value: String? = null

        try {
            value = firebaseRemoteConfig?.getString(key)
        } catch (err: Throwable) {
            App.delegate().onSafeCalled(err)
        }

        if (!value.isNullOrBlank()) {
            return value
        }

        return defaultsMap[key] as String
    }

    private fun optString(key: String): String? = kotlin.runCatching {
        getString(key)
    }.getOrNull()

    private fun optBoolean(key: String): Boolean? {
        var value: Boolean? = null
        try {
            value = firebaseRemoteConfig?.getBoolean(key)
        } catch (err: Throwable) {
            App.delegate().onSafeCalled(err)
        }
        return value ?: defaultsMap[key] as Boolean?
    }

    /**
     * getLong returns a primitive, so the defaultsMap fallback applies only when Firebase is null
     * or the call throws.
     */
    private fun optLong(key: String): Long? {
        var value: Long? = null
        try {
            value = firebaseRemoteConfig?.getLong(key)
        } catch (err: Throwable) {
            App.delegate().onSafeCalled(err)
        }
        return value ?: defaultsMap[key] as Long?
    }

    /**
     * Throws when optBoolean returns null.
     */
    private fun getBoolean(key: String): Boolean {
        return optBoolean(key)!!
    }

    private fun logAllParams() {
        Log.v(tag, "logging all primitive params")
        getConfigMap().forEach {
            Log.v(tag, "${it.key}=${it.value} of type ${it.value::class.simpleName}")
        }
    }

    internal fun updateAmplitude(): Unit? = try {
        val map = getConfigMap()
        val eligibleKeys = map.filterKeys { it.startsWith("ab_") || it == RemoteConfig.key_default_discover_page }
        if (eligibleKeys.isNotEmpty()) {
            val identify = Identify()
            eligibleKeys.forEach {
                val value = it.value
                // Example: ab_tags_count set to 5 remotely arrives as 5L and is sent; left at its
                // default it is -1L and is skipped.
                if (value is Long && value == -1L) {
                    // -1L is the default value and is not sent
                } else {
                    AmplitudeCallback.setValueOnIdentify(identify, it.key, it.value)
                }

            }
            Amplitude.getInstance().identify(identify)
        }
        Unit
    } catch (err: Throwable) {
        App.delegate().onSafeCalled(err)
        null
    }

    /**
     * Holds every key whose value asAny converts to non-null; the map is empty when Firebase is
     * unavailable.
     */
    fun getConfigMap(): Map<String, Any> {
        val hashMap = HashMap<String, Any>()
        firebaseRemoteConfig?.getKeysByPrefix("")?.forEach { key ->
            val value = firebaseRemoteConfig?.getValue(key).asAny()
            if (value != null) {
                hashMap[key] = value
            }
        }
        return hashMap
    }
}
