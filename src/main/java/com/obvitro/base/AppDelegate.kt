package com.obvitro.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.obvitro.activity.BaseActivity
import com.obvitro.events.OnRemoteConfigChanged
import com.obvitro.mjolnir.ObservableRequestQueue
import com.obvitro.sdk.Account
import com.obvitro.sdk.Mission
import com.obvitro.ui.decorator.DiscoverPageProvider
import com.obvitro.ui.decorator.Presenter
import com.squareup.otto.Bus

import java.util.HashMap

/**
 * What the base features need from the app that hosts them. The app hands its implementation to
 * [App.setup] before anything else runs. Java callers read the properties through their getters
 * (getThe(), isRelease(), getHomePage(), ...).
 */
interface AppDelegate {

    val the: Application

    val isRelease: Boolean

    val blogPreviewKey: String?

    fun getBlogPreview(): Boolean

    /**
     * False while the user agreement does not allow network use yet; the request queue then stays
     * stopped.
     */
    val canIntoInternetz: Boolean

    val useDevEndpoint: Boolean

    // account init, in this order: enter, start, end

    fun onEnterAccountInit()

    fun onStartAccountInit(account: Account?)

    fun onEndAccountInit()

    fun onQueueReady(queue: ObservableRequestQueue)

    fun onObviTroSdkSetup()

    fun onRequestAdded()

    fun attachGeoDataToHeader(defaults: HashMap<String, String>)

    // errors

    fun onSafeCalled(t: Throwable)

    fun logCrash(message: String, throwable: Throwable)

    fun acid(activity: BaseActivity, throwable: Throwable)

    /**
     * Runs the block and hands anything it throws to [onSafeCalled].
     */
    fun safeGuard(block: Runnable) {
        // Catches every Throwable, Errors included, so nothing the block throws reaches the
        // caller.
        try {
            block.run()
        } catch (t: Throwable) {
            onSafeCalled(t)
        }
    }

    // navigation

    fun intentMain(context: Context): Intent

    fun intentDialog(context: Context): Intent

    fun intentMainTranslucent(context: Context): Intent

    fun isRoutingActivity(activity: BaseActivity): Boolean

    fun upIntent(activity: Activity, upIntent: Intent): Intent

    fun getMainActivityTranslucentClass(): Class<out Activity>

    fun getPortraitActivityClass(): Class<out Activity>

    fun getPortraitNonTranslucentActivityClass(): Class<out Activity>

    fun onGridCease(builder: Presenter.Builder, behaviour: Bundle)

    fun onSlideshowNavigation(route: Bundle, slideshowBundle: Bundle, oldBuilder: Presenter.Builder, builder: Presenter.Builder)

    fun onDiscoverRemoteConfigChanged(deco: DiscoverPageProvider, onRemoteConfigChanged: OnRemoteConfigChanged)

    fun showMissionMarketDialog(activity: BaseActivity, mission: Mission)

    fun launchCamera(view: View)

    fun launchFlutterView(activity: BaseActivity, path: String)

    fun facebookLogoutNow()

    // images

    fun cancelGif(view: ImageView)

    fun loadGif(view: ImageView, url: String, placeholder: Drawable)

    // tracking and remote config

    fun getImpressionTracking(): Boolean

    fun currentPageFromContext(context: Context): String

    fun getRemoteConfigOngoing(): Boolean

    val userProperties: Map<String, Any>

    val recentSearches: Map<String, List<String>>

    val homePage: String

    fun getSearchPage(): String

    val post_upload_screen: String

    val tags_count: Long

    val folder_suggestions: Boolean

    val carousel_single_upload: Long

    val onboarding: String

    val multipicker: String

    // defaults

    /**
     * The app wide bus; posts are accepted from any thread.
     */
    fun getBus(): Bus = App.lazyGlobalBus.get()

    val versionName: String
        get() = packageInfo(the)?.versionName ?: DEFAULT_VERSION_NAME

    /**
     * The Int versionCode is deprecated in favour of the long one. It gives 0 when the package
     * info can't be read.
     */
    @Suppress("DEPRECATION")
    val revision: Int
        get() = packageInfo(the)?.versionCode ?: 0

    companion object {
        /**
         * Used when the package manager has no version name for this package.
         */
        const val DEFAULT_VERSION_NAME = "8.6.2.plus"

        /**
         * Any failure gives null, not only a missing package, so versionName and revision never
         * throw.
         */
        private fun packageInfo(context: Context): PackageInfo? = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (t: Throwable) {
            null
        }
    }
}
