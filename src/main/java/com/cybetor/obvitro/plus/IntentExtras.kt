/*
 * Immutable data class with value equality, holding the launch options that PhotoProcessStart
 * reads from its Intent.
 */
package com.cybetor.obvitro.plus

import android.content.Intent

import com.obvitro.sdk.Album
import com.obvitro.sdk.MarketFab
import com.obvitro.sdk.Mission
import com.obvitro.sdk.OpenEdit

/**
 * What PhotoProcessStart was started for, read once from its intent. An intent from another app
 * (a share) carries no type and counts as [PhotoProcessStart.TYPE_SHARE_INTENT].
 */
internal data class IntentExtras(
        val type: Int = PhotoProcessStart.TYPE_SHARE_INTENT,
        val screenOrigin: String? = null,
        val isProfile: Boolean = false,
        val isMultiPicker: Boolean = false,
        val album: Album? = null,
        val mission: Mission? = null,
        val openEdit: OpenEdit? = null,
        val marketFab: MarketFab? = null
) {

    /**
     * Fills every field from the intent. The int, string and boolean extras fall back to the same
     * defaults as the primary constructor, so an intent without KEY_TYPE yields TYPE_SHARE_INTENT
     * and one without KEY_IS_PROFILE yields false. The four SDK objects are read through the typed
     * get extension, each under its own key.
     */
    constructor(intent: Intent) : this(
            type = intent.getIntExtra(PhotoProcessStart.KEY_TYPE, PhotoProcessStart.TYPE_SHARE_INTENT),
            screenOrigin = intent.getStringExtra(PhotoProcessStart.KEY_SCREEN_ORIGIN),
            isProfile = intent.getBooleanExtra(PhotoProcessStart.KEY_IS_PROFILE, false),
            isMultiPicker = intent.getBooleanExtra(PhotoProcessStart.KEY_IS_MULTIPICKER, false),
            album = intent.get<Album>(PhotoProcessStart.KEY_ALBUM),
            mission = intent.get<Mission>(PhotoProcessStart.KEY_MISSION),
            openEdit = intent.get<OpenEdit>(PhotoProcessStart.KEY_OPEN_EDIT),
            marketFab = intent.get<MarketFab>(PhotoProcessStart.KEY_MARKET_FAB)
    )
}
